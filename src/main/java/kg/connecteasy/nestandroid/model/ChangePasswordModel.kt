/*
 * Pairs the old and new password, which Gson writes under snake_case JSON keys.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.SerializedName

data class ChangePasswordModel (
        @SerializedName("old_password") val oldPassword: String,
        @SerializedName("new_password") val newPassword: String
        )
