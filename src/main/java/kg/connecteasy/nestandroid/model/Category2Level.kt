/*
 * A second-level category read by Gson, with its third-level children taken from the JSON key
 * third_level_categories.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class Category2Level (
        val id: Int,
        val title: String,
        @Expose @SerializedName("third_level_categories") val categories3Level: ArrayList<Category3Level>
    ) : Serializable
