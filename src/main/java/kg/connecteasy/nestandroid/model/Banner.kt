/*
 * Serializable Gson model that pairs a banner image with an advert value, both as strings.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Banner(
        @SerializedName("advert") val advert: String,
        @SerializedName("image") val image: String
):Serializable
