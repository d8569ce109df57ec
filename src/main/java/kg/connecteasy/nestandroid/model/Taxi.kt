/*
 * Holds one taxi service's title, charging text and two phone numbers, each read from JSON by key.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.SerializedName

data class Taxi(
    @SerializedName("title") val title: String,
    @SerializedName("charging") val charging: String,
    @SerializedName("phone_number") val phone_number: String,
    @SerializedName("whatsapp_phone_number") val whatsapp_phone_number: String
)
