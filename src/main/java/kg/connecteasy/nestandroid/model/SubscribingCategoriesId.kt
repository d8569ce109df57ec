/*
 * Reads the same subscribing_categories key as SubscribingCategories, but only as plain Int ids.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SubscribingCategoriesId(
    @Expose
    @SerializedName("subscribing_categories")
    val list: List<Int>
)
