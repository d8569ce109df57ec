/*
 * Holds one page of adverts under results, plus the next key's page reference.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class DiscountPagination(
    @SerializedName("results") val discounts: ArrayList<Advert>,
    @SerializedName("next") val next: String
):Serializable
