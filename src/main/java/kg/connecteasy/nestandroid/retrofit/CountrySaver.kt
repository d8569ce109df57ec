/*
 * Stores the chosen country id and phone prefix in a private SharedPreferences file and reads them
 * back. Each method reopens that file from the given Context before using it, so calls work in any
 * order, and mSettings only keeps the last handle.
 */
package kg.connecteasy.nestandroid.retrofit

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

val TAG = CountrySaver::class.java.simpleName

object CountrySaver {

    val APP_PREFERENCES = "mysettings.COUNTRY"
    private var mSettings: SharedPreferences? = null
    val COUNTRY_ID = ("country_id")
    val PHONE_PREFIX = ("phone_prefix")

    fun saveCountryId(context: Context, id: Int) {
        mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE)
        val sEditor = mSettings!!.edit()
            sEditor.putInt(COUNTRY_ID, id)
        sEditor.apply()
    }

    fun getCountryId(context: Context): Int {
        mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE)
        Log.e(TAG, "saved " + mSettings!!.getInt(COUNTRY_ID, -1))
        // Returns -1 when no country id has been saved yet.
        return mSettings!!.getInt(COUNTRY_ID, -1)
    }

    fun saveCountryPhonePrefix(context: Context, prefix: String) {
        mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE)
        val sEditor = mSettings!!.edit()
        sEditor.putString(PHONE_PREFIX, prefix)
        Log.e(TAG, "saved " + prefix)
        sEditor.apply()
    }

    fun getCountryPhonePrefix(context: Context): String {
        mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE)
        // Returns +996 when no prefix has been saved, which keeps the !! from failing on a missing
        // key.
        return mSettings!!.getString(PHONE_PREFIX, "+996")!!
    }
}
