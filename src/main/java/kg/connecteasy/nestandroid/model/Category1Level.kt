/*
 * Holds a top-level category; Gson reads its nested subcategories from the JSON key
 * second_level_categories.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Category1Level(
        val id: Int,
        val title: String,
        val description: String,
        val icon: String,
        @Expose @SerializedName("second_level_categories") val categories2Level: List<Category2Level>
)
