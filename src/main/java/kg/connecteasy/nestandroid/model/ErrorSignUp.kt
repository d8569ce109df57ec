/*
 * Holds sign-up error messages per field; each list stays null when its key is absent.
 */
package kg.connecteasy.nestandroid.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ErrorSignUp {

    @Expose
    @SerializedName("phone_number")
    var errorPhone: List<String>? = null

    @Expose
    @SerializedName("full_name")
    var errorName: ArrayList<String>? = null
}
