/*
 * Holds message text and an integer comment value, mapped by Gson to the keys message and comment.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CommentResponsePost(
    @SerializedName("message") val message: String,
    @SerializedName("comment") val comment: Int,
) : Serializable
