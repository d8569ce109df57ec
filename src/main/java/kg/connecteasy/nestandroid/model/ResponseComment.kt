/*
 * Maps one comment JSON object onto fields by key; timestamps stay raw strings and the author is a
 * nested Owner.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.SerializedName

data class ResponseComment(
    @SerializedName("created_at") val created_at: String,
    @SerializedName("updated_at") val updated_at: String,
    @SerializedName("message") val message: String,
    @SerializedName("comment") val comment: Int,
    @SerializedName("owner") val owner: Owner
)
