/*
 * Wraps a single message text, mapped to and from the JSON key message.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CommentPost(
    @SerializedName("message") val message: String,
    ) : Serializable
