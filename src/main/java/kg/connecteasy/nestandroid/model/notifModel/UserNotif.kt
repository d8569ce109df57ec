/*
 * Holds the user shown in a notification; Gson reads full_name into fullName, and fullName and
 * avatar may be null.
 */
package kg.connecteasy.nestandroid.model.notifModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UserNotif(
    val id: Int,
    @Expose
    @SerializedName("full_name")
    val fullName: String?,
    val avatar: String?
)
