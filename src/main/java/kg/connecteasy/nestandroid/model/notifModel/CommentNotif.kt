/*
 * Holds a comment notification whose author is a nested UserNotif object.
 */
package kg.connecteasy.nestandroid.model.notifModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The two position fields read snake_case JSON keys through SerializedName.
 */
data class CommentNotif(
    val id: Int,
    val owner: UserNotif,
    val message: String,
    @Expose
    @SerializedName("comment_position")
    val commentPosition: String,
    @Expose
    @SerializedName("response_position")
    val responsePosition: String
)
