/*
 * Pairs a section title with its page of adverts for Gson parsing.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.SerializedName

data class AdvertList(
    @SerializedName("title") val title: String,
    @SerializedName("adverts") val adverts: AdvertPagination
)
