/*
 * Wraps a single token string read from the JSON token key.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Token(
    @Expose
    @SerializedName("token")
    val token: String
)
