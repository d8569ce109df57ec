/*
 * Launch screen that first requests a set of runtime permissions through Dexter. Only when every
 * permission is granted does it check whether a country id and screen width are already stored. If
 * both are stored it goes straight to MainActivity; otherwise it downloads the country list into
 * the spinner. The start button saves the chosen country id, and getCountry then fetches that
 * country and stores the width and phone prefix before opening MainActivity. mCountries links the
 * spinner positions filled in getCountries to the ids read back in onClick.
 */
package kg.connecteasy.nestandroid.ui.launch

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.Toast

import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.Countries
import kg.connecteasy.nestandroid.retrofit.CountrySaver
import kg.connecteasy.nestandroid.ui.main.MainActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LaunchActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Filled by getCountries in the same order as the spinner's names, so a spinner position is
     * also an index here. It stays empty until the list request succeeds.
     */
    private var mCountries: List<Countries> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)

        findViewById<Button>(R.id.start_button).setOnClickListener(this)
        askCameraPermission()
    }

    /**
     * Runs only after all permissions are granted. It skips the picker when neither stored value
     * is -1. finish removes this screen so that back from MainActivity does not return here.
     */
    fun initCountry() {
        if (CountrySaver.getCountryId(this) != -1 && DimensionSaver.getWidth(this) != -1) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } else {
            getCountries()
        }
    }

    private fun askCameraPermission() {
        Dexter.withActivity(this)
            .withPermissions(
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.INTERNET,
                android.Manifest.permission.CALL_PHONE
            )
            .withListener(object : MultiplePermissionsListener {
                // Denying any one permission ends here with a toast and the country flow never
                // starts, so the spinner stays empty; the check runs again only when the activity
                // is created anew.
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                        initCountry()
                    } else
                        Toast.makeText(this@LaunchActivity, "All permissions need to be granted to take photo", Toast.LENGTH_LONG).show()
                }

                // Offered after an earlier denial: OK resumes the system prompt through the token,
                // and Cancel ends the request.
                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest?>,
                    token: PermissionToken
                ) {
                    AlertDialog.Builder(this@LaunchActivity)
                        .setTitle("Permissions Error!")
                        .setMessage("Please allow permissions to take photo with camera")
                        .setNegativeButton(android.R.string.cancel,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface, i: Int) {
                                    di.dismiss()
                                    token.cancelPermissionRequest()
                                }
                            }).setPositiveButton(android.R.string.ok,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface, i: Int) {
                                    di.dismiss()
                                    token.continuePermissionRequest()
                                }
                            }).setOnDismissListener(object : DialogInterface.OnDismissListener {
                            // Also runs when the dialog is left by back or a tap outside, so
                            // closing it without a button choice cancels the request.
                            override fun onDismiss(di: DialogInterface?) {
                                token.cancelPermissionRequest()
                            }

                        })
                        .show()
                }
            })
            .check()
    }

    private fun getCountries() {
        Log.e("SIZE_CO", "lll")
        // Retrofit delivers these callbacks on the main thread, so the spinner adapter is set
        // directly from them. A network failure is only logged and leaves the spinner empty.
        App.getClient(this).getCountries().enqueue(object : Callback<List<Countries>> {
            override fun onFailure(call: Call<List<Countries>>, t: Throwable) {
                Log.e("ERR", t.toString())
            }

            override fun onResponse(
                call: Call<List<Countries>>,
                response: Response<List<Countries>>
            ) {
                // The body is checked non-null here, so the !! on the next line cannot throw.
                if (response.isSuccessful and (response.body() != null)) {
                    mCountries = response.body()!!
                    Log.e("SIZE_CO", mCountries.size.toString())
                    // Names are copied in mCountries order, and onClick relies on that order to
                    // map the selected position back to a country id.
                    val countriesNameList = mutableListOf<String>()
                    for (country in mCountries) {
                        countriesNameList.add(country.country_name)
                    }
                    Log.e("SIZE_CO", mCountries.size.toString())

                    val spinnerAdapter = ArrayAdapter(
                        this@LaunchActivity, // Context
                        R.layout.spinner_country_item, // Layout
                        countriesNameList
                    )

                    spinnerAdapter.setDropDownViewResource(R.layout.spinner_country_dropdown_item)
                    findViewById<Spinner>(R.id.country_spinner).adapter = spinnerAdapter
                } else {
                    // An unsuccessful response is only logged, and the spinner keeps whatever
                    // adapter it already had.
                    Log.e("Error", response.errorBody()!!.string())
                }
            }

        })
    }

    /**
     * Saves the country id before calling getCountry, which reads it back from CountrySaver for
     * its request. With nothing selected (position -1) the id 1 is saved; otherwise it saves the
     * id at that position in mCountries, so position 2 saves the id of the third country received.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.start_button -> {
                CountrySaver.saveCountryId(
                    this,
                    if (findViewById<Spinner>(R.id.country_spinner).selectedItemPosition == -1) {
                        1
                    } else {
                        mCountries[findViewById<Spinner>(R.id.country_spinner).selectedItemPosition]
                            .id
                    }
                )
                getCountry()
            }
        }
    }

    /**
     * Fetches the chosen country, then stores the screen width in pixels and its phone prefix.
     * MainActivity opens only after both have been saved; a failed request saves neither, so the
     * next launch asks for the country again.
     */
    private fun getCountry() {
        // The width is read now and captured by the callback, which saves it only when the request
        // succeeds.
        val displayMetrics: DisplayMetrics = resources.displayMetrics
        val width = displayMetrics.widthPixels
        Log.e("WIDTH", "$width ${displayMetrics.heightPixels}")
        App.getClient(this)
            .getCountry(CountrySaver.getCountryId(this))
            .enqueue(object : Callback<Countries> {
                override fun onResponse(call: Call<Countries>, response: Response<Countries>) {
                    // Retrofit also gives a null body for unsuccessful HTTP responses, so those
                    // return here silently: no toast like onFailure shows, and nothing is saved.
                    val country: Countries = response.body() ?: return
                    Log.e("Country", "${country.country_prefix} ${country.country_name}")
                    DimensionSaver.saveWidth(this@LaunchActivity, width)
                    CountrySaver.saveCountryPhonePrefix(this@LaunchActivity, country.country_prefix)
                    startActivity(Intent(this@LaunchActivity, MainActivity::class.java))
                    finish()
                }

                override fun onFailure(call: Call<Countries>, t: Throwable) {
                    Toast.makeText(this@LaunchActivity, R.string.error_message_network, Toast.LENGTH_LONG).show()
                }
            })
    }
}
