/*
 * Wraps one page of search results together with the value of the JSON next key.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * Implementing Serializable lets a whole page go through Java serialization.
 */
data class SearchPagination(
    @SerializedName("results") val searchs: ArrayList<Search>,
    @SerializedName("next") val next: String
): Serializable
