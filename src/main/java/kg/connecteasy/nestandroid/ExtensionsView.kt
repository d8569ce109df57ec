package kg.connecteasy.nestandroid

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import kg.connecteasy.nestandroid.retrofit.UserToken
import kg.connecteasy.nestandroid.utils.DateUtils
import java.text.SimpleDateFormat
import java.util.Locale

fun Context.toast(message: CharSequence) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Context.toast(msgIdRes: Int) {
    Toast.makeText(this, msgIdRes, Toast.LENGTH_SHORT).show()
}

/**
 * Same as context.toast(message); the JVM name keeps it apart from the extension for Java.
 */
@JvmName("toastIn")
fun toast(context: Context, message: CharSequence) = context.toast(message)

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * Visible when show is true, gone otherwise.
 */
fun View.show(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.GONE
}

/**
 * Gone when hide is true, visible otherwise.
 */
fun View.hide(hide: Boolean) = show(!hide)

fun Activity.hideKeyboard() {
    val view = currentFocus ?: View(this)
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Hides a view that needs a signed-in user when no token is saved.
 */
fun View.noTokenNoView(context: Context) {
    if (!UserToken.hasToken(context)) gone()
}

@JvmName("noTokenNoViewOf")
fun noTokenNoView(view: View, context: Context) = view.noTokenNoView(context)

/**
 * Tests the field's text; when the test fails the message becomes the field's error, otherwise
 * the error is cleared. Returns the test's result.
 */
fun EditText.validate(validator: (String) -> Boolean, message: String): Boolean {
    val valid = validator(text.toString())
    error = if (valid) null else message
    return valid
}

@JvmName("validateField")
fun validate(editText: EditText, validator: (String) -> Boolean, message: String): Boolean =
    editText.validate(validator, message)

/**
 * The comment time text: the server's date as day.month.year hours:minutes in the device's time
 * zone, e.g. "01.03.2019 12:30".
 */
fun getDate(serverDate: String): String =
    SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ENGLISH).format(DateUtils.convertToDate(serverDate))
