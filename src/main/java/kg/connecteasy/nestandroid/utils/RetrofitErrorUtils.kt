/*
 * Deserializes the JSON of an error response body into an instance of the class the caller passes,
 * using Gson.
 */
package kg.connecteasy.nestandroid.utils

import com.google.gson.GsonBuilder
import okhttp3.ResponseBody

object RetrofitErrorUtils {
    fun <T> parseError(errorBody: ResponseBody, classOfT: Class<T>): T {
        val gson = GsonBuilder().create()
        // string() reads and consumes the body, so each error body can be parsed only once.
        return gson.fromJson(
            errorBody.string(),
            classOfT
        )
    }

}
