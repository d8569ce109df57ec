package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Property shortDescription is read and written under the key short_description.
 */
data class DiscountPost(
    @SerializedName("short_description") val shortDescription: String
):Serializable
