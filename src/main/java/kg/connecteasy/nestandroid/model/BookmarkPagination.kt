/*
 * Serializable Gson model of one page of bookmarks, with the list read from results and next read
 * from next.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class BookmarkPagination (
        @SerializedName("results") val bookmarks: ArrayList<Bookmark>,
        @SerializedName("next") val next: String
):Serializable
