/*
 * Lets the user edit an existing advert, loaded by the "id" intent extra, and send the changes
 * back to the server. onCreate builds the image grid, then getAdvert fetches the advert and fills
 * the form. Only after that does getCountry load the region and currency lists, because it reads
 * the loaded advert to preselect them. Image changes are uploaded or deleted on the server as soon
 * as the user makes them, through the ImageListener callbacks, the picker dialogs and
 * onActivityResult. The text fields, regions and currency are sent only when postData runs.
 */
package kg.connecteasy.nestandroid.ui.add_advert

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.facebook.drawee.backends.pipeline.Fresco
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.zfdang.multiple_images_selector.ImagesSelectorActivity

import id.zelory.compressor.Compressor

import java.io.File

import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.ProgressBarActivity
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.Advert
import kg.connecteasy.nestandroid.model.Countries
import kg.connecteasy.nestandroid.model.Currency
import kg.connecteasy.nestandroid.model.ImageUrl
import kg.connecteasy.nestandroid.model.Regions
import kg.connecteasy.nestandroid.retrofit.CountrySaver
import kg.connecteasy.nestandroid.retrofit.UserToken
import kg.connecteasy.nestandroid.utils.FileUtils
import kg.connecteasy.nestandroid.toast
import kg.connecteasy.nestandroid.validate

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements ImageListener so the image adapter can report taps on an existing image (redactor) or
 * on the add slot (newImage).
 */
class RedactorAdActivity : ProgressBarActivity(), ImageListener {
    /**
     * Assigned only when getAdvert succeeds. getCountry reads its regions and currency, so
     * getCountry has to run after this assignment.
     */
    lateinit var advert: Advert
    lateinit var context: Context
    lateinit var regions: ArrayList<Regions>
    /**
     * Region names in the same order as regions; used as the item labels of the multi-choice
     * dialog in allert.
     */
    lateinit var regionArray: Array<String?>
    /**
     * Parallel to regions and regionArray: index i is the same region in all three. It stays empty
     * until getCountry (or setRegions) succeeds, so postData asks for a region until then.
     */
    var mCheckedItems = BooleanArray(0)
    /**
     * Filled by getCountry (or setCurrency) in the same order as the price spinner's items, so
     * postData can map the selected spinner index straight to a currency id.
     */
    lateinit var currencies:ArrayList<Currency>
    lateinit var adapter: ImageRVAdapter
    /**
     * Set to image count plus one in init, incremented on each added upload and overwritten by
     * newImage with the adapter's position.
     */
    var imagePosition = 1
    /**
     * Server image URLs in display order; the adapter is refreshed with this list after every
     * change.
     */
    var images:ArrayList<String> = ArrayList()
    /**
     * Index in images of the picture being replaced or deleted; set by redactor before any dialog
     * opens.
     */
    var currentChangeImagePosition = 0
    /**
     * True when the next picked picture is a new one and false when it replaces
     * images[currentChangeImagePosition]. onActivityResult and putImage both branch on it.
     */
    var isAddImage = true
    /**
     * Target of the camera capture (a media store row made in launchCamera), or the picked gallery
     * Uri after a single pick.
     */
    var fileUri:Uri? = null
    /**
     * Request code for the multi-image selector. The single gallery pick uses 1 and the camera
     * uses 2.
     */
    private val REQUEST_CODE = 123
    /**
     * Paths chosen in the multi-image selector; passed back to it as the initial selection, then
     * cleared after they are uploaded.
     */
    private var mResults: ArrayList<String> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_redactor_ad)
        context = this
        // The camera may still be writing to fileUri when this screen is recreated.
        fileUri = savedInstanceState?.getParcelable("fileUri")
        setupRV()
        // Close reports RESULT_OK to the caller, while home finishes with no result set, so the
        // caller gets the default cancelled result.
        findViewById<ImageView>(R.id.close_btn).setOnClickListener{
            setResult(Activity.RESULT_OK)
            finish()
        }
        findViewById<ImageView>(R.id.home_btn).setOnClickListener {
            finish()
        }
        // With no "id" extra this falls back to 0, and the same id is later used by the update,
        // upload and delete calls.
        val id = intent.getIntExtra("id", 0)
        getAdvert(id)
        findViewById<Button>(R.id.add_btn)
            .setOnClickListener {
                postData()
            }
        findViewById<TextView>(R.id.regions2)
            .setOnClickListener {
                allert()
            }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("fileUri", fileUri)
    }

    private fun pickPhotoFromGalleryMultiple() {
        Fresco.initialize(this.applicationContext);
        val intent = Intent(this, ImagesSelectorActivity::class.java)
        // At most nine images per advert: with 3 already present, the selector allows 6 more.
        intent.putExtra("selector_max_image_number", 9 - images.size)

        // min size of image which will be shown
        intent.putExtra("selector_min_image_size", 100000)
        // show camera or not
        intent.putExtra("selector_show_camera", false)
        // pass current selected images as the initial value
        intent.putStringArrayListExtra("selector_initial_selected_list", mResults)
        // start the selector
        startActivityForResult(intent, REQUEST_CODE)
    }

    /**
     * Sends the edited advert. Both fields are validated first, at least one region must be
     * checked, and the request is a single update call keyed by the intent id. The progress bar is
     * hidden again on every exit path except success, which finishes the activity.
     */
    private fun postData() {
        if (isValidate()) {
            showProgress()

            val regionIds = JsonArray()
            // Collects the ids of checked regions by index. If getCountry has not succeeded yet,
            // mCheckedItems is empty and the "choose a region" toast fires.
            mCheckedItems.forEachIndexed { index, bool ->
                if (bool)
                    regionIds.add(regions[index].id)
            }
            if (regionIds.size() == 0) {
                hideProgress()
                toast(this, "Выберите область")
                return
            }
            // An empty price is sent as the string "-1" rather than being left out.
            var price = "-1"
            val strPrice = findViewById<EditText>(R.id.price).text.toString()
            if (strPrice.isNotEmpty())
                price = strPrice
            var phoneNumber: String? = ""
            val strPhone = findViewById<EditText>(R.id.phone).text.toString()
            // An empty phone field falls back to the logged-in user's number. A typed number
            // without "+" gets one in front, so "996555123456" becomes "+996555123456", while any
            // text already containing "+" is sent unchanged.
            phoneNumber = if (strPhone.isEmpty()) {
                UserToken.getUser(this).phoneNumber
            } else {
                var resultPhone: String
                if (strPhone.contains("+"))
                    resultPhone = strPhone
                else
                    resultPhone = "+$strPhone"
                resultPhone
            }
            var whatsapp: String? = ""
            // A typed WhatsApp number gets one "+" in front. An empty field falls back to the
            // user's WhatsApp number, then to their phone number.
            if (findViewById<EditText>(R.id.whatsapp).text.isNotEmpty()) {
                whatsapp = "+" + findViewById<EditText>(R.id.whatsapp).text.toString().removePrefix("+")
            } else {
                val whatsappUser = UserToken.getUser(this).whatsapp_phone_number
                if (whatsappUser.isNullOrEmpty()) {
                    whatsapp = UserToken.getUser(this).phoneNumber
                } else {
                    whatsapp = UserToken.getUser(this).whatsapp_phone_number
                }
            }
            val jsonObject = JsonObject()
            // Spinner position indexes currencies directly, which relies on the spinner adapter
            // having been built from the same list in the same order.
            jsonObject.addProperty("currency", currencies[findViewById<Spinner>(R.id.spinner_price).selectedItemPosition].id.toString())
            jsonObject.addProperty("title", findViewById<EditText>(R.id.title_txt).text.toString())
            jsonObject.addProperty("description", findViewById<EditText>(R.id.description).text.toString())
            jsonObject.addProperty("price", price)
            jsonObject.addProperty("phone_number", phoneNumber)
            jsonObject.addProperty("whatsapp_phone_number", whatsapp)
            jsonObject.add("regions",regionIds)
            App.getClient(this).putAd(intent.getIntExtra("id",0), jsonObject).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful) {
                        Log.e("Resp", response.toString() + response.message() + response.code())
                        toast(this@RedactorAdActivity, "Принято")
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                    else{
                        // Field errors are found by substring search in the raw error body, so the
                        // markers are set only when the server names the field in its error text.
                        var errorText = response.errorBody()!!.string()!!
                        if (errorText.contains("phone_number")){
                            findViewById<EditText>(R.id.phone).error = "Введен некорректный номер телефона"
                        }
                        if (errorText.contains("whatsapp_phone_number")){
                            findViewById<EditText>(R.id.whatsapp).error = "Введен некорректный номер телефона"
                        }
                        Log.e("Errrrrrrrror", errorText)
                        hideProgress()
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    hideProgress()
                    Log.e("ERROR", t.toString())
                    Log.e("ERROR", call.toString())
                }
            })
        }
    }

    /**
     * Both validate calls run before the && so that both fields show their error messages at once,
     * instead of stopping at the first failure.
     */
    private fun isValidate(): Boolean {
        val description = findViewById<EditText>(R.id.description)
        val descriptionIsValid = validate(description, { it.isNotEmpty() }, "Поле не может быть пустым.")
        val title = findViewById<EditText>(R.id.title_txt)
        val titleIsValid = validate(title, { it.isNotEmpty() }, "Поле не может быть пустым.")
        return titleIsValid && descriptionIsValid
    }

    private fun getAdvert(id:Int) {
        showProgress()
        // On success the advert is stored and shown, then getCountry is started. An error response
        // shows the raw error body as a toast. The progress bar is hidden after either branch, and
        // on network failure.
        App.getClient(this).getAdvert(id).enqueue(object : Callback<Advert> {
            override fun onResponse(call: Call<Advert>, response: Response<Advert>) {
                Log.e("FF", response.toString())
                if (response.isSuccessful) {
                    advert = response.body()!!
                    init(response.body()!!)
                    Log.e("Res", "${response.body()}")
                    getCountry()
                } else {
                    var errorText = response.errorBody()!!.string()!!
                    toast(this@RedactorAdActivity, errorText)
                }
                hideProgress()
            }

            override fun onFailure(call: Call<Advert>, t: Throwable) {
                hideProgress()
                Log.e("ERROR", t.message)
            }

        })
    }

    /**
     * Copies the server image URLs into a fresh list, so later local edits do not change
     * advert.images, and puts the advert's values into the form.
     */
    private fun init(advert: Advert) {
        imagePosition = advert.images.size + 1
        images = ArrayList()
        advert.images.forEach {
            images.add(it)
        }
        adapter.updateData(images)
        findViewById<EditText>(R.id.title_txt).setText(advert.title)
        findViewById<EditText>(R.id.description).setText(advert.description)
        // The price field is left untouched when the advert has no price, so its empty state (and
        // any hint) stays.
        if (!advert.price.isNullOrEmpty())
            findViewById<EditText>(R.id.price).setText(advert.price)
        findViewById<EditText>(R.id.phone).setText(advert.phone_number)
        findViewById<EditText>(R.id.whatsapp).setText(advert.whatsapp_phone_number)
    }

    /**
     * Fetches the currency list separately and fills the price spinner with their names. It does
     * not preselect any item, and failures are ignored.
     */
    private fun setCurrency(){
        App.getClient(this).getCurrency().enqueue(object : Callback<ArrayList<Currency>>{
            override fun onResponse(call: Call<ArrayList<Currency>>, response: Response<ArrayList<Currency>>) {
                if (response.isSuccessful) {

                    // The body is cast without a null check; a successful response with no body
                    // would throw here.
                    currencies = response.body() as ArrayList<Currency>

                    var categories = ArrayList<String>()
                    val strings = arrayOfNulls<String>(currencies.size)

                    Log.e("Size_Regio", currencies.size.toString())

                    // Loop over 0..size-1 runs zero times for an empty list, leaving an empty
                    // spinner.
                    for (i in 0..(currencies.size - 1)) {
                        val currency = currencies.get(i)
                        strings[i] = currency.currency_name
                        Log.e("REGION", currency.currency_name)
                    }
                    // Creating adapter for spinner
                    val dataAdapter = ArrayAdapter(context, R.layout.spinner_currency_item, strings)
                    // Drop down layout style
                    dataAdapter.setDropDownViewResource(R.layout.spinner_currency_dropdown_item)
                    // attaching data adapter to spinner
                    val spinner = findViewById<Spinner>(R.id.spinner_price)
                    spinner.adapter = dataAdapter
                } else {
                    Log.e("Error", response.errorBody()!!.string())
                }
            }

            override fun onFailure(call: Call<ArrayList<Currency>>, t: Throwable) {

            }

        })
    }
    /**
     * Loads the country saved by CountrySaver and builds both pickers from it: the regions, with
     * the advert's own regions checked, and the currencies, with the advert's currency selected.
     * Network failure shows a toast; an error response is only logged.
     */
    private fun getCountry() {
        val client = App.getClient(this)
        client.getCountry(CountrySaver.getCountryId(context))
            .enqueue(object : Callback<Countries> {
                override fun onResponse(
                    call: Call<Countries>,
                    response: Response<Countries>
                ) {
                    if (response.isSuccessful) {
                        val country = response.body()!!

                        regions = country.regions
                        regionArray = arrayOfNulls<String>(regions.size)
                        mCheckedItems = BooleanArray(regions.size)
                        // For each country region, the inner loop stops at the first advert region
                        // with the same id and leaves true. Otherwise the slot ends false, and an
                        // advert with no regions keeps the array's default of false.
                        regions.forEachIndexed { index, item ->
                            for (advertRegion in advert.regions) {
                                if(item.id == advertRegion.id){
                                    mCheckedItems[index] = true
                                    break
                                }
                                mCheckedItems[index] = false
                            }
                            Log.e("Region", item.region_name)
                            regionArray[index] = item.region_name
                        }
                        // The summary lists checked names, each followed by two spaces, for
                        // example "North  South  ". When nothing is checked it shows the prompt
                        // text instead.
                        findViewById<TextView>(R.id.regions2).text = ""
                        mCheckedItems.forEachIndexed { index, bool ->
                            if (bool) findViewById<TextView>(R.id.regions2).append(
                                regionArray[index] + "  "
                            )
                        }
                        if (findViewById<TextView>(R.id.regions2).text.isEmpty()) {
                            findViewById<TextView>(R.id.regions2).text =
                                "Выберите область поиска"
                        }
                        currencies = country.country_currencies
                        var categories = ArrayList<String>()
                        val strings = arrayOfNulls<String>(currencies.size)

                        Log.e("Size_Regio", currencies.size.toString())

                        for (i in 0..(currencies.size - 1)) {
                            val currency = currencies.get(i)
                            strings[i] = currency.currency_name
                            Log.e("REGION", currency.currency_name)
                        }
                        // Creating adapter for spinner
                        val dataAdapter = ArrayAdapter(context, R.layout.spinner_currency_item, strings)
                        // Drop down layout style
                        dataAdapter.setDropDownViewResource(R.layout.spinner_currency_dropdown_item)
                        // attaching data adapter to spinner
                        val spinner = findViewById<Spinner>(R.id.spinner_price)
                        spinner.adapter = dataAdapter
                        // Selects the advert's own currency by name, or the first one.
                        spinner.setSelection(strings.indexOf(advert.currency).coerceAtLeast(0))
                        findViewById<TextView>(R.id.regions2).visibility = View.VISIBLE
                    } else {
                        Log.e("Error", response.errorBody()!!.string())
                    }
                }

                override fun onFailure(call: Call<Countries>, t: Throwable) {
                    context.toast(R.string.error_message_network)
                }

            })
    }

    private fun pickPhotoFromGallery() {
        val photoPickerIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(photoPickerIntent,1)
    }

    /**
     * Reserves an empty JPEG row in the shared media store and tells the camera app to write into
     * it. If no camera app can handle the intent, the row is deleted at once so no blank entry is
     * left behind.
     */
    private fun launchCamera() {
        val values = ContentValues(1)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        fileUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(packageManager) != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
            // The camera app needs read and write grants on the content Uri to store the photo
            // there.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivityForResult(intent, 2)
        } else fileUri?.let { contentResolver.delete(it, null, null) }
    }

    /**
     * Asks for the camera and both storage permissions together and opens the gallery-or-camera
     * choice only when all three are granted. When Dexter asks for a rationale, the dialog lets
     * the user continue or cancel the pending request.
     */
    fun askCameraPermission() {
        Dexter.withActivity(this)
            .withPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ).withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(multiplePermissionsReport: MultiplePermissionsReport?) {
                    if (multiplePermissionsReport!!.areAllPermissionsGranted()) {
                        showGalleyOrCameraDialog()
                    } else {
                        Toast.makeText(
                            this@RedactorAdActivity,
                            "All permissions need to be granted to take photo",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    list: MutableList<PermissionRequest?>?,
                    permissionToken: PermissionToken?
                ) {
                    AlertDialog.Builder(this@RedactorAdActivity)
                        .setTitle("Permissions Error!")
                        .setMessage("Please allow permissions to take photo with camera")
                        .setNegativeButton(android.R.string.cancel, { dialog, _ ->
                            dialog.dismiss()
                            permissionToken?.cancelPermissionRequest()
                        })
                        .setPositiveButton(android.R.string.ok,
                            { dialog, _ ->
                                dialog.dismiss()
                                permissionToken?.continuePermissionRequest()
                            }
                        )
                        .setOnDismissListener({ permissionToken?.cancelPermissionRequest() })
                        .show()
                }

            }).check()
    }

    /**
     * Choice used when adding pictures: the gallery option opens the multi-image selector, so
     * several files can be added in one step.
     */
    private fun showGalleyOrCameraDialog() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        dialogBuilder.setTitle("Выберите")
        dialogBuilder.setPositiveButton("Галерея") { dialog, whichButton -> pickPhotoFromGalleryMultiple() }
        dialogBuilder.setNegativeButton("Камера") { dialog, whichButton -> launchCamera() }
        val b = dialogBuilder.create()
        b.show()
    }

    /**
     * Choice used for an existing picture: the gallery option opens a single pick (request 1),
     * because only one slot is being replaced. The neutral button leads to deletion.
     */
    private fun showGalleyOrCameraOrDeleteDialog() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        dialogBuilder.setTitle("Выберите")
        dialogBuilder.setPositiveButton("Галерея") { dialog, whichButton -> pickPhotoFromGallery() }
        dialogBuilder.setNegativeButton("Камера") { dialog, whichButton -> launchCamera() }
        dialogBuilder.setNeutralButton("Удалить") { dialog, whichButton -> showDeleteDialog() }
        val b = dialogBuilder.create()
        b.show()
    }

    private fun showDeleteDialog() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        dialogBuilder.setTitle("Хотите удалить?")
        // Deletes by position: the server call and the local removal both use
        // currentChangeImagePosition.
        dialogBuilder.setPositiveButton("Да") { dialog, whichButton -> deleteImage(currentChangeImagePosition) }
        dialogBuilder.setNegativeButton("Нет") { dialog, whichButton -> dialog.dismiss() }
        val b = dialogBuilder.create()
        b.show()
    }

    /**
     * Loads every region with none checked and shows the region field, without using the advert's
     * regions. It keeps regions, regionArray and mCheckedItems the same length, as getCountry
     * does.
     */
    private fun setRegions() {
        App.getClient(context).getRegions().enqueue(object :
            Callback<ArrayList<Regions>> {
            override fun onFailure(call: Call<ArrayList<Regions>>, t: Throwable) {

            }

            override fun onResponse(call: Call<ArrayList<Regions>>, response: Response<ArrayList<Regions>>) {
                regions = response.body()!!
                regionArray = arrayOfNulls<String>(regions.size)
                mCheckedItems = BooleanArray(regions.size)
                regions.forEachIndexed { index, item ->
                    mCheckedItems[index] = false
                    Log.e("Region", item.region_name)
                    regionArray[index] = item.region_name
                }
                findViewById<TextView>(R.id.regions2).visibility = View.VISIBLE
            }
        })
    }

    /**
     * Dispatches on request code: 2 is the camera, 1 is the single gallery pick and REQUEST_CODE
     * is the multi-selector. Each picture is compressed on the calling thread and then uploaded by
     * putImage. Any other code goes to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            // When replacing, the old picture is deleted on the server through the String overload
            // only. Its slot in images is kept so putImage can overwrite it at the same index.
            if (!isAddImage)
                deleteImage(images[currentChangeImagePosition])
            val uri = compressImage(fileUri!!)
            hideProgress()
            putImage(File(uri.path))
        } else if (requestCode == 2) {
            // The camera was cancelled: the empty media store row is removed.
            fileUri?.let { contentResolver.delete(it, null, null) }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (!isAddImage)
                deleteImage(images[currentChangeImagePosition])
            // A gallery pick reuses fileUri to hold the chosen image's Uri before compression.
            fileUri = data?.data
            val uri = compressImage(fileUri!!)
            hideProgress()
            putImage(File(uri.path))
        }
        else if (requestCode == REQUEST_CODE){
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Every selected path is uploaded separately with isAddImage still true, so each
                // upload is appended in the order its response arrives.
                mResults = data.getStringArrayListExtra("selector_results")
                    mResults.forEach {
                        val fileUri = Uri.fromFile(File(it))
                        val uri = compressImage(fileUri)
                        hideProgress()
                        putImage(File(uri.path))
                    }
                mResults = ArrayList()
            }

        }else
            super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Deletes on the server and removes the local entry straight away without waiting for the
     * response. Because of the Int parameter, calls with a position land here, while calls with a
     * URL string go to the overload below.
     */
    fun deleteImage(position: Int){
        deleteImage(images[position])
        images.removeAt(position)
        adapter.updateData(images)
    }

    /**
     * Asks the server to remove one image URL from the advert with the intent id. The outcome is
     * only logged, so the local list is not changed by this call.
     */
    fun deleteImage(url: String) {
        App.getClient(this)
            .deleteImage(intent.getIntExtra("id",0), url).enqueue(object : Callback<Any> {
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    Log.e("Err", t.toString())
                }
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    if (response.isSuccessful) {
                        Log.e("Delete", "Delete")
                    } else {
                        Log.e("Error", response.errorBody()!!.string())
                    }
                }

            })
    }

    /**
     * Uploads one JPEG as the multipart part "image" for the advert with the intent id. The
     * returned URL is appended when adding, or written into images[currentChangeImagePosition]
     * when replacing, and the grid is then refreshed.
     */
    private fun putImage(file: File){
        val requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file)
        val body = MultipartBody.Part.createFormData("image", file.name, requestBody)
        showProgress()
        var upload:Call<ImageUrl>? = null
        val client = App.getClient(this)
        val id = intent.getIntExtra("id",0)
        upload = client.putImage(id,body)
        upload!!.enqueue(object : Callback<ImageUrl> {
            override fun onFailure(call: Call<ImageUrl>, t: Throwable) {
                    hideProgress()
                    Log.e("ddd",

                        t.toString())
            }

            override fun onResponse(call: Call<ImageUrl>, response: Response<ImageUrl>) {
                    hideProgress()
                    if (response.isSuccessful) {
                        if (isAddImage){
                            imagePosition++
                            images.add(response.body()!!.image)
                        }else{
                            images[currentChangeImagePosition] = response.body()!!.image
                        }

                        adapter.updateData(images)

                    } else {
                        Log.e("Error", response.errorBody()!!.string())
                    }
            }

        })
    }

    /**
     * Opens a region checklist that can only be closed with "Готово". Each tap writes straight
     * into mCheckedItems, so the choice is kept even before confirming. Confirming rebuilds the
     * summary text the same way getCountry does. It reads regionArray, which is assigned only
     * after getCountry or setRegions succeeds.
     */
    fun allert() {
        Log.e("Size", "${mCheckedItems.size.toString()} ${regionArray.size}")
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Выберите области")
            .setCancelable(false)
            .setMultiChoiceItems(
                regionArray, mCheckedItems
            ) { dialog, which, isChecked -> // Update the current focused item's checked status
                mCheckedItems[which] = isChecked
            }
            .setPositiveButton("Готово")
            { dialog, which ->
                findViewById<TextView>(R.id.regions2).text = ""
                mCheckedItems.forEachIndexed { index, bool ->
                    if (bool)
                        findViewById<TextView>(R.id.regions2).append(
                            regionArray[index] + "  "
                        )
                }
                if (findViewById<TextView>(R.id.regions2).text.isEmpty()) {
                    findViewById<TextView>(R.id.regions2).text = "Выберите область поиска"
                }
            }
            .create()
            .show()
    }

    /**
     * Adapter callback for tapping an existing picture: it switches to replace mode and remembers
     * which slot to change before showing the options.
     */
    override fun redactor(position: Int) {
        isAddImage = false
        currentChangeImagePosition = position
        showGalleyOrCameraOrDeleteDialog()
    }

    /**
     * Adapter callback for the add slot: it switches to add mode and goes through the permission
     * check before any picker opens.
     */
    override fun newImage(position: Int) {
        isAddImage = true
        imagePosition = position
        askCameraPermission()
    }

    private fun setupRV(){
        // The activity is passed both as context and as the ImageListener that receives redactor
        // and newImage taps.
        adapter = ImageRVAdapter(this, this)
        findViewById<RecyclerView>(R.id.rv).layoutManager = GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
    }

    /**
     * Compresses the file whose path FileUtils derives from the Uri into a new JPEG at quality 80,
     * bounded by 1080 by 1920, and returns a file Uri for the result, which callers turn back into
     * a File for upload.
     */
    private fun compressImage(uri:Uri):Uri{
        return Uri.fromFile(Compressor(this)
            .setMaxWidth(1080)
            .setMaxHeight(1920)
            .setCompressFormat(Bitmap.CompressFormat.JPEG)
            .setQuality(80).compressToFile(FileUtils.getNormalizedImagePath(this, uri)))
    }
}
