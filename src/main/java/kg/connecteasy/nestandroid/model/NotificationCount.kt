/*
 * Holds the feed_count value as the integer feedCount.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class NotificationCount(
    @SerializedName("feed_count") val feedCount: Int
):Serializable
