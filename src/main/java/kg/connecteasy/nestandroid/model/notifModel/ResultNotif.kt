/*
 * Holds one notification feed entry as Gson maps it from JSON: snake_case keys come in through
 * @SerializedName, and only advert is declared nullable.
 */
package kg.connecteasy.nestandroid.model.notifModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ResultNotif(
    val advert: AdvertNotif?,
    @Expose
    @SerializedName("following_user")
    val followingUser: UserNotif,
    val comment: CommentNotif,
    @Expose
    @SerializedName("comment_response")
    val commentResponse: CommentNotif,
    @Expose
    @SerializedName("feed_type")
    val feedType: Int,
    @Expose
    @SerializedName("created_at")
    val createdAt: String
)
