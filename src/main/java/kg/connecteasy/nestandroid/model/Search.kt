/*
 * Maps one search result from JSON by key; only is_bookmark is a var, so a bookmark toggle can
 * change the item in place.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.SerializedName

data class Search(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String,
    @SerializedName("images") val images: List<String>,
    @SerializedName("price") val price: String,
    @SerializedName("is_discount") val is_discount: Boolean,
    @SerializedName("is_bookmark") var is_bookmark: Boolean,
    @SerializedName("currency") val currency: String,
    @SerializedName("views_count") val views: Int
)
