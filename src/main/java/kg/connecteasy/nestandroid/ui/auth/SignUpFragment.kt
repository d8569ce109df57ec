/*
 * Collects name, phone, password, country and region for a new account, then drives phone
 * verification through SignUpViewModel. The fragment only reads input and reacts to results. A
 * validated form goes to isUserExist, and the code field goes to verifyPhoneNumberWithCode.
 * Integer state codes observed from the ViewModel switch between the form and the verification
 * layout, show progress, mark a wrong code or open MainActivity. Countries come from the server,
 * and the regions are rebuilt on each country selection.
 */
package kg.connecteasy.nestandroid.ui.auth

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner

import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.hideKeyboard
import kg.connecteasy.nestandroid.model.Countries
import kg.connecteasy.nestandroid.model.Regions
import kg.connecteasy.nestandroid.retrofit.CountrySaver
import kg.connecteasy.nestandroid.toast
import kg.connecteasy.nestandroid.ui.main.MainActivity
import kg.connecteasy.nestandroid.validate

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private val TAG = SignUpFragment::class.java.simpleName

class SignUpFragment : Fragment(), View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Created in onActivityCreated, after the view exists, because its state observer reaches into
     * the view.
     */
    private lateinit var viewModel: SignUpViewModel

    private lateinit var nameEditText: EditText
    private lateinit var phoneNumberEditText: EditText
    private lateinit var passwordEditText: EditText
    private lateinit var password2EditText: EditText
    private lateinit var regButton: Button
    private lateinit var buttonverifyPhone: Button
    private lateinit var fieldVerificationCode: EditText
    private lateinit var resendCodeButton: View

    private lateinit var regionSpinner: Spinner
    private lateinit var adapterRegions: ArrayAdapter<String>
    /**
     * Regions of the selected country, in region spinner order, so onClick can turn a position
     * into an id.
     */
    private var mRegions: List<Regions> = ArrayList()

    private lateinit var countrySpinner: Spinner
    /**
     * Filled by getCountries; country spinner positions index into it.
     */
    private var mCountries: List<Countries> = ArrayList()
    /**
     * The region adapter holds this list itself, so it is only ever cleared and refilled.
     */
    val regions = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(R.layout.fragment_sign_up, container, false)

        initViews(rootView)

        getCountries()

        return rootView


    }

    private fun initViews(v: View) {
        nameEditText = v.findViewById(R.id.set_name_edit_text)
        phoneNumberEditText = v.findViewById(R.id.phone_number_edit_text)
        passwordEditText = v.findViewById(R.id.password_edit_text)
        password2EditText = v.findViewById(R.id.confim_password_edit_text)
        countrySpinner = v.findViewById(R.id.country_spinner)
        regionSpinner = v.findViewById(R.id.region_spinner)

        regButton = v.findViewById(R.id.sign_in_button)
        regButton.setOnClickListener(this)

        // Starts the phone field with the prefix saved for the last chosen country.
        phoneNumberEditText.setText(CountrySaver.getCountryPhonePrefix(context!!))

        resendCodeButton = v.findViewById(R.id.resendCodeButton)
        fieldVerificationCode = v.findViewById(R.id.code_field)
        buttonverifyPhone = v.findViewById(R.id.confirm_button)
        buttonverifyPhone.setOnClickListener(this)
        resendCodeButton.setOnClickListener(this)
        // The cancel button sends state 8 straight to updateUI, without going through the
        // ViewModel.
        v.findViewById<View>(R.id.cancel).setOnClickListener(this)

        countrySpinner.onItemSelectedListener = this

        adapterRegions = ArrayAdapter(context!!, R.layout.spinner_region_item, regions)
        adapterRegions.setDropDownViewResource(R.layout.spinner_region_dropdown_item)
        regionSpinner.adapter = adapterRegions

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoped to this fragment, so the same ViewModel, and the verification data it holds,
        // survives a configuration change.
        viewModel = ViewModelProviders.of(this).get(SignUpViewModel::class.java)

        init()
    }

    /**
     * Codes as the ViewModel posts them: 10 verification started, 2 code sent, 9 a rejected code
     * or failed step (also posted when the server refuses the sign-up), 7 account request failed,
     * 6 account created.
     */
    private fun init() {
        // UI state codes posted by SignUpViewModel
        viewModel.state.observe(this, Observer { state ->
            when (state!!) {
                2 -> {
                    view!!.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    updateUI(state)
                }
                7 -> {
                    updateUI(state)
                }
                10 -> {
                    view!!.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                    activity?.hideKeyboard()
                }
                9 -> {
                    view!!.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    fieldVerificationCode.error = "Неправильно введен код"
                }
                6 -> {
                    // Opens the main screen and closes the host activity, so Back does not return
                    // to sign-up.
                    context!!.startActivity(Intent(context, MainActivity::class.java))
                    context?.toast("sucess")
                    activity?.finish()
                }
            }
        })
    }

    override fun onClick(v: View?) {
        if (v == null) return
        // Region id 1, and country id 1 below, are the values sent when a spinner has no selection
        // (position -1, for example before countries load).
        var regionId = 1
        when (v.id) {
            R.id.sign_in_button -> {
                if (!validateAuthForm()) {
                    return
                }
                val name = nameEditText.text.toString()
                val phone = phoneNumberEditText.text.toString()
                val password = passwordEditText.text.toString()

                val countryId = if (countrySpinner.selectedItemPosition == -1) 1 else mCountries[countrySpinner.selectedItemPosition].id
                if (regionSpinner.selectedItemPosition != -1) {
                    regionId = mRegions[regionSpinner.selectedItemPosition].id
                }
                // Starts the existence check; verification follows only if the phone number is not
                // taken.
                viewModel.isUserExist(activity
                        ?: throw NullPointerException(), name, phone, password, countryId.toString(), regionId.toString())

                // These saves run as soon as the check is enqueued, not after it answers. The
                // country and prefix are therefore stored even when the account already exists or
                // verification fails. With no selection, the fixed fallback prefix is saved.
                CountrySaver.saveCountryId(context!!, countryId)
                val prefix = if (countrySpinner.selectedItemPosition == -1) "+996" else mCountries[countrySpinner.selectedItemPosition].country_prefix
                CountrySaver.saveCountryPhonePrefix(context!!, prefix)


            }

            R.id.resendCodeButton -> {
                // Reuses the phone field's current text. The ViewModel needs the resend token from
                // an earlier code, so this works only after a code was sent.
                viewModel.resendVerificationCode(phoneNumberEditText.text.toString(), activity
                        ?: throw NullPointerException())
            }
            R.id.confirm_button -> {
                if (!fieldVerificationCode.validate({ it.isNotEmpty() }, "Поле не может быть пустым.")) {
                    return
                }
                // The ViewModel pairs this code with the verification id it received when the SMS
                // was sent.
                viewModel.verifyPhoneNumberWithCode(fieldVerificationCode.text.toString())
            }
            R.id.cancel -> {
                updateUI(8)
            }
        }
    }


    /**
     * Uses the non-short-circuit and, so all four fields are checked and each shows its own
     * message. The last check compares the confirmation with the password text.
     */
    private fun validateAuthForm(): Boolean {

        return nameEditText.validate({ it.isNotEmpty() }, "Имя пользователя не может быть пустым") and
                phoneNumberEditText.validate({ it.isNotEmpty() }, "Введите номер телефона")and
                passwordEditText.validate({ it.isNotEmpty() },"введите пароль") and
                password2EditText.validate({ it == passwordEditText.text.toString() }, "пароли не совпадают")

    }

    /**
     * State 2 swaps the form for the verification layout. State 7 (from the ViewModel) and state 8
     * (cancel) both go through resetAuthUI.
     */
    private fun updateUI(uiState: Int) {
        when (uiState) {
            2 -> {
                view!!.findViewById<ConstraintLayout>(R.id.sign_up_fields).visibility = View.GONE
                view!!.findViewById<ConstraintLayout>(R.id.verify_phone_layout).visibility = View.VISIBLE

            }
            8 -> {
                resetAuthUI()
            }
            7 -> {
                resetAuthUI()
            }
        }
    }

    /**
     * Empties the phone, name, both password fields and the code field, then sets both the form
     * and the verification layout visible. The phone field is left empty, without the country
     * prefix.
     */
    private fun resetAuthUI() {
        resetEditText(phoneNumberEditText, nameEditText, passwordEditText, password2EditText, view!!.findViewById<EditText>(R.id.code_field))
        view!!.findViewById<ConstraintLayout>(R.id.sign_up_fields).visibility = View.VISIBLE
        view!!.findViewById<ConstraintLayout>(R.id.verify_phone_layout).visibility = View.VISIBLE

    }

    private fun resetEditText(vararg views: EditText) {
        for (view in views) {
            view.setText("")
        }
    }

    /**
     * Fetches countries and selects the one whose id CountrySaver holds. A refused or empty
     * response, or a failure, leaves the country spinner without an adapter, so onClick falls back
     * to the default ids.
     */
    private fun getCountries() {
        val call = App.getClient(context!!).getCountries()
        call.enqueue(object : Callback<List<Countries>> {
            override fun onResponse(call: Call<List<Countries>>, response: Response<List<Countries>>) {
                if (!response.isSuccessful or (response.body() == null)) return
                mCountries = response.body()!!
                val list: List<String> = mCountries.map { it.country_name }
                Log.e(TAG, list.toString())
                val adapterCountry = ArrayAdapter<String>(context!!, R.layout.spinner_country_item, list)
                adapterCountry.setDropDownViewResource(R.layout.spinner_country_dropdown_item)
                countrySpinner.adapter = adapterCountry

                // Walks to the saved id. For ids [3, 5, 7] and a saved 5 the loop stops at 1; for
                // a saved 9 it runs on to 3, the list size, which the next check turns into 0.
                var index = 0
                for (country in mCountries) {
                    if (country.id == CountrySaver.getCountryId(context!!)) break
                    index++
                }
                // fall back to the first country when the saved one is not in the list
                if (index == mCountries.size) index = 0
                // Setting the selection fires onItemSelected, which fills the regions for that
                // country.
                countrySpinner.setSelection(index)
            }

            override fun onFailure(call: Call<List<Countries>>, t: Throwable) {}
        })
    }

    /**
     * Keeps mRegions and the displayed names in the same order, so a region spinner position maps
     * to an id in onClick. No region is preselected here.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        mRegions = mCountries[position].regions

        regions.clear()
        for (region in mRegions)
            regions.add(region.region_name)

        adapterRegions.notifyDataSetChanged()

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

}
