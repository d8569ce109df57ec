/*
 * Holds one advert as parsed by Gson, each property bound to its JSON key through @SerializedName,
 * with related and owner adverts nested as lists of this same type.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.SerializedName

/**
 * Only is_bookmark is a var, so the bookmark flag can change on an existing instance while the
 * other fields stay fixed; views is read from the views_count key, and only price is nullable.
 */
data class Advert(
    @SerializedName("id") val id: Int,
    @SerializedName("images") val images: ArrayList<String>,
    @SerializedName("is_discount") val is_discount: Boolean,
    @SerializedName("is_bookmark") var is_bookmark: Boolean,
    @SerializedName("currency") val currency: String,
    @SerializedName("owner") val owner: Owner,
    @SerializedName("related_adverts") val related_adverts: ArrayList<Advert>,
    @SerializedName("owner_adverts") val owner_adverts: ArrayList<Advert>,
    @SerializedName("regions") val regions: ArrayList<Regions>,
    @SerializedName("comments_count") val comments_count: Int,
    @SerializedName("discount") val discount: Discount,
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String,
    @SerializedName("phone_number") val phone_number: String,
    @SerializedName("whatsapp_phone_number") val whatsapp_phone_number: String,
    @SerializedName("is_follow") val is_follow: Boolean = false,
    @SerializedName("views_count") val views: Int,
    @SerializedName("price") val price: String?
)
