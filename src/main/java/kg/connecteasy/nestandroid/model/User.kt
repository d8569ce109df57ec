/*
 * Holds a user profile that Gson reads from JSON.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson matches JSON keys to property names, except phoneNumber, which reads the phone_number key.
 */
data class User(
    val id: Int,
    @Expose
    @SerializedName("phone_number")
    val phoneNumber: String,
    val full_name: String,
    val avatar: String,
    val whatsapp_phone_number: String?,
    val insta_link: String?,
    val fb_link: String?,
    val user_country: String?,
    val user_region: String?
)
