/*
 * Verifies a phone number through Firebase and then sends a new password for that number to the
 * app's server, reporting each step as an integer code in `state`. `startPhoneNumberVerification`
 * must run first: it stores the context and phone number, and Firebase answers through
 * `mCallBacks`. `onCodeSent` stores the verification ID and resend token, which
 * `verifyPhoneNumberWithCode` and `resendVerificationCode` need. Sign-in happens either
 * automatically in `onVerificationCompleted` or from a typed code. `resetPassword` needs the
 * context saved by the earlier start.
 */
package kg.connecteasy.nestandroid.ui.auth.reset

import android.app.Activity
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import android.util.Log

import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider

import java.io.IOException
import java.util.concurrent.TimeUnit

import kg.connecteasy.nestandroid.App
import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Top-level and internal, so the callbacks and other classes in this module can log under the same
 * tag.
 */
internal val TAG = ResetViewModel::class.java.simpleName

class ResetViewModel : ViewModel() {

    /**
     * Set only in `startPhoneNumberVerification`; `resetPassword` dereferences it with `!!`, so it
     * throws if verification was never started.
     */
    private var context: Context? = null
    /**
     * Assigned only in `onCodeSent`; reading it earlier, as `resendVerificationCode` does, throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var resendToken: PhoneAuthProvider.ForceResendingToken
    private var mPhoneNumber: String = ""

    /**
     * Codes written here: 10 when a request starts, 2 after the SMS is sent, 11 on sign-in, 9 for
     * rejected credentials, 7 when the reset call fails, 9991 when the reset succeeds, and 9990
     * for other failures.
     */
    private val mutableState = MutableLiveData<Int>()
    val state: LiveData<Int>
        get() = mutableState

    /**
     * Starts empty and takes the ID from `onCodeSent`, which may be null;
     * `verifyPhoneNumberWithCode` throws on null.
     */
    private var storedVerificationId: String? = ""

    private val auth: FirebaseAuth = FirebaseAuth.getInstance()

    private val mCallBacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        // Firebase verified the number without a typed code, so sign-in proceeds straight away.
        override fun onVerificationCompleted(credential: PhoneAuthCredential) {
            Log.e(TAG, "onVerificationCompleted:$credential")
            signInWithPhoneAuthCredential(credential)
        }

        override fun onVerificationFailed(e: FirebaseException) {
            Log.e(TAG, "onVerificationFailed", e)
            // Set before the type checks, so every failure reports 9990 whatever its cause.
            mutableState.value = 9990

            if (e is FirebaseAuthInvalidCredentialsException) {
                // Invalid request
            } else if (e is FirebaseTooManyRequestsException) {
                // The SMS quota for the project has been exceeded
            }

        }

        override fun onCodeSent(
                verificationId: String?,
                token: PhoneAuthProvider.ForceResendingToken
        ) {
            Log.e(TAG, "onCodeSent")

            // Save verification ID and resending token so we can use them later
            storedVerificationId = verificationId
            resendToken = token

            // Tells observers the code is on its way and that `verifyPhoneNumberWithCode` can now
            // be used.
            mutableState.value = 2
        }
    }

    fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        // Asynchronous; the listener later maps the outcome to 11, 9 or 9990.
        auth.signInWithCredential(credential)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // Sign in success
                        Log.e(TAG, "signed in successfully")
                        mutableState.value = 11
                    } else {
                        // Sign in failed
                        Log.e("TAAG", task.exception.toString())

                        if (task.exception is FirebaseAuthInvalidCredentialsException) {
                            mutableState.value = 9
                        } else {
                            mutableState.value = 9990
                        }
                    }
                }
    }

    fun startPhoneNumberVerification(activity: Activity, phoneNumber: String) {
        // Observers see 10 before Firebase answers through `mCallBacks`.
        mutableState.value = 10

        context = activity.applicationContext
        mPhoneNumber = phoneNumber

        Log.e(TAG, phoneNumber)
        // Firebase waits up to 60 seconds for automatic retrieval before the user must type the
        // code.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60L, TimeUnit.SECONDS, activity, mCallBacks)
    }

    fun verifyPhoneNumberWithCode(code: String) {
        // Pairs the typed SMS code with the stored verification ID to build the credential.
        val credential = PhoneAuthProvider.getCredential(storedVerificationId!!, code)
        signInWithPhoneAuthCredential(credential)
    }

    fun resendVerificationCode(phoneNumber: String, activity: Activity) {
        // Passing the token stored in `onCodeSent` asks Firebase to send a new SMS for the same
        // number.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                60,
                TimeUnit.SECONDS,
                activity,
                mCallBacks,
                resendToken)
    }

    fun signOut() {
        auth.signOut()
    }

    fun resetPassword(phoneNumber: String, newPassword: String) {
        mutableState.value = 10

        val mediaType = "text/plain"

        // Both values go to the server as plain-text request bodies.
        val password = RequestBody.create(MediaType.parse(mediaType), newPassword)
        val phone = RequestBody.create(MediaType.parse(mediaType), phoneNumber)

        App.getClient(context!!)
                .resetPassword(password, phone)
                .enqueue(object : Callback<Any> {
                    override fun onFailure(call: Call<Any>, t: Throwable) {
                        // Both branches report 7, so network and other errors look alike to
                        // observers.
                        if (t is IOException) {
                            mutableState.value = 7
                        } else {
                            mutableState.value = 7
                        }
                    }

                    override fun onResponse(call: Call<Any>, response: Response<Any>) {
                        if (response.isSuccessful) {
                            Log.e(TAG, response.body().toString())
                            mutableState.value = 9991
                        } else {
                            // `!!` assumes an unsuccessful response always carries an error body.
                            Log.e(TAG, response.errorBody()!!.string())
                            mutableState.value = 9990
                        }
                    }

                })
    }
}
