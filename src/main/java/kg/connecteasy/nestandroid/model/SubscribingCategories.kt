/*
 * Reads the subscribing_categories JSON array into a list of Category3Level objects.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class SubscribingCategories(
    @Expose
    @SerializedName("subscribing_categories")
    val list: ArrayList<Category3Level>
)
