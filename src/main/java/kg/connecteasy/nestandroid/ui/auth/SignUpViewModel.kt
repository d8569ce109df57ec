/*
 * Runs the sign-up flow behind SignUpFragment and reports progress as integer codes on state.
 * First, isUserExist asks the server whether the phone number is taken. If it is not,
 * startPhoneNumberVerification stores the form values and starts Firebase phone verification, and
 * a typed SMS code or automatic verification yields a credential for
 * signInWithPhoneAuthCredential. A successful Firebase sign-in calls createAccount, which posts
 * the stored values to the server and saves the returned token. The stored form values, the
 * verification id and the resend token tie these asynchronous steps together.
 */
package kg.connecteasy.nestandroid.ui.auth

import android.app.Activity
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import java.io.IOException
import java.util.concurrent.TimeUnit
import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.fcm.FCMTokenUtils
import kg.connecteasy.nestandroid.model.ErrorSignUp
import kg.connecteasy.nestandroid.model.IsExist
import kg.connecteasy.nestandroid.model.Token
import kg.connecteasy.nestandroid.retrofit.UserToken
import kg.connecteasy.nestandroid.toast
import kg.connecteasy.nestandroid.utils.RetrofitErrorUtils
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignUpViewModel: ViewModel() {

    /**
     * The application context is taken in startPhoneNumberVerification; it outlives the activity,
     * so the ViewModel can keep it. createAccount dereferences it, so it must be set before a
     * credential is used.
     */
    private var context: Context? = null                        // to show toast

    private val TAG = javaClass.simpleName                      // tag for logs

    /**
     * Codes posted: 10 verification started, 2 code sent, 9 failure, 7 account request failed, 6
     * account created.
     */
    private val mState = MutableLiveData<Int>()                 // ui livedata

    /**
     * Assigned only in onCodeSent, so calling resendVerificationCode before a first code was sent
     * throws for the uninitialized property.
     */
    private lateinit var resendToken:
            PhoneAuthProvider.ForceResendingToken               // token for resending verification code

    /**
     * Form values from startPhoneNumberVerification, held until Firebase sign-in succeeds and
     * createAccount sends them.
     */
    private var mPhoneNumber = ""
    private var mPassword = ""
    private var mCountry = ""
    private var mRegion = ""
    private var mName = ""

    /**
     * Replaced in onCodeSent; verifyPhoneNumberWithCode pairs it with the typed code.
     */
    private var storedVerificationId: String? = ""              // verification id string

    private var auth = FirebaseAuth.getInstance()               // instance of firebase auth

    val state: LiveData<Int>
        get() = mState

    /**
     * Success continues to server account creation. Any failure posts 9: an invalid-credentials one
     * (wrong SMS code) or another (no network, an expired session).
     */
    fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        auth.signInWithCredential(credential)
                .addOnCompleteListener(object : OnCompleteListener<AuthResult> {
                    override fun onComplete(task: Task<AuthResult>) {
                        if(task.isSuccessful) {
                            Log.e(TAG, "signed in successfully")
                            createAccount()
                        } else {
                            // wrong sms code, or the sign-in failed another way (no network, an
                            // expired session)
                            mState.value = 9
                        }
                    }
                })
    }

    /**
     * Only a successful answer with user_exists false moves on. A taken number shows a toast, a
     * refused answer does nothing, and a network failure shows the network message. A successful
     * answer is expected to carry a body.
     */
    fun isUserExist(activity: Activity, name: String, phoneNumber: String, password: String,
                     country: String, region: String) {
        App.getClient(activity).isUserExist(phoneNumber)
                .enqueue(object : Callback<IsExist> {
                    override fun onResponse(call: Call<IsExist>, response: Response<IsExist>) {
                        if (response.isSuccessful) {
                            response.body()!!.let {
                                if (!it.user_exists) {
                                    startPhoneNumberVerification(activity, name,
                                            phoneNumber, password, country, region)
                                } else {
                                    activity.toast("Такой пользователь уже существует")
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<IsExist>, t: Throwable) {
                        activity.toast(R.string.error_message_network)
                    }
                })
    }

    /**
     * State 10 is posted right after the request starts, before any callback, so the fragment
     * shows progress; every later code comes from mCallBacks. The request waits up to 60 seconds
     * for automatic SMS retrieval.
     */
    fun startPhoneNumberVerification(activity: Activity, name: String, phoneNumber: String, password: String,
                                     country: String, region: String) {
        context = activity.applicationContext
        mPhoneNumber = phoneNumber
        mPassword = password
        mCountry = country
        mRegion = region
        mName = name
        Log.e(TAG, phoneNumber)
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                60,
                TimeUnit.SECONDS,
                activity,
                mCallBacks
        )
        // verification started
        mState.value = 10
    }

    /**
     * Receives the callbacks for every verification started here or by resendVerificationCode.
     * onVerificationCompleted fires when Firebase verifies the number without a typed code, and
     * goes straight to sign-in.
     */
    private var mCallBacks = object: PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        override fun onVerificationCompleted(credential: PhoneAuthCredential) {
            Log.e(TAG, "onVerificationCompleted:" + credential)
            signInWithPhoneAuthCredential(credential)
        }

        override fun onVerificationFailed(e: FirebaseException) {
            Log.e(TAG, "onVerificationFailed", e)
            // verification failed
            mState.value = 9
            // Only a malformed number gets its own toast. Too many requests, or any other error,
            // shows only the failure state.
            if (e is FirebaseAuthInvalidCredentialsException) {
                if (context != null) {
                    context!!.toast("Формат телефонного номера введен неправильно.")
                }
            } else if (e is FirebaseTooManyRequestsException){
            }
        }

        override fun onCodeSent(verificationId: String?, token: PhoneAuthProvider.ForceResendingToken) {
            Log.e(TAG, "onCodeSent")
            storedVerificationId = verificationId
            resendToken = token
            // sms code sent
            mState.value = 2
        }
    }

    fun verifyPhoneNumberWithCode(code: String) {
        // Pairs the typed code with the id from onCodeSent, and throws if that id is null.
        val credential = PhoneAuthProvider.getCredential(storedVerificationId!!, code)
        signInWithPhoneAuthCredential(credential)
    }

    /**
     * Repeats verification with the stored resend token, so Firebase sends a new SMS; results
     * arrive through mCallBacks as before.
     */
    fun resendVerificationCode(phoneNumber: String, activity: Activity) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                60,
                TimeUnit.SECONDS,
                activity,
                mCallBacks,
                resendToken
        )
    }

    fun signOut() {
        auth.signOut()
    }

    /**
     * Sends the stored values as plain-text parts. A transport failure posts 7 with a network or
     * conversion message. A refused request posts 9 and shows the first phone error, or else the
     * first name error, or else the raw body. A success stores the token, drops the cached client,
     * hands the push token to FCMTokenUtils and posts 6.
     */
    private fun createAccount() {
        val phone = RequestBody.create(MediaType.parse("text/plain"), mPhoneNumber)
        val password = RequestBody.create(MediaType.parse("text/plain"), mPassword)
        val country = RequestBody.create(MediaType.parse("text/plain"), mCountry)
        val region = RequestBody.create(MediaType.parse("text/plain"), mRegion)
        val name = RequestBody.create(MediaType.parse("text/plain"), mName)
        var client = App.getClient(context!!)
        client.signUp(phone, password, name, country, region)
                .enqueue(object : Callback<Token> {
                    override fun onFailure(call: Call<Token>, t: Throwable) {
                        // account creation failed
                        mState.value = 7
                        if (t is IOException) {
                            context?.toast(R.string.error_message_network)
                        } else {
                            context?.toast(R.string.error_message_model_conversion)
                        }
                    }

                    override fun onResponse(call: Call<Token>, response: Response<Token>) {
                        Log.e(TAG, response.body().toString())
                        Log.e(TAG, response.message().toString())
                        if (!response.isSuccessful) {
                            mState.value = 9
                            if (response.errorBody() != null) {
                                val body = response.errorBody()!!.string()
                                // The body string is read once and wrapped in a new ResponseBody,
                                // so it can be parsed here and still be shown raw below.
                                val error = RetrofitErrorUtils.parseError(ResponseBody.create(null, body), ErrorSignUp::class.java)
                                error.errorPhone?.let {
                                    if (it.isNotEmpty()) {
                                        context?.toast(it[0])
                                        // Returning ends onResponse, so only one message is shown.
                                        return
                                    }
                                }
                                error.errorName?.let {
                                    if (it.isNotEmpty()) {
                                        context?.toast(it[0])
                                        return
                                    }
                                }
                                context?.toast(body)
                            }
                            return
                        }
                        // A successful response without a body posts no state.
                        response.body()?.let {
                            UserToken.saveToken(it.token, context!!)
                            App.deleteClient()
                            FCMTokenUtils.sendTokenToServer(context!!)
                            FCMTokenUtils.deleteToken(context!!)
                            // account created
                            mState.value = 6
                        }
                    }
                })
    }

}
