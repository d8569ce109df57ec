package kg.connecteasy.nestandroid.ui.main

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import android.util.Log

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Key {

    /**
     * Logs the Base64 SHA hash of each signing certificate of the app: the key hash the Facebook
     * SDK asks for.
     */
    fun printHashKey(context: Context) {
        try {
            val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            for (signature in info.signatures ?: emptyArray()) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Log.i("KeyHash", Base64.encodeToString(md.digest(), Base64.NO_WRAP))
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("KeyHash", e.toString())
        } catch (e: NoSuchAlgorithmException) {
            Log.e("KeyHash", e.toString())
        }
    }
}
