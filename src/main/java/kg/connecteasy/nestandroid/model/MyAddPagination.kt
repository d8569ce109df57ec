package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Property adverts is filled from the JSON key results.
 */
data class MyAddPagination(
    @SerializedName("results") val adverts: List<Advert>,
    @SerializedName("next") val next: String
):Serializable
