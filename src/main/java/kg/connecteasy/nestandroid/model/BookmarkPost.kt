/*
 * Gson request body that sends a bookmark id under the bookmark key.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.SerializedName

data class BookmarkPost(
        @SerializedName("bookmark") val id: Int
)
