/*
 * Signs a user in with phone and password, then stores the returned token, drops the cached API
 * client, hands the push token to FCMTokenUtils, fetches the profile and opens MainActivity. The
 * two network steps run one after the other through callbacks. Each callback reaches the context
 * only through a null check, since the fragment may be detached by the time it runs.
 */
package kg.connecteasy.nestandroid.ui.auth

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import java.io.IOException

import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.fcm.FCMTokenUtils
import kg.connecteasy.nestandroid.model.ErrorResponse
import kg.connecteasy.nestandroid.model.Token
import kg.connecteasy.nestandroid.model.User
import kg.connecteasy.nestandroid.retrofit.CountrySaver
import kg.connecteasy.nestandroid.retrofit.UserToken
import kg.connecteasy.nestandroid.toast
import kg.connecteasy.nestandroid.ui.auth.reset.ResetPasswordDialog
import kg.connecteasy.nestandroid.ui.main.MainActivity
import kg.connecteasy.nestandroid.utils.RetrofitErrorUtils
import kg.connecteasy.nestandroid.validate

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private val TAG = SignInFragment::class.java.simpleName

/**
 * The first tab of AuthActivity: phone and password sign-in, and the way into ResetPasswordDialog.
 */
class SignInFragment : Fragment() {

    /**
     * Bound in onCreateView; the click handlers and validateForm rely on that having happened.
     */
    private lateinit var phoneEditText: EditText
    private lateinit var passwordEditText: EditText

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_sign_in, container, false)

        phoneEditText = v.findViewById(R.id.phone_edit_text)
        passwordEditText = v.findViewById(R.id.password_edit_text)

        // Prefills the phone field with the saved country prefix, cursor after it.
        phoneEditText.setText(CountrySaver.getCountryPhonePrefix(context!!))
        phoneEditText.setSelection(phoneEditText.text.length)

        v.findViewById<Button>(R.id.sign_in_button).setOnClickListener {
            // Nothing is sent unless both fields pass.
            if (validateForm()) signIn()
        }
        v.findViewById<TextView>(R.id.forgot_password).setOnClickListener {
            ResetPasswordDialog().show(fragmentManager!!, ResetPasswordDialog::class.java.simpleName)
        }

        return v
    }

    /**
     * The infix `and` does not short-circuit, so both fields show their own error.
     */
    private fun validateForm(): Boolean {
        return phoneEditText.validate({ it.isNotEmpty() }, "Введите номер телефона") and
                passwordEditText.validate({ it.isNotEmpty() }, "введите пароль")
    }

    private fun signIn() {
        val phone = RequestBody.create(MediaType.parse("text/plain"), phoneEditText.text.toString())
        val password = RequestBody.create(MediaType.parse("text/plain"), passwordEditText.text.toString())
        App.getClient(context!!).signIn(phone, password)
                .enqueue(object : Callback<Token> {
                    // A transport error (IOException) is shown as a network message; anything
                    // else, such as a body that could not be converted, is shown as a conversion
                    // message.
                    override fun onFailure(call: Call<Token>, t: Throwable) {
                        if (t is IOException) {
                            context?.toast(R.string.error_message_network)
                        } else {
                            context?.toast(R.string.error_message_model_conversion)
                        }
                    }

                    override fun onResponse(call: Call<Token>, response: Response<Token>) {
                        // The response can arrive after the fragment is detached; then context is
                        // null and nothing is done.
                        val ctx = context ?: return
                        if (!response.isSuccessful) {
                            // A refused sign-in answers {"non_field_errors": [message]}.
                            val error = RetrofitErrorUtils.parseError(response.errorBody()!!, ErrorResponse::class.java)
                            // Only the first message is shown. An error with no messages shows
                            // nothing, and the user stays on this screen.
                            error.error?.firstOrNull()?.let { ctx.toast(it) }
                            return
                        }
                        // A successful response without a body does nothing.
                        response.body()?.let {
                            UserToken.saveToken(it.token, ctx)
                            // The cached client was built without the token.
                            App.deleteClient()
                            FCMTokenUtils.sendTokenToServer(ctx)
                            FCMTokenUtils.deleteToken(ctx)
                            // Runs after deleteClient, so the profile request uses whatever client
                            // App.getClient gives once the token is stored and the old client is
                            // gone.
                            getUser()
                        }
                    }
                })
    }

    /**
     * Saves the signed-in user, then opens MainActivity and closes AuthActivity.
     */
    private fun getUser() {
        App.getClient(context!!).getUserInfo()
                .enqueue(object : Callback<User> {
                    override fun onFailure(call: Call<User>, t: Throwable) {
                        Log.e(TAG, t.toString())
                        // Only a network failure keeps the user on the auth screen.
                        context?.toast(R.string.error_message_network)
                    }

                    override fun onResponse(call: Call<User>, response: Response<User>) {
                        val ctx = context ?: return
                        // There is no success check: a refused or empty profile response still
                        // moves on to MainActivity, and the user is stored only when a body is
                        // present.
                        response.body()?.let { UserToken.saveUser(ctx, it) }
                        startActivity(Intent(ctx, MainActivity::class.java))
                        activity?.finish()
                    }
                })
    }
}
