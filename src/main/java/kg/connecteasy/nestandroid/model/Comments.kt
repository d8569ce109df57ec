/*
 * A comment parsed by Gson, with its owner User, message, timestamps kept as raw strings and
 * nested ResponseComment replies.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Java serialization fails at runtime unless User and ResponseComment are Serializable too.
 */
data class Comments(
    @SerializedName("id") val id: Int ,
    @SerializedName("owner") val owner: User ,
    @SerializedName("message") val message: String ,
    @SerializedName("created_at") val created_at: String ,
    @SerializedName("updated_at") val updated_at: String ,
    @SerializedName("responses") val responses: List<ResponseComment>
) : Serializable
