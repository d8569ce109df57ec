/*
 * Sends a follower's integer id under the JSON key follower.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class FollowPost(
    @SerializedName("follower") val follower: Int
):Serializable
