package kg.connecteasy.nestandroid.fcm

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import kg.connecteasy.nestandroid.App
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The push token the messaging host hands to onNewToken, kept in SharedPreferences until it is
 * sent to the server.
 */
object FCMTokenUtils {

    val APP_PREFERENCES = "mysettings.FCM"
    val FCM_TOKEN = "fcm_token"

    private fun settings(context: Context): SharedPreferences =
        context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE)

    fun saveTokenToPrefs(context: Context, token: String?) {
        settings(context).edit().putString(FCM_TOKEN, token).apply()
    }

    /**
     * Empty text when no token is saved.
     */
    fun getTokenFromPrefs(context: Context): String = settings(context).getString(FCM_TOKEN, "")!!

    fun deleteToken(context: Context) {
        settings(context).edit().remove(FCM_TOKEN).apply()
    }

    /**
     * Uploads the stored FCM token, labelled with platform "android"; the result changes no state.
     */
    fun sendTokenToServer(context: Context) {
        var fcmToken = getTokenFromPrefs(context)
        var requestBody = RequestBody.create(MediaType.parse("text/plain"), fcmToken)
        var requestBodyName = RequestBody.create(MediaType.parse("text/plain"), "android")
        var client = App.getClient(context)
        client.sendFCMToken(requestBody, requestBodyName).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    Log.e("FCMTokenUtils", "token sended")
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }
        })
    }
}
