/*
 * Lets a signed-in user view and edit their profile: name, phones, social links, country, region,
 * avatar and password. Loading is a chain: getUserInfo fills the fields and remembers the region
 * name, then getCountries fills the country spinner, and its selection event rebuilds the region
 * list and selects the remembered region. Saving reads both spinners by position, so the country
 * and region lists must be loaded first. A photo that was picked and compressed into fileImage
 * switches the save to the multipart upload. The progress indicator shown at start or on save is
 * hidden by each network callback.
 */
package kg.connecteasy.nestandroid.ui.auth

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import com.squareup.picasso.Picasso

import id.zelory.compressor.Compressor

import java.io.File
import java.io.IOException

import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.ProgressBarActivity
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.ChangePasswordModel
import kg.connecteasy.nestandroid.model.Countries
import kg.connecteasy.nestandroid.model.Regions
import kg.connecteasy.nestandroid.model.User
import kg.connecteasy.nestandroid.retrofit.CountrySaver
import kg.connecteasy.nestandroid.retrofit.UserToken
import kg.connecteasy.nestandroid.toast
import kg.connecteasy.nestandroid.utils.FileUtils
import kg.connecteasy.nestandroid.validate

import kotlinx.android.synthetic.main.activity_my_profile.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private val TAG = MyProfileActivity::class.java.simpleName

/**
 * Request code that checkPermissionsState passes to requestPermissions.
 */
private var MULTIPLE_PERMISSION_REQUEST_CODE = 12345

class MyProfileActivity : ProgressBarActivity(), View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Set from the loaded profile; getCountries reads its user_country to choose the initial
     * country.
     */
    private var mUser: User? = null
    /**
     * Filled by getCountries in the same order as the country spinner entries, which is how a save
     * turns a spinner position into a country id.
     */
    private var mCountries: List<Countries> = ArrayList()
    /**
     * Regions of the selected country, in the same order as the region spinner entries, so spinner
     * positions index straight into it.
     */
    private var mRegions: List<Regions> = ArrayList()
    /**
     * The region adapter holds this exact list, so onItemSelected clears and refills it in place
     * rather than replacing it.
     */
    private val regions = ArrayList<String>()
    private lateinit var adapterRegions: ArrayAdapter<String>
    /**
     * Compressed avatar picked from the gallery. While it is non-null the next save uploads it,
     * and a successful upload sets it back to null.
     */
    private var fileImage: File? = null
    /**
     * Region name from the profile. setFields must set it before the first onItemSelected, because
     * reading a lateinit property before assignment throws.
     */
    lateinit var lastRegion: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shown before the layout is set; getUserInfo's callbacks hide it.
        showProgress()
        setContentView(R.layout.activity_my_profile)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        apply_changes.setOnClickListener(this)
        edit_photo.setOnClickListener(this)
        password_edit_text.setOnClickListener(this)
        // The region spinner starts empty and is filled each time a country is selected.
        adapterRegions = ArrayAdapter(this, R.layout.spinner_region_item, regions)
        adapterRegions.setDropDownViewResource(R.layout.spinner_region_dropdown_item)
        region_spinner.adapter = adapterRegions
        country_spinner.onItemSelectedListener = this
        // Every later loading step (countries, then regions) is triggered from this call's
        // success.
        getUserInfo()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item goes to the default handling; the Up arrow enabled in onCreate is treated as
        // a back press.
        if (item == null) return super.onOptionsItemSelected(item)
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Handles the gallery result that openGallery starts with request code 2.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick can come back with no data, so nothing is changed.
        if (data == null) return
        when (resultCode) {
            Activity.RESULT_OK -> {
                if (requestCode == 2 && resultCode == RESULT_OK) {
                    // The picked image is shrunk into a new file. The preview shows that file, and
                    // fileImage keeps it for the next save.
                    val compressImage = compressImage(data.data!!)
                    fileImage = File(compressImage.path)
                    image.setImageURI(compressImage)
                }
            }
        }
    }

    /**
     * Loads the current profile. A network failure hides the form and shows the no-connection
     * view, and a refused request toasts the raw error body. A success fills the fields and only
     * then requests countries, so lastRegion and mUser are ready when the spinners fire.
     */
    private fun getUserInfo() {
        App.getClient(this).getUserInfo().enqueue(object : Callback<User> {
            override fun onFailure(call: Call<User>, t: Throwable) {
                hideProgress()
                updateUI()
            }

            override fun onResponse(call: Call<User>, response: Response<User>) {
                hideProgress()
                when (response.isSuccessful) {
                    false -> {
                        toast(this@MyProfileActivity, response.errorBody()!!.string())
                    }
                    true -> {
                        Log.e(TAG, response.body().toString())
                        response.body()?.let {
                            setFields(it)
                            getCountries()
                        }
                    }
                }
            }
        })
    }

    /**
     * From Android M (API 23) storage permissions are granted at run time, so both read and write
     * must already be granted before the picker opens. Otherwise checkPermissionsState asks for
     * them and no picker is opened on this tap. Earlier versions grant them at install and go
     * straight to the picker.
     */
    private fun openGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .equals(PackageManager.PERMISSION_GRANTED)
                    && ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .equals(PackageManager.PERMISSION_GRANTED)) {

                val gallery = Intent(Intent.ACTION_PICK)
                gallery.type = "image/*"
                startActivityForResult(gallery, 2)
            } else {
                checkPermissionsState()
            }
        } else {
            val gallery = Intent(Intent.ACTION_PICK)
            gallery.type = "image/*"
            startActivityForResult(gallery, 2)
        }
    }

    /**
     * Limits the image to 1080 by 1920 pixels and re-encodes it as JPEG at quality 80. The source
     * is the file path that FileUtils derives from the content URI, and the result is returned as
     * a file URI.
     */
    private fun compressImage(imageUri: Uri): Uri {
        val compressFile = Compressor(this)
                .setMaxWidth(1080)
                .setMaxHeight(1920)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .setQuality(80)
                .compressToFile(FileUtils.getNormalizedImagePath(this, imageUri))

        return Uri.fromFile(compressFile)
    }

    /**
     * Copies the profile into the form and loads the avatar with Picasso, showing the default
     * avatar drawable until the image arrives.
     */
    private fun setFields(user: User) {
        // user_region must be non-null here; a profile without a region throws before any field is
        // filled.
        lastRegion = user.user_region!!
        mUser = user
        Picasso.get().load(user.avatar).placeholder(R.drawable.ic_my_profile_avatar).into(image)

        set_name_edit_text.setText(user.full_name)
        phone_number_edit_text.setText(user.phoneNumber)
        phone_whatsapp_number_edit_text.setText(user.whatsapp_phone_number)
        instagram.setText(user.insta_link)
        facebook.setText(user.fb_link)
    }

    /**
     * For apply_changes, validation runs first. With no new photo the plain update is sent,
     * otherwise the multipart one.
     */
    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.edit_photo -> {
                openGallery()
            }
            R.id.password_edit_text -> {
                showChangeDialog()
            }
            R.id.apply_changes -> {
                // The progress shown here is hidden either when validation fails or by the
                // update's callbacks.
                showProgress()
                if (!validate()) {
                    hideProgress()
                    return
                } else {
                    if (fileImage == null) updateProfile() else updateProfileAndPhoto()
                }
            }
        }
    }

    /**
     * Only the name is required. The validate extension takes a predicate and a message, and its
     * Boolean result decides whether saving goes on.
     */
    private fun validate(): Boolean {
        var valid = true
        if (!set_name_edit_text.validate( {it.isNotEmpty()}
                , "Имя пользователя не может быть пустым")) valid = false
        return valid
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Fires when getCountries sets the country selection and on each later user choice. It
     * rebuilds the region names for the chosen country and selects the profile's region among
     * them. After a country switch the old region stays selected only if the new country has one
     * with the same name; otherwise position 0 is selected.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        mRegions = mCountries[position].regions
        regions.clear()
        for (region in mRegions) {
            regions.add(region.region_name)
        }
        adapterRegions.notifyDataSetChanged()
        region_spinner.setSelection(getSelectPositionOfRegionSpinner(regions))
    }

    /**
     * Compares names, not ids, and keeps the last match. For ["A", "B", "A"] and lastRegion "A"
     * the loop ends with 2; with no match it returns 0, the first region.
     */
    fun getSelectPositionOfRegionSpinner(regions: ArrayList<String>): Int {
        var selectedPosition = 0
        for ((index, region) in regions.withIndex()) {
            if (region == lastRegion) {
                selectedPosition = index
            }
            Log.e("FFF", "$region $lastRegion $selectedPosition $index")
        }
        return selectedPosition
    }

    /**
     * Sends the form plus the avatar as a multipart part named "avatar" under the file's own name.
     * Country and region ids come from the spinner positions, indexed into mCountries and
     * mRegions.
     */
    private fun updateProfileAndPhoto() {
        val phone = RequestBody.create(MediaType.parse("text/plain"), phone_number_edit_text.text.toString())
        val name = RequestBody.create(MediaType.parse("text/plain"), set_name_edit_text.text.toString())
        val whatsApp = RequestBody.create(MediaType.parse("text/plain"), phone_whatsapp_number_edit_text.text.toString())
        val insta = RequestBody.create(MediaType.parse("text/plain"),instagram.text.toString() )
        val fb = RequestBody.create(MediaType.parse("text/plain"), facebook.text.toString())
        val country = RequestBody.create(MediaType.parse("text/plain"), mCountries[country_spinner.selectedItemPosition].id.toString())
        val region = RequestBody.create(MediaType.parse("text/plain"), mRegions[region_spinner.selectedItemPosition].id.toString())
        val body = RequestBody.create(MediaType.parse("image/*"), fileImage)
        val multipart = MultipartBody.Part.createFormData("avatar", "${fileImage!!.name}", body)
        App.getClient(this).updateUserProfile(phone, name, whatsApp, insta, fb, country, region, multipart).enqueue(object : Callback<User> {
            override fun onFailure(call: Call<User>, t: Throwable) {
                toast(this@MyProfileActivity, "Нет подключения к интернету")
                hideProgress()
            }

            override fun onResponse(call: Call<User>, response: Response<User>) {
                if (response.isSuccessful) {
                    hideProgress()
                    toast(this@MyProfileActivity, "Профиль обновлен")
                    // On success the returned user is stored and the chosen country id is saved.
                    // Clearing fileImage afterwards means a later save without a new photo goes
                    // through updateProfile.
                    response.body()?.let {
                    UserToken.saveUser(this@MyProfileActivity, it)
                        CountrySaver.saveCountryId(this@MyProfileActivity, mCountries[country_spinner.selectedItemPosition].id)
                    }
                    fileImage = null
                } else {
                    hideProgress()
                    // the error body can be read only once
                    val error = response.errorBody()!!.string()
                    Log.e(TAG, error)
                    toast(this@MyProfileActivity, error)
                }
            }
        })
    }

    /**
     * Sends the same form fields as updateProfileAndPhoto, without the avatar part.
     */
    private fun updateProfile() {
        val phone = RequestBody.create(MediaType.parse("text/plain"), phone_number_edit_text.text.toString())
        val name = RequestBody.create(MediaType.parse("text/plain"), set_name_edit_text.text.toString())
        val whatsApp = RequestBody.create(MediaType.parse("text/plain"), phone_whatsapp_number_edit_text.text.toString())
        val insta = RequestBody.create(MediaType.parse("text/plain"),instagram.text.toString() )
        val fb = RequestBody.create(MediaType.parse("text/plain"), facebook.text.toString())
        // Requires the country list to be loaded: a spinner with no adapter reports position -1,
        // and the lookup then throws.
        val country = RequestBody.create(MediaType.parse("text/plain"), mCountries[country_spinner.selectedItemPosition].id.toString())
        Log.e(TAG, mCountries.toString())
        val region = RequestBody.create(MediaType.parse("text/plain"), mRegions[region_spinner.selectedItemPosition].id.toString())
        App.getClient(this).updateUserProfile(phone, name, whatsApp, insta, fb, country, region).enqueue(object : Callback<User> {
            override fun onFailure(call: Call<User>, t: Throwable) {
                toast(this@MyProfileActivity, "Нет подключения к интернету")
                hideProgress()
            }

            override fun onResponse(call: Call<User>, response: Response<User>) {
                if (response.isSuccessful) {
                    hideProgress()
                    toast(this@MyProfileActivity, "Профиль обновлен")
                    response.body()?.let {
                        UserToken.saveUser(this@MyProfileActivity, it)
                        CountrySaver.saveCountryId(this@MyProfileActivity, mCountries[country_spinner.selectedItemPosition].id)
                        // Also stores the country's phone prefix, which SignInFragment and
                        // SignUpFragment put into their phone fields.
                        CountrySaver.saveCountryPhonePrefix(this@MyProfileActivity, mCountries[country_spinner.selectedItemPosition].country_prefix)
                    }

                } else {
                    hideProgress()
                    // the error body can be read only once
                    val error = response.errorBody()!!.string()
                    Log.e(TAG, error)
                    toast(this@MyProfileActivity, error)
                }
            }
        })
    }

    /**
     * Called when the profile cannot be loaded at all. Nothing in this class makes the form
     * visible again afterwards.
     */
    fun updateUI() {
        content.visibility = View.GONE
        no_internet_connection.visibility = View.VISIBLE

    }

    /**
     * Fills the country spinner from the server. A refused or empty response, or a failure, leaves
     * both spinners without entries. On success, the selection set here fires onItemSelected,
     * which loads the regions.
     */
    private fun getCountries() {
        App.getClient(this).getCountries().enqueue(object : Callback<List<Countries>> {
            override fun onResponse(call: Call<List<Countries>>, response: Response<List<Countries>>) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        mCountries = response.body()!!
                        val arrayCountries = ArrayList<String>()
                        for (country in mCountries) {
                            arrayCountries.add(country.country_name)
                        }
                        val adapter = ArrayAdapter(this@MyProfileActivity, R.layout.spinner_country_item, arrayCountries)
                        adapter.setDropDownViewResource(R.layout.spinner_country_dropdown_item)
                        country_spinner.adapter = adapter
                        // Selects the user's country by name, or the first one, as for the region.
                        country_spinner.setSelection(arrayCountries.indexOf(mUser?.user_country).coerceAtLeast(0))
                    }
                }
            }

            override fun onFailure(call: Call<List<Countries>>, t: Throwable) {
            }
        })
    }

    /**
     * Builds the change-password dialog with do-nothing builder listeners so that both buttons
     * exist. The positive button's real listener is attached only after show(), because
     * AlertDialog creates its buttons when shown and getButton returns null before that.
     */
    private fun showChangeDialog() {
        val alertDialog = AlertDialog.Builder(this)
        val dialogView = layoutInflater.inflate(R.layout.dialog_change_password, null)
        alertDialog.setView(dialogView)
                .setPositiveButton("Изменить пароль") { _, _ ->
                }
                .setNegativeButton("Отмена") { _, _ ->
                }
        val dialog = alertDialog.create()
        dialog.show()
        // replaces the default listener so the dialog stays open when validation fails
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            showProgress()
            val oldPassword = dialogView.findViewById<TextInputEditText>(R.id.old_password)
            val newPassword = dialogView.findViewById<TextInputEditText>(R.id.new_password)
            val confirmPassword = dialogView.findViewById<TextInputEditText>(R.id.new_password2)
            // The && chain stops at the first failing field, so only that field is flagged. The
            // confirmation must equal the new password text exactly.
            if (oldPassword.validate({ it.isNotEmpty() }, "Пароль не может быть пустым") &&
                newPassword.validate({ it.isNotEmpty() }, "Пароль не может быть пустым") &&
                confirmPassword.validate({ TextUtils.equals(it, newPassword.text) }, "Пароли не совпадают")) {
                // The dialog is passed on so it is dismissed only after the server accepts the
                // change.
                changePassword(dialog, oldPassword.text.toString(), newPassword.text.toString())
            } else {
                hideProgress()
            }
        }
        // Styled after show() for the same reason the listener is attached there.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).apply {
            setTextColor(Color.parseColor("#EE6B1D"))
            textSize = 14f
        }
    }

    /**
     * Sends the old and new passwords. An IOException is reported as no connection, and any other
     * failure as an unknown error. A refused request shows a message only when its body contains
     * "Incorrect old password", ignoring case; any other refusal keeps the dialog open and shows
     * nothing. Progress is hidden on every path.
     */
    private fun changePassword(dialog: DialogInterface, oldPassword: String, newPassword: String) {
        val callApi = App.getClient(this)
        val model = ChangePasswordModel(oldPassword, newPassword)
        callApi.changePassword(model).enqueue(object : Callback<Any> {
            override fun onFailure(call: Call<Any>, t: Throwable) {
                if (t is IOException) toast(this@MyProfileActivity, "Нет подключения к интернету")
                else toast(this@MyProfileActivity, "Неизвестная ошибка")
                hideProgress()
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                if (response.isSuccessful) {
                    toast(this@MyProfileActivity, "Пароль успешно изменен")
                    dialog.dismiss()
                } else {
                    val error = response.errorBody()!!.string()
                    if (error.contains("Incorrect old password", true)) {
                        toast(this@MyProfileActivity, "Старый пароль введен не верно")
                    }
                }
                hideProgress()
            }
        })
    }

    /**
     * Unless both storage permissions are already granted, asks for camera, read and write storage
     * together under MULTIPLE_PERMISSION_REQUEST_CODE; when they are granted it only logs.
     */
    private fun checkPermissionsState() {
        val isWriteExternalStoragePermitted = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)

        val isReadExternalStoragePermitted = (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)

        if (isReadExternalStoragePermitted && isWriteExternalStoragePermitted) {
            Log.e("CheckPermission", "TRUE")
        } else {
            // Show the permission request
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    MULTIPLE_PERMISSION_REQUEST_CODE)
        }
    }
}
