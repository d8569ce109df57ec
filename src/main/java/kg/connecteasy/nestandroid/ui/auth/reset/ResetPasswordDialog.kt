/*
 * Runs a full-screen password reset in three steps: phone number, SMS code, then a new password.
 * Views are bound in onCreateView, and the ResetViewModel is obtained later in onActivityCreated.
 * After that, integer state codes from its state LiveData drive updateUI, which shows or hides the
 * phone, verification and password containers and the progress bar. Button clicks come back
 * through onClick, which checks the relevant field before calling the matching view model method,
 * so clicks depend on viewModel having been set.
 */
package kg.connecteasy.nestandroid.ui.auth.reset

import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.hide
import kg.connecteasy.nestandroid.hideKeyboard
import kg.connecteasy.nestandroid.show
import kg.connecteasy.nestandroid.toast
import kg.connecteasy.nestandroid.validate
import kg.connecteasy.nestandroid.retrofit.CountrySaver
import kg.connecteasy.nestandroid.ui.main.MainActivity

/**
 * The dialog is its own click listener, and onClick routes the four registered buttons by view id.
 */
class ResetPasswordDialog : DialogFragment(), View.OnClickListener {

    /**
     * This is assigned only in onActivityCreated, so any click handled before then would throw an
     * uninitialized-property error.
     */
    private lateinit var viewModel: ResetViewModel
    /**
     * The phoneField, verificationField and passwordField containers are the step groups that
     * updateUI swaps between.
     */
    private lateinit var phoneField: View
    private lateinit var resendCode: TextView
    private lateinit var verificationField: View
    private lateinit var progressBar: ProgressBar
    private lateinit var phoneEditText: TextInputEditText
    private lateinit var codeEditText: TextInputEditText
    private lateinit var password1EditText: TextInputEditText
    private lateinit var password2EditText: TextInputEditText
    private lateinit var verifyPhone: Button
    private lateinit var resetButton: Button
    private lateinit var passwordField: View
    private lateinit var restoreButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate so it is already in place when the base class builds the
        // dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_reset_password, container, false)
        // The close icon only dismisses the dialog and makes no view model call.
        v.findViewById<ImageView>(R.id.button_close).setOnClickListener { dismiss() }
        initViews(v)
        return v
    }

    private fun initViews(v: View) {
        phoneField = v.findViewById(R.id.phone_field)
        verificationField = v.findViewById(R.id.verification_field)
        passwordField = v.findViewById(R.id.password_field)
        progressBar = v.findViewById(R.id.progress)
        resetButton = v.findViewById(R.id.reset)
        verifyPhone = v.findViewById(R.id.verify_phone)
        resendCode = v.findViewById(R.id.resend_code)
        restoreButton = v.findViewById(R.id.button_restore)
        clickListenersForButtons(resetButton, verifyPhone, resendCode, restoreButton)

        phoneEditText = v.findViewById(R.id.phone)
        codeEditText = v.findViewById(R.id.code)
        password1EditText = v.findViewById(R.id.password1)
        password2EditText = v.findViewById(R.id.password2)

        // The field is prefilled with the saved country prefix and the cursor is placed after it,
        // so a four-character prefix puts the cursor at index 4. The !! throws if the fragment has
        // no context.
        phoneEditText.setText(CountrySaver.getCountryPhonePrefix(context!!))
        phoneEditText.setSelection(CountrySaver.getCountryPhonePrefix(context!!).length)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoping to this fragment keeps one ResetViewModel per dialog across configuration
        // changes.
        viewModel = ViewModelProviders.of(this).get(ResetViewModel::class.java)
        init()
    }

    // Reacts to the state codes emitted by ResetViewModel
    private fun init() {
        // The observer is tied to this fragment's lifecycle, and state!! throws on a null value.
        // Codes not listed are ignored, and code 7 only shows a toast.
        viewModel.state.observe(this, Observer<Int> { state ->
            when (state!!) {
                2 -> updateUI(2)
                7 -> context?.toast("Нет подключения к интернету")
                9990 -> updateUI(9990)
                // This launches MainActivity without dismissing the dialog.
                9991 -> context?.startActivity(Intent(context, MainActivity::class.java))
                9 -> updateUI(9)
                10 -> {
                    // The keyboard is hidden before every input group is hidden and the progress
                    // bar is shown.
                    activity?.hideKeyboard()
                    updateUI(10)
                }
                11 -> updateUI(11)
                12 -> updateUI(12)
            }
        })
    }

    /**
     * Each branch sets visibility for a state code, and views it does not mention keep their
     * current visibility.
     */
    private fun updateUI(state: Int) {
        when (state) {
            2 -> {
                phoneField.hide(true)
                verificationField.show(true)
                progressBar.hide(true)
            }
            9990 -> {
                progressBar.hide(true)
                phoneField.show(true)
            }
            9 -> {
                progressBar.hide(true)
                verificationField.show(true)
                // The !! throws if the dialog is no longer attached to an activity.
                activity!!.toast("Неправильно введен код")
            }
            10 -> {
                phoneField.hide(true)
                verificationField.hide(true)
                passwordField.hide(true)
                progressBar.show(true)
            }
            11 -> {
                verificationField.hide(true)
                passwordField.show(true)
                progressBar.hide(true)
            }
            12 -> {
                phoneField.show(true)
                verificationField.hide(true)
                passwordField.hide(true)
                progressBar.hide(true)
            }
        }
    }

    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.reset -> {
                // The check only requires non-empty text, so the prefilled prefix alone passes
                // unless the user deletes it.
                if (phoneEditText.validate({ s: String -> s.length > 0 }, "Введите номер телефона")) {
                    viewModel.startPhoneNumberVerification(activity!!, phoneEditText.text.toString())
                }
            }
            R.id.verify_phone -> {
                if (codeEditText.validate({ s: String -> s.length > 0 }, "Введите код из СМС")) {
                    viewModel.verifyPhoneNumberWithCode(codeEditText.text.toString())
                }
            }
            R.id.button_restore -> {
                if (validatePasswords()) {
                    // Only password1 is sent because validatePasswords has already confirmed that
                    // both entries match.
                    viewModel.resetPassword(phoneEditText.text.toString(), password1EditText.text.toString())
                }
            }
            R.id.resend_code -> {
                if (phoneEditText.validate({ s: String -> s.length > 0 }, "Введите номер телефона"))
                    viewModel.resendVerificationCode(phoneEditText.text.toString(), activity!!)
            }
        }
    }

    /**
     * password2 is checked only after password1 is non-empty, so at most one error shows. For
     * example, "abc" and "abd" pass the first check and fail the match, giving false.
     */
    private fun validatePasswords(): Boolean = if (password1EditText.validate({ s: String -> s.length > 0 }, "введите пароль"))
        if (password2EditText.validate({ s: String -> s == password1EditText.text.toString() }, "пароли не совпадают")) true
        else false
    else false

    /**
     * This registers the same listener on every view passed in.
     */
    private fun clickListenersForButtons(vararg args: View) {
        args.forEach { it.setOnClickListener(this) }
    }
}
