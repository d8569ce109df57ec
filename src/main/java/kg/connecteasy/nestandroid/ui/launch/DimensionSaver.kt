/*
 * Stores one integer width in the private SharedPreferences file APP_PREFERENCES under
 * DIMENSION_WIDTH and reads it back, returning -1 when nothing was saved.
 */
package kg.connecteasy.nestandroid.ui.launch

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

internal val TAG=DimensionSaver::class.java.simpleName

object DimensionSaver {

    private var mSettings: SharedPreferences? = null
    val APP_PREFERENCES = "mysettings.Dimension"

    val DIMENSION_WIDTH = "dimension_width"

    /**
     * Each call fetches the preferences again into mSettings, and apply() writes asynchronously.
     */
    fun saveWidth(context: Context, width: Int) {
        mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE)
        val editor = mSettings!!.edit()
        editor.putInt(DIMENSION_WIDTH, width)
        Log.e(TAG,"saved $width")
        editor.apply()
    }


    fun getWidth(context: Context): Int {
        mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE)
        return mSettings!!.getInt(DIMENSION_WIDTH,-1)
    }
}
