/*
 * Holds one page of adverts from the results key, plus the next key's value.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AdvertPagination(
    @SerializedName("results") val adverts: ArrayList<Advert>,
    @SerializedName("next") val next: String
) :Serializable
