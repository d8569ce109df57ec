/*
 * Composes and posts an ad: the user attaches up to nine photos, picks regions and a currency,
 * fills in title, description, price and contact numbers, and everything goes out as one multipart
 * request. Photos come from the camera, a single gallery pick or a multi-image selector. Each
 * result is compressed to a JPEG file, and its path is kept in images, the list the grid adapter
 * shows and uploadPhoto later reads. isAddImage and currentChangeImagePosition, set by the adapter
 * callbacks newImage and redactor, decide whether a returned photo is appended or replaces one
 * slot. getCountry, started from onCreate, fills regions, regionArray, mCheckedItems and
 * currencies, and postData reads them by index, so all four must keep the server's order.
 */
package kg.connecteasy.nestandroid.ui.add_advert

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.annotation.NonNull
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast

import com.facebook.drawee.backends.pipeline.Fresco
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.zfdang.multiple_images_selector.ImagesSelectorActivity

import id.zelory.compressor.Compressor

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Date

import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.ProgressBarActivity
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.Countries
import kg.connecteasy.nestandroid.model.Currency
import kg.connecteasy.nestandroid.model.Regions
import kg.connecteasy.nestandroid.retrofit.CountrySaver
import kg.connecteasy.nestandroid.retrofit.UserToken
import kg.connecteasy.nestandroid.utils.FileUtils
import kg.connecteasy.nestandroid.toast
import kg.connecteasy.nestandroid.validate

import kotlinx.android.synthetic.main.activity_add_ad.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Log tag used by the error branch of the upload response.
 */
val TAG = AddAdActivity::class.java.simpleName

/**
 * Hosts the ad form and receives the photo grid's ImageListener callbacks, so the adapter is given
 * this instance as its listener.
 */
class AddAdActivity : ProgressBarActivity(), ImageListener {


    /**
     * Wires the buttons and starts loading the country data; context is assigned before getCountry
     * because that call and its callbacks use context.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_ad)
        // The camera may still be writing to fileUri when this screen is recreated.
        fileUri = savedInstanceState?.getParcelable("fileUri")
        regions = ArrayList()
        context = this

        // Closing with this button reports RESULT_OK to the caller, while home_btn finishes
        // without setting a result.
        close_btn.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
        setupRV()

        home_btn.setOnClickListener {
            finish()
        }
        getCountry()

        // The region dialog reads regionArray, which getCountry fills only after its response
        // arrives.
        regions2.setOnClickListener {
            allert()
        }
        add_btn.setOnClickListener {
            postData()
        }

    }

    /**
     * Keeps the pending camera Uri across recreation so onActivityResult can still compress the
     * photo the camera wrote there.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("fileUri", fileUri)
    }

    //переменные
    lateinit var adapter: ImageRVAdapter

    /**
     * Paths returned by the multi-image selector; it is passed back as the preselected list and
     * emptied after each result is handled.
     */
    private var mResults = java.util.ArrayList<String>()
    /**
     * Paths of the compressed photos in grid order; each entry becomes one "images" multipart part
     * on upload.
     */
    var images = java.util.ArrayList<String>()
    /**
     * True appends the next photo to images, false overwrites the slot at
     * currentChangeImagePosition.
     */
    var isAddImage = true
    var currentChangeImagePosition = 0
    /**
     * Either the media store row the camera writes into, or the Uri of the image picked from the
     * gallery.
     */
    var fileUri: Uri? = null
    /**
     * Request code of the multi-image selector; the single gallery pick uses 1 and the camera uses
     * 2.
     */
    private val REQUEST_CODE = 123
    /**
     * Set by newImage to the slot position the adapter reported.
     */
    var imagePosition = 1
    lateinit var fileName: String


    //установка адаптера rv
    private fun setupRV() {
        // The activity is passed both as context and as the ImageListener.
        adapter = ImageRVAdapter(this, this)
        // Five columns, scrolling vertically.
        rv.layoutManager = GridLayoutManager(this, 5, LinearLayoutManager.VERTICAL, false)
        rv.adapter = adapter
    }

    //запрос разрешений на камеру
    private fun askCameraPermission() {

        // Camera and storage access are requested together; the source dialog opens only when all
        // three are granted, otherwise a toast is shown.
        Dexter.withActivity(this)
            .withPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {

                    if (report.areAllPermissionsGranted()) {
                        showGalleyOrCameraDialog()

                    } else {
                        Toast.makeText(
                            this@AddAdActivity,
                            "All permissions need to be granted to take photo",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>,
                    token: PermissionToken
                ) {

                    // OK resumes the system request; Cancel, or dismissing the dialog in any way,
                    // cancels it.
                    AlertDialog.Builder(this@AddAdActivity)
                        .setTitle("Permissions Error!")
                        .setMessage("Please allow permissions to take photo with camera")
                        .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                            dialog.dismiss()
                            token.cancelPermissionRequest()
                        }
                        .setPositiveButton(android.R.string.ok) { dialog, _ ->
                            dialog.dismiss()
                            token.continuePermissionRequest()
                        }
                        .setOnDismissListener { token.cancelPermissionRequest() }
                        .show()

                }
            }).check()
    }

//выбор камеры или галереи

    private fun showGalleyOrCameraDialog() {
        // Shown for a new slot: Gallery opens the multi-image selector, Camera opens the camera.
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        builder.setTitle("Выберите")

        builder.setPositiveButton("Галерея") { dialog, which -> pickPhotoFromGalleryMultiple() }
        builder.setNegativeButton("Камера") { dialog, which -> launchCamera() }

        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Shown when an existing photo is tapped: the gallery here picks a single image because it
     * replaces one slot, and a third button offers deletion.
     */
    private fun showGalleyOrCameraOrDeleteDialog() {
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        builder.setTitle("Выберите")

        builder.setPositiveButton("Галерея") { dialog, which -> pickPhotoFromGallery() }
        builder.setNegativeButton("Камера") { dialog, which -> launchCamera() }
        builder.setNeutralButton("Удалить") { dialog, which -> showDeleteDialog() }

        val dialog = builder.create()
        dialog.show()
    }


    /**
     * Asks for confirmation before deleteImage removes the photo at currentChangeImagePosition.
     */
    private fun showDeleteDialog() {
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        builder.setTitle("Хотите удалить?")


        builder.setPositiveButton("Да") { dialog, which -> deleteImage() }
        builder.setNegativeButton("Нет") { dialog, which -> dialog.dismiss() }

        val dialog = builder.create()
        dialog.show()
    }

//переход в галерею

    private fun pickPhotoFromGallery() {
        // The result arrives in onActivityResult with request code 1, carrying the picked image's
        // content Uri.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, 1)
    }

//переход в галерею для множественного выбора
    private fun pickPhotoFromGalleryMultiple() {
        Fresco.initialize(applicationContext)
        val intent = Intent(this, ImagesSelectorActivity::class.java)
        // Nine photos at most in total: with three already added, the selector allows six more.
        intent.putExtra(com.zfdang.multiple_images_selector.SelectorSettings.SELECTOR_MAX_IMAGE_NUMBER, 9 - images.size)
        intent.putExtra(com.zfdang.multiple_images_selector.SelectorSettings.SELECTOR_MIN_IMAGE_SIZE, 10)
        intent.putExtra(com.zfdang.multiple_images_selector.SelectorSettings.SELECTOR_SHOW_CAMERA, false)
        // mResults is emptied after each handled result, so normally nothing is preselected here.
        intent.putStringArrayListExtra(com.zfdang.multiple_images_selector.SelectorSettings.SELECTOR_INITIAL_SELECTED_LIST, mResults)
        startActivityForResult(intent, REQUEST_CODE)
    }

//камера

    private fun launchCamera() {
        // An empty JPEG row is created in the shared image collection first, and its Uri is handed
        // to the camera as the output target.
        val contentValues = ContentValues(1)
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")

        fileUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // If no app handles ACTION_IMAGE_CAPTURE, nothing starts, no result ever arrives and the
        // empty row is removed again.
        if (intent.resolveActivity(packageManager) != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
            // The grant flags pass read and write access on fileUri to the camera app that handles
            // the intent.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivityForResult(intent, 2)
        } else fileUri?.let { contentResolver.delete(it, null, null) }
    }

//Camera

    private fun takePhotoFromCamera() {
        // Writes the photo to a file from FileUtils instead of the media store; the nanoTime
        // string names the file.
        fileName = System.nanoTime().toString()
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val uri = FileUtils.getCaptureImageOutputUri(this, fileName)
        if (uri != null) {
            val out = File(uri.path)
            if (Build.VERSION.SDK_INT >= 24) {
                intent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, "kg.connecteasy.nestandroid.provider", out)
                )
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            startActivityForResult(intent, 2)
        }
    }

    /**
     * Every accepted photo is compressed and handed to setImage, which uses isAddImage to append
     * or replace.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {

            // The camera wrote the full photo to fileUri, so the returned data intent is not read.
            val croppedImage = compressImage(fileUri!!)


            setImage(croppedImage)

        } else if (requestCode == 2) {
            // The camera was cancelled: the empty media store row is removed.
            fileUri?.let { contentResolver.delete(it, null, null) }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // fileUri is overwritten with the gallery pick; a cancelled pick falls through to
            // super and changes nothing.
            fileUri = data?.data
            val croppedImage = compressImage(fileUri!!)

            setImage(croppedImage)
        } else if (requestCode == REQUEST_CODE) {
            run {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val images = data.getStringArrayListExtra(com.zfdang.multiple_images_selector.SelectorSettings.SELECTOR_RESULTS)


                    // The selector returns plain file paths, so each is wrapped as a file Uri
                    // before compression and appended in the order returned.
                    mResults = images


                    for (path in mResults) {
                        val croppedImage = Uri.fromFile(File(path))


                        setImage(compressImage(croppedImage))
                    }
                    // Reset so the next selector launch starts with no preselection and photos
                    // already added are not offered again as selected.
                    mResults = java.util.ArrayList()
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }


    /**
     * Builds a unique output path under nest/cropImage on external storage, named by the current
     * time in milliseconds, and creates the folder when it is missing.
     */
    private fun getDestinationUri(): Uri? {
        val file = File(
            "${Environment.getExternalStorageDirectory().absolutePath}/nest/cropImage",
            ""
        )

        if (!file.exists()) {
            file.mkdirs()
        }
        return Uri.fromFile(File("${file.absolutePath}/${Date().time}.jpg"))
    }

    lateinit var regions: ArrayList<Regions>
    lateinit var currencies: ArrayList<Currency>
    lateinit var context: Context

    /**
     * Loads the currencies on their own and fills the price spinner, as getCountry does from the
     * country response.
     */
    private fun setCurrency() {
        App.getClient(this).getCurrency().enqueue(object : Callback<ArrayList<Currency>> {
            override fun onFailure(call: Call<ArrayList<Currency>>, t: Throwable) {
                if (t is IOException) {
                    context.toast(R.string.error_message_network)
                } else {
                    context.toast(R.string.error_message_model_conversion)
                }
            }

            override fun onResponse(
                call: Call<ArrayList<Currency>>,
                response: Response<ArrayList<Currency>>
            ) {
                if (response.isSuccessful) {
                    currencies = response.body() as ArrayList<Currency>

                    // Names are filled by index so that spinner position n matches currencies[n].
                    val currencyNames = Array<String?>(currencies.size) { null }

                    Log.e("Size_Regio", currencies.size.toString())
                    currencies.forEachIndexed { index, currency ->
                        currencyNames[index] = currency.currency_name
                        Log.e("REGION", currency.currency_name)
                    }

                    val spinnerArrayAdapter = ArrayAdapter<String>(
                        context,
                        R.layout.spinner_currency_item,
                        currencyNames
                    )

                    spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_currency_dropdown_item)

                    spinner_price.adapter = spinnerArrayAdapter
                } else {
                    Log.e("Error", response.errorBody()!!.string())
                }
            }

        })
    }

    /**
     * Loads the regions on their own and resets every region to unchecked, as getCountry does from
     * the country response.
     */
    private fun setRegions() {
        App.getClient(this).getRegions().enqueue(object : Callback<ArrayList<Regions>> {
            override fun onResponse(
                call: Call<ArrayList<Regions>>,
                response: Response<ArrayList<Regions>>
            ) {
                regions = response.body()!!
                regionArray = Array(regions.size) { "" }
                mCheckedItems = BooleanArray(regions.size)
                mCheckedItems.forEachIndexed { index, boolean: Boolean ->
                    mCheckedItems[index] = false
                    Log.e("Region", regions[index].region_name)
                    regionArray[index] = regions[index].region_name
                }
                regions2.visibility = View.VISIBLE
            }

            override fun onFailure(call: Call<ArrayList<Regions>>, t: Throwable) {

            }

        })

    }

    /**
     * Loads the saved country, whose response carries both its regions and its currencies; network
     * failures (IOException) and other failures show different toasts.
     */
    private fun getCountry() {


        App.getClient(this)
            .getCountry(CountrySaver.getCountryId(context))
            .enqueue(object : Callback<Countries> {
                override fun onFailure(call: Call<Countries>, t: Throwable) {
                    if (t is IOException) {
                        context.toast(R.string.error_message_network)
                    } else {
                        context.toast(R.string.error_message_model_conversion)
                    }
                }

                override fun onResponse(call: Call<Countries>, response: Response<Countries>) {
                    if (response.isSuccessful) {
                        run {
                            val countries = response.body()!!
                            regions = countries.regions!!
                            // regionArray and mCheckedItems are sized to regions so that index i
                            // means the same region in the dialog, in the checked flags and in the
                            // ids sent by postData.
                            regionArray = Array(regions.size) { "" }
                            mCheckedItems = BooleanArray(regions.size)

                            mCheckedItems.forEachIndexed { index, _boolean: Boolean ->
                                mCheckedItems[index] = false
                                Log.e("Region", regions[index].region_name)
                                regionArray[index] = regions[index].region_name
                            }

                            // The currency names are built in list order, so the spinner position
                            // selected later picks the matching currency id in postData.
                            currencies = countries.country_currencies!!

                            val spinnerArray = ArrayList<String>()
                            val currencyNames = Array<String?>(currencies.size) { null }


                            Log.e("Size_Regio", currencies.size.toString())
                            currencies.forEachIndexed { index, currency ->
                                currencyNames[index] = currencies[index].currency_name
                                Log.e("REGION", currencies[index].currency_name)
                            }


                            val spinnerArrayAdapter = ArrayAdapter<String>(
                                context,
                                R.layout.spinner_currency_item,
                                currencyNames
                            )


                            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_currency_dropdown_item)

                            spinner_price.adapter = spinnerArrayAdapter
                            // The region field is shown only once the lists exist, since its
                            // dialog needs regionArray.
                            regions2.visibility = View.VISIBLE
                        }
                    } else {
                        Log.e("Error", response.errorBody()!!.string())
                    }

                }

            })

    }

    //установка изображения
    private fun setImage(resultUri: Uri) {
        // Only the path string is kept; uploadPhoto later opens it as a File, so it must name the
        // compressed file on disk.
        Log.e("Path", resultUri.path)
        val path: String = resultUri.path.replace("%20", "/")

        // Example: with three photos and a tap on slot 1, redactor sets isAddImage to false and
        // the position to 1, so the new path replaces images[1] and the list stays at three.
        if (isAddImage) {
            images.add(path)
        } else {
            images[currentChangeImagePosition] = path
        }

        adapter.updateData(images)
    }

    //удаление изображения
    fun deleteImage() {
        // currentChangeImagePosition comes from the last redactor call; the adapter then redraws
        // the shortened list.
        images.removeAt(currentChangeImagePosition)
        adapter.updateData(images)
    }

    lateinit var regionArray: Array<String>

    /**
     * Starts empty, so until the country data loads, postData finds no region and stops with a
     * toast.
     */
    var mCheckedItems = BooleanArray(0)

    /**
     * The dialog edits mCheckedItems in place and cannot be dismissed from outside its button;
     * Готово writes the chosen names into regions2.
     */
    fun allert() {
        Log.e("Size", "${mCheckedItems.size} ${regionArray.size}")
        val builder =
            AlertDialog.Builder(context).setTitle("Выберите области")
                .setCancelable(false)
                .setMultiChoiceItems(regionArray, mCheckedItems, { dialog, position, isChecked ->
                    mCheckedItems[position] = isChecked

                })
                .setPositiveButton("Готово") { dialog, which ->

                    regions2.text = ""
                    // Example: with regions A, B and C, and A and C checked, the field reads "A  C
                    // "; if nothing is checked, the placeholder text is restored.
                    mCheckedItems.forEachIndexed { index, b ->
                        if (b) {
                            regions2.append("${regionArray[index]}  ")
                        }
                    }
                    if (regions2.text.isEmpty()) {
                        regions2.text = "Выберите область"
                    }
                }
                .create()
        builder.show()
    }

    //запрос на сервера
    private fun postData() {
        // isValidate fails when the title or description is empty, and no request is sent then.
        if (isValidate()) {
            showProgress()
            Log.e("Category_id", intent.getIntExtra("id", 1).toString())

            var regionIds = ""
            // Example: checked regions with ids 5 and 8 give "5,8,", and the trailing comma is cut
            // below, leaving "5,8".
            mCheckedItems.forEachIndexed { index, b ->
                if (b) {
                    regionIds += regions[index].id.toString() + ","
                }
            }

            // With no region checked, the progress shown above is hidden again before returning.
            if (regionIds.isEmpty()) {
                hideProgress()
                toast("Выберите область")
                return
            }

            regionIds = regionIds.substring(0, regionIds.length - 1)

            // The category id comes from the launching intent's "id" extra and defaults to 1 when
            // absent.
            val category_id: RequestBody =
                RequestBody.create(MediaType.parse("text/plain"), intent.getIntExtra("id", 1).toString())
            val currency: RequestBody =
                RequestBody.create(MediaType.parse("text/plain"), currencies[spinner_price.selectedItemPosition].id.toString())
            val regionsId: RequestBody =
                RequestBody.create(MediaType.parse("text/plain"), regionIds)
            val title = RequestBody.create(MediaType.parse("text/plain"), title_txt.text.toString())
            val description: RequestBody =
                RequestBody.create(MediaType.parse("text/plain"), this.description.text.toString())

            val price: RequestBody

            // An empty price is sent as "-1".
            if (this.price!!.text.toString().isEmpty()) {
                price =
                    RequestBody.create(MediaType.parse("text/plain"), "-1")
            } else {
                price =
                    RequestBody.create(MediaType.parse("text/plain"), this.price!!.text.toString())
            }
            // An empty phone field falls back to the logged-in user's stored number; otherwise
            // "+", the code field and the number are joined, e.g. code 996 and 555123456 give
            // "+996555123456".
            val phone =
                if (this.phone!!.text.toString().isEmpty()) {
                    RequestBody.create(MediaType.parse("text/plain"), UserToken.getUser(this)!!.phoneNumber)
                } else {
                    RequestBody.create(MediaType.parse("text/plain"), "+" + phone_code!!.text.toString() + this.phone!!.text.toString())
                }


            val whatsapp: RequestBody
            // With the WhatsApp field empty, the user's stored WhatsApp number is sent, or their
            // phone number when that is null or empty.
            if (this.whatsapp.text.isNotEmpty()) {
                whatsapp =
                    RequestBody.create(MediaType.parse("text/plain"), "+" + whatsapp_code!!.text.toString() + this.whatsapp!!.text.toString())

            } else {
                whatsapp = RequestBody.create(MediaType.parse("text/plain"), if (UserToken.getUser(this)!!.whatsapp_phone_number.isNullOrEmpty()) UserToken.getUser(this)!!.phoneNumber else UserToken.getUser(this)!!.whatsapp_phone_number)
            }

            val owner: RequestBody =
                RequestBody.create(MediaType.parse("text/plain"), 1.toString())


            // The selected currency's id is sent as currency, and owner is always "1". The photos go
            // first, as multipart parts.
            App.getClient(this).postAd(
                uploadPhoto(images),
                category_id,
                regionsId,
                currency,
                title,
                description,
                price,
                phone,
                whatsapp,
                owner
            ).enqueue(object : Callback<ResponseBody> {
                // Success closes the screen with RESULT_OK; on an error, the matching field is
                // flagged when the error body mentions "phone_number" or "whatsapp_phone_number".
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    hideProgress()
                    if (response.isSuccessful) {
                        Log.e(
                            "Resp",
                            response.toString()
                                    + response.message()
                                    + response.code()
                        )
                        this@AddAdActivity.toast("Принято")
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        val error = response.errorBody()!!.string()
                        Log.e(TAG, error)
                        if (error.contains("phone_number")) this@AddAdActivity.phone.error = "Введен некорректный номер телефона"
                        if (error.contains("whatsapp_phone_number")) this@AddAdActivity.whatsapp.error = "Введен некорректный номер телефона"



                    }
                }

                // Failure only hides the progress and logs, leaving the form as it is for another
                // try.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    hideProgress()
                    Log.e("ERROR", t.toString())
                    Log.e("ERROR", call.toString())
                }

            })


        }
    }

    /**
     * Each non-empty path becomes one part under the field name "images", sent with the file's own
     * name and typed image/jpeg.
     */
    private fun uploadPhoto(files: ArrayList<String>): ArrayList<MultipartBody.Part> {
        val parts = ArrayList<MultipartBody.Part>()

        for (file in files) {
            if (file.isEmpty()) {
                continue
            }
            Log.e("YYY", file)
            val file = File(file)
            val reqFile = RequestBody.create(MediaType.parse("image/jpeg"), file)
            parts.add(MultipartBody.Part.createFormData("images", file.name, reqFile))
        }
        return parts
    }

    //Для проверки на корректность заполнения основных полей
    private fun isValidate() =
            description.validate({ a -> a.length > 0 }, "Поле не может быть пустым.") and
                    /**
                     * Kotlin's and does not short-circuit, so both fields are always validated and
                     * each empty one shows its own error.
                     */
                    title_txt.validate({ a -> a.length > 0 }, "Поле не может быть пустым.")


//  Интерфейс callback для получения информации о том, какой иконкой( камера или редактировать) нажали в RV
    override fun redactor(position: Int) {
        // Marks the next photo as a replacement for the tapped slot; this path opens the source
        // dialog directly.
        isAddImage = false
        currentChangeImagePosition = position
        showGalleyOrCameraOrDeleteDialog()
    }


//    Callback для того, чтобы определить, какое по счету фото мы добавляем

    override fun newImage(position: Int) {
        // The next photo is appended to images, and the reported position is stored in
        // imagePosition.
        isAddImage = true
        imagePosition = position
        askCameraPermission()

    }

    //для сжатия изображения
    @NonNull
    private fun compressImage(uri: Uri): Uri {
        // Создаём сжатое изображение
        val compressedFile = Compressor(this)
            .setMaxWidth(1080)
            .setMaxHeight(1920)
            .setCompressFormat(Bitmap.CompressFormat.JPEG)
            .setQuality(80)
            .compressToFile(FileUtils.getNormalizedImagePath(this, uri))

        // The source is scaled to fit within 1080×1920 and re-encoded as JPEG at quality 80; the
        // returned file Uri points to the compressed copy, not to the picked or captured image.
        val compressdImages = Uri.fromFile(compressedFile)

        return compressdImages
    }
}
