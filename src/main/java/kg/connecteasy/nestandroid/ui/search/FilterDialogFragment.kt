/*
 * Full-screen search filter dialog shown over ResultOfSearchActivity, whose search button gathers
 * the chosen filters into one searchActivity.getSearch call and then closes itself. While the view
 * is built it starts three network loads (banners, third-level categories, regions); their
 * callbacks fill the banner pager, the section spinner and the region list. The region choices
 * live in mCheckedItems, which the multi-choice region dialog and the search button share by index
 * with regions and regionArray. A Handler runnable moves the banner pager on every 4 seconds
 * between onResume and onPause. Closing by the toolbar or on destroy also finishes the host
 * activity when its isFirst() returns true.
 */
package kg.connecteasy.nestandroid.ui.search

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.DialogFragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import com.viewpagerindicator.CirclePageIndicator

import java.io.IOException

import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.Banner
import kg.connecteasy.nestandroid.model.Category3Level
import kg.connecteasy.nestandroid.model.Regions
import kg.connecteasy.nestandroid.noTokenNoView
import kg.connecteasy.nestandroid.toast
import kg.connecteasy.nestandroid.ui.ImageModel
import kg.connecteasy.nestandroid.ui.launch.DimensionSaver

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FilterDialogFragment : DialogFragment() {
    lateinit var spinnerSection: Spinner
    lateinit var regionsView: TextView
    lateinit var searchActivity: ResultOfSearchActivity
    lateinit var category3List:ArrayList<Category3Level>
    lateinit var spinnerRegion: Spinner
    lateinit var regions:ArrayList<Regions>
    private var progressBar:ProgressDialog? = null
    lateinit var regionArray:Array<String>
    /**
     * Stays null until regions load; index i always refers to regions[i] and regionArray[i].
     */
    var mCheckedItems: BooleanArray? = null

    private val myImageList = intArrayOf(R.drawable.ic_flame_image, R.drawable.ic_flame_image, R.drawable.ic_flame_image, R.drawable.ic_flame_image, R.drawable.ic_flame_image)
    val countryListArray = arrayOf("Выберите раздел", "Раздел1","Раздел2","Раздел3")
    val regionListArray = arrayOf("Выберите область поиска", "Бишкек","Ош","Талас","Баткен","Нарын")
    companion object {
        // Lives in the companion, so it is shared by every instance; it stays 0 until init sets it
        // from the banner count.
        private var NUM_PAGES = 0
        internal var currentPage = 0
    }

    private var mPager: ViewPager? = null

    val handler = Handler()

    /**
     * Advances one page per run; with 5 banners and currentItem 4 the next index 5 equals
     * NUM_PAGES, so it jumps back to 0 without animation. When mPager is still null it returns
     * without reposting, so the cycle only continues if the pager exists when it fires.
     */
    private val runnable = object:Runnable {
        override fun run(){
            val pager = mPager?:return
            currentPage = pager.currentItem + 1
            if (currentPage == NUM_PAGES) {
                currentPage = 0
                pager.setCurrentItem(currentPage, false)
            } else {
                pager.setCurrentItem(currentPage, true)
            }

            handler.postDelayed(this, 4000)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, before the dialog window is created, to take
        // effect.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val v = inflater.inflate(R.layout.fragment_filter_dialog, container, false)
        spinnerSection = v.findViewById<Spinner>(R.id.select_section_spinner)
        regionsView = v.findViewById(R.id.regions)
        regionsView.setOnClickListener(object:View.OnClickListener {
            override fun onClick(v: View) {
                allert()
            }

        })


        getBanners(v)

        val titleTxt = v.findViewById<EditText>(R.id.title_txt)
        val button = v.findViewById<Button>(R.id.search_button)
        // The host must be a ResultOfSearchActivity, otherwise this cast throws.
        searchActivity = activity as ResultOfSearchActivity
        // Starts empty so a search made before categories arrive sends an empty categoryId instead
        // of failing.
        category3List = ArrayList<Category3Level>()
        button.setOnClickListener(object: View.OnClickListener{

            override fun onClick(view: View) {
                // Collects ids of checked regions by position, which relies on mCheckedItems being
                // built from the same regions list.
                val regionIds = ArrayList<Int>()
                if (null != mCheckedItems) {
                    for (i in 0 until mCheckedItems!!.size) {
                        if (mCheckedItems!![i]) {
                            regionIds.add(regions[i].id)
                        }
                    }
                }

                // Spinner position 0 is the placeholder entry, so position p maps to
                // category3List[p-1]; position 2 gives category3List[1].id, while the placeholder
                // or an empty list gives "".
                val categoryId = if (spinnerSection.selectedItemPosition!=0){
                    if(category3List.size>0){
                        category3List.get(spinnerSection.selectedItemPosition-1).id.toString()
                    }else{
                        ""
                    }
                }else {
                    ""
                }
                val name = titleTxt.text.toString()
                // getView() is non-null here because the button can only be clicked while the view
                // exists; the price texts are passed on unparsed and may be empty.
                val price_min = getView()!!.findViewById<EditText>(R.id.min).text.toString()
                val price_max = getView()!!.findViewById<EditText>(R.id.max).text.toString()

                val withPicture =  getView()!!.findViewById<CheckBox>(R.id.checkbox).isChecked

                searchActivity.getSearch(name,categoryId,price_min,price_max,withPicture,regionIds)
                dismiss()
            }
        })

        getCategory3()

        setRegions()


        val sendBanner = v.findViewById<TextView>(R.id.send_banner)
        noTokenNoView(sendBanner,requireContext())
        sendBanner.setOnClickListener {
            // The send button fires the request and closes this dialog at once; the outcome is
            // shown later by the toast in sendBannerRequest's callback.
            val dialog = Dialog(requireContext(),android.R.style.Theme_NoTitleBar_Fullscreen)
            dialog.setContentView(R.layout.dialog_send_banner)
            val send_btn = dialog.findViewById<Button>(R.id.send_btn)
            send_btn.setOnClickListener(object: View.OnClickListener{
                override fun onClick(p0: View?) {
                    sendBannerRequest()
                    dialog.dismiss()
                }
            })
            dialog.show()
        }

        val toolbar = v.findViewById<Toolbar>(R.id.toolbar_search)
        toolbar.setNavigationIcon(R.drawable.ic_close_black_24dp)
        toolbar.setNavigationOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                if (searchActivity.isFirst()) {
                    searchActivity.finish()
                }
                dismiss()
            }
        })
        return v
    }


    fun sendBannerRequest(){
        // An IOException gets the network message, any other failure or non-2xx response the
        // generic error; context?. skips the toast once the fragment is detached.
        App.getClient(requireContext()).sendBannerRequest().enqueue(object:Callback<Any>{
            override fun onFailure(call: Call<Any>, t: Throwable) {
                if (t is IOException) {
                    context?.toast("Интернет не доступен")
                } else {
                    context?.toast("Произошла ошибка")
                }
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                context?.toast(if (response.isSuccessful) "Ваша заявка принята" else "Произошла ошибка")
            }

        })
    }



    /**
     * Builds one ImageModel per entry of myImageList, five entries with the same drawable.
     */
    private fun populateList(): ArrayList<ImageModel> {

        val list = ArrayList<ImageModel>()

        for (i in 0..myImageList.size - 1) {
            val imageModel = ImageModel()
            imageModel.setImage_drawables(myImageList[i])

            list.add(imageModel)

        }

        return list
    }
    /**
     * Sets up the banner pager: its height is a third of the saved width (1080 px wide gives 360
     * px high) and the indicator radius is 5 scaled by screen density (density 3 gives 15 px).
     */
    private fun init(v:View,result:ArrayList<Banner>) {

        val slidingBannerAdapter = SlidingBannerAdapter(requireContext(), result)
        mPager = v.findViewById(R.id.pager_banner)

        val layoutParams= RelativeLayout.LayoutParams(DimensionSaver.getWidth(requireContext()), DimensionSaver.getWidth(requireContext())/3)
        mPager!!.layoutParams = layoutParams


        mPager!!.adapter = slidingBannerAdapter


        // Keeps currentPage in step with manual swipes; the runnable itself reads
        // pager.currentItem.
        val bannerPageChangeListener = object: ViewPager.OnPageChangeListener {

            override fun onPageSelected(position: Int) {
                currentPage = position
            }

            override fun onPageScrolled(pos: Int, arg1: Float, arg2: Int) {

            }

            override fun onPageScrollStateChanged(pos: Int) {

            }
        }

        mPager!!.addOnPageChangeListener(bannerPageChangeListener)

        val indicator = v.findViewById<CirclePageIndicator>(R.id.indicator_banner)

        indicator.setViewPager(mPager)

        val density = resources.displayMetrics.density

        //Set circle indicator radius
        indicator.setRadius(5 * density)

        // The runnable wraps to page 0 when it reaches this count.
        NUM_PAGES = result.size


        // Pager listener over indicator

        indicator.setOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(
                p0: Int,
                p1: Float,
                p2: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                currentPage = position
            }

        })

    }

    /**
     * On success the title array is one longer than the list, with the placeholder at 0 so spinner
     * positions line up with category3List shifted by one; 3 categories give 4 entries.
     */
    private fun getCategory3() {

        App.getClient(requireContext()).getCategory3LevelFullForSearch()
            .enqueue(object : Callback<ArrayList<Category3Level>> {

                override fun onResponse(call: Call<ArrayList<Category3Level>>, response: Response<ArrayList<Category3Level>>) {
                    if(response.isSuccessful) {
                        // category3List is replaced before the context check below, so the search
                        // button uses the new list even if the adapter is never set.
                        category3List = response.body()!!
                        val categories3 = Array<String?>(category3List.size+1,{null})
                        categories3[0] = "Выберите раздел"
                        for(i in 1..category3List.size){
                            categories3[i] = category3List[i-1].title
                        }


                        // If the fragment is already detached there is no context, and onResponse
                        // returns without touching the spinner.
                        val categories3Adapter = ArrayAdapter<String?>(context ?: return, R.layout.spinner_section_item, categories3)

                        categories3Adapter.setDropDownViewResource(R.layout.spinner_section_dropdown_item)
                        spinnerSection.adapter = categories3Adapter
                    }else{
                        // Non-2xx responses are only logged; the spinner keeps whatever adapter it
                        // had.
                        Log.e("Error",response.errorBody()!!.string())

                    }
                }

                override fun onFailure(call: Call<ArrayList<Category3Level>>, t: Throwable) {
                    Log.e("ERROR", t.message)
                }

            })
    }

    /**
     * A null body returns early, leaving regionsView hidden and mCheckedItems null; any failure
     * shows the network message regardless of its cause.
     */
    private fun setRegions(){
        App.getClient(requireContext()).getRegions().enqueue(object: Callback<ArrayList<Regions>> {
        override fun onResponse(call: Call<ArrayList<Regions>>, response: Response<ArrayList<Regions>>) {
        regions = response.body() ?: return
            regionArray = Array(regions.size,{""})
// A new BooleanArray starts all false. regionsView is shown only after this point, so allert() can
// only be reached once regionArray and mCheckedItems exist.
mCheckedItems = BooleanArray(regions.size)
        for(i in 0 until regions.size){
            mCheckedItems!![i] = false

            regionArray[i] =  regions[i].region_name
        }
               regionsView.visibility = View.VISIBLE

    }

    override fun onFailure(call: Call<ArrayList<Regions>>, t: Throwable) {
        context?.toast("Интернет не доступен")
    }

})
    }


    /**
     * showProgress and hideProgress work as a pair; hideProgress does nothing when no dialog is
     * held and always clears the reference.
     */
    fun showProgress(){
        progressBar = ProgressDialog(context)
        progressBar!!.show()
    }
    fun hideProgress(){
        if(progressBar != null){
            if(progressBar!!.isShowing){
                progressBar!!.dismiss()
            }
        }
        progressBar = null
    }

    /**
     * Passing mCheckedItems to the builder shows earlier choices already ticked, and the listener
     * writes each toggle straight back into it. Since the dialog is not cancelable, "Готово" is
     * its only exit.
     */
    fun allert() {
        val alertDialogBuilder = AlertDialog.Builder(requireContext())
            .setTitle("Выберите области")
            .setCancelable(false)

        val alert = alertDialogBuilder.setMultiChoiceItems(regionArray, mCheckedItems) { dialog, which, isChoose ->
            mCheckedItems!![which] = isChoose
        }
            .setPositiveButton("Готово") { dialog, which ->
                regionsView.setText("")
                // Rebuilds the label from checked regions, each followed by two spaces: Бишкек and
                // Ош give "Бишкек  Ош  "; with nothing checked the placeholder text is restored
                // below.
                for (i in mCheckedItems!!.indices) if (mCheckedItems!![i]) regionsView.append(regionArray[i] + "  ")
                if (regionsView.text.isEmpty()) regionsView.setText("Выберите область поиска")
            }.create()
        alert.show()

    }

    private fun getBanners(v:View){

        // Requests banners with category -1; only a successful, non-empty response builds the
        // pager, and failures are ignored.
        App.getClient(requireContext()).getBannersByCategory(-1)
            .enqueue(object : Callback<ArrayList<Banner>> {

                override fun onResponse(call: Call<ArrayList<Banner>>, response: Response<ArrayList<Banner>>) {
                    // A dialog already closed (a search sent before the banners came) has no context left.
                    if(response.isSuccessful && isAdded){
                        if(!response.body().isNullOrEmpty()){
                            init(v,response.body()!!)

                            for(banner in response.body()!!){
                                Log.e("image",banner.image)
                            }
                        }

                    }
                }

                override fun onFailure(call: Call<ArrayList<Banner>>, t: Throwable) {

                }

            })
    }


    override fun onResume() {
        super.onResume()
        // Starts the slide loop 4 s after the dialog becomes visible; onPause removes it so it
        // does not run while hidden.
        handler.postDelayed(runnable, 4000)
    }
    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(runnable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Finishes the host here as well, so leaving by any path ends the activity when isFirst()
        // holds.
        if (searchActivity.isFirst())
            searchActivity.finish()
    }

}
