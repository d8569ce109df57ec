/*
 * Wraps one image string, serialized under the key image.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ImageUrl(
    @SerializedName("image") val image: String
):Serializable
