/*
 * Holds an advert summary attached to a notification.
 */
package kg.connecteasy.nestandroid.model.notifModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * categoryName reads the category_title JSON key.
 */
data class AdvertNotif(
    val id: Int,
    val title: String,
    val image: String?,
    @Expose
    @SerializedName("category_title")
    val categoryName: String
)
