/*
 * Holds a user's id, full name, phone and WhatsApp numbers and two social links, with country and
 * region as integer ids; each JSON key equals its property name.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.SerializedName

data class Owner(
    @SerializedName("id") val id: Int,
    @SerializedName("phone_number") val phone_number: String,
    @SerializedName("full_name") val full_name: String,
    @SerializedName("whatsapp_phone_number") val whatsapp_phone_number: String,
    @SerializedName("insta_link") val insta_link: String,
    @SerializedName("fb_link") val fb_link: String,
    @SerializedName("user_country") val user_country: Int,
    @SerializedName("user_region") val user_region: Int
)
