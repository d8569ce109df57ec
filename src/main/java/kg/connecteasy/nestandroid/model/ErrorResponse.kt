/*
 * Holds the non_field_errors message list; error stays null if the key is missing.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ErrorResponse {

    @Expose
    @SerializedName("non_field_errors")
    var error: ArrayList<String>? = null

}
