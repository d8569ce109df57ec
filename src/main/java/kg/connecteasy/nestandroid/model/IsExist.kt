/*
 * Holds a success flag and a user_exists flag from a JSON response.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class IsExist(
    @SerializedName("success") val success: Boolean,
    @SerializedName("user_exists") val user_exists: Boolean
):Serializable
