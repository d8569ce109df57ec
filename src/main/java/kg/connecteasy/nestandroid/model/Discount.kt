/*
 * Carries a discount's short text and active flag, read from JSON keys.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.SerializedName

data class Discount(
    @SerializedName("short_description") val short_description: String,
    @SerializedName("is_active") val is_active: Boolean
)
