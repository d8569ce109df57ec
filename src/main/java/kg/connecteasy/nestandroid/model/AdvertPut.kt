/*
 * Gson model of an advert payload that holds an owner, a discount and two lists of further adverts
 * of the same shape.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Both advert lists hold AdvertPut itself, so one payload can nest adverts as deep as the JSON
 * does; views is read from views_count, and price is the only field declared nullable.
 */
data class AdvertPut(
        @SerializedName("currency") val currency: Int,
        @SerializedName("owner") val owner: Owner,
        @SerializedName("related_adverts") val related_adverts:ArrayList<AdvertPut>,
        @SerializedName("owner_adverts") val owner_adverts:ArrayList<AdvertPut>,
        @SerializedName("comments_count") val comments_count:Int,
        @SerializedName("discount") val discount: Discount,
        @SerializedName("title") val title: String,
        @SerializedName("description") val description: String,
        @SerializedName("phone_number") val phone_number: String,
        @SerializedName("whatsapp_phone_number") val whatsapp_phone_number: String,
        @SerializedName("is_follow") val is_follow: Boolean=false,
        @SerializedName("views_count") val views: Int,
        @SerializedName("price") val price: String?
)
