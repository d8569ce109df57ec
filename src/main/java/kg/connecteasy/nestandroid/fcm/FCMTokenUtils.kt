package kg.connecteasy.nestandroid.fcm

import android.content.Context
import android.content.SharedPreferences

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
}
