package kg.connecteasy.nestandroid.retrofit

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import kg.connecteasy.nestandroid.model.User

/**
 * The signed-in user's server token and profile, kept in SharedPreferences.
 */
object UserToken {

    val APP_PREFERENCES = "mysettings.USER"
    val TOKEN = "token"
    val USER = "user"

    private fun settings(context: Context): SharedPreferences =
        context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE)

    /**
     * Null while signed out. App's client sends it as "Authorization: Token <token>".
     */
    fun getToken(context: Context): String? = settings(context).getString(TOKEN, null)

    fun hasToken(context: Context): Boolean = !getToken(context).isNullOrEmpty()

    fun saveToken(token: String, context: Context) {
        settings(context).edit().putString(TOKEN, token).apply()
    }

    /**
     * Sign-out: the token and the saved user are both removed.
     */
    fun clearToken(context: Context) {
        settings(context).edit().remove(TOKEN).remove(USER).apply()
    }

    fun saveUser(context: Context, user: User) {
        settings(context).edit().putString(USER, Gson().toJson(user)).apply()
    }

    /**
     * The last saved user. Right after sign-up or sign-in no user is saved yet (MainActivity
     * loads it); until then this is a user with id 0 and empty texts.
     */
    fun getUser(context: Context): User {
        val json = settings(context).getString(USER, null)
            ?: return User(0, "", "", "", null, null, null, null, null)
        return Gson().fromJson(json, User::class.java)
    }
}
