/*
 * Gson model of one bookmarked advert as shown in a list, with its images, price, discount flag
 * and view count.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.SerializedName

data class Bookmark(
        @SerializedName("id") val id: Int,
        @SerializedName("title") val title: String,
        @SerializedName("images") val images: List<String>,
        @SerializedName("price") val price: String,
        @SerializedName("is_discount") val is_discount: Boolean,
        @SerializedName("is_bookmark") val is_bookmark: Boolean,
        @SerializedName("currency") val currency: String,
        @SerializedName("views_count") val views_count: Int,
        var isBookmarkExist: Boolean
)
