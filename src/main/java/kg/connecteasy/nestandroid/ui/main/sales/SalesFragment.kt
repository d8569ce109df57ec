/*
 * Builds the sales screen as a four-tab pager whose tabs show icons from the two arrays below. On
 * view creation it first requests the top-level categories and matches their titles against fixed
 * keywords, storing the matching ids in SalesShared. Only after a successful response does init
 * attach SalesPagerAdapter and the icons, so each tab fragment is created after those ids are set.
 * After that, the tab callbacks swap icons by tab position.
 */
package kg.connecteasy.nestandroid.ui.main.sales

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.io.IOException
import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.Category1Level
import kg.connecteasy.nestandroid.toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Indexed by tab position, so the order must stay house, materials, builder, transport to match
 * SalesPagerAdapter, with one entry per page.
 */
val tabsUnselected = intArrayOf(
    R.drawable.ic_house,
    R.drawable.ic_materials,
    R.drawable.ic_builder,
    R.drawable.ic_transport
)
val tabSelected = intArrayOf(
    R.drawable.ic_house__selected,
    R.drawable.ic_materials_selected,
    R.drawable.ic_builder_selected,
    R.drawable.ic_transport__selected
)

class SalesFragment : Fragment(), TabLayout.OnTabSelectedListener {

    val TAG: String = SalesFragment::class.java.simpleName

    private lateinit var mSalesViewPager: ViewPager
    private lateinit var mTabLayout: TabLayout

    private lateinit var mSalesPageAdapter: SalesPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_sales, container, false)

        mSalesViewPager = view.findViewById(R.id.sales_view_pager)
        mTabLayout = view.findViewById(R.id.sales_tab_layout)

        // The request is asynchronous, so the view is returned with an empty pager and init runs
        // later from the callback.
        getCategories()

        return view
    }

    // Needs the adapter to report at least four pages, because every getTabAt result is forced
    // non-null. Tab 0 gets the selected icon because the pager opens on page 0, and the listener
    // is added last so it handles only later changes.
    fun init() {
        mSalesPageAdapter = SalesPagerAdapter(childFragmentManager)
        mSalesViewPager.adapter = mSalesPageAdapter
        mTabLayout.setupWithViewPager(mSalesViewPager)
        mTabLayout.getTabAt(0)!!.setIcon(tabSelected[0])
        mTabLayout.getTabAt(1)!!.setIcon(tabsUnselected[1])
        mTabLayout.getTabAt(2)!!.setIcon(tabsUnselected[2])
        mTabLayout.getTabAt(3)!!.setIcon(tabsUnselected[3])
        mTabLayout.addOnTabSelectedListener(this)
    }

    override fun onTabReselected(p0: TabLayout.Tab?) {
    }

    // The position is the array index; for example, leaving tab 2 sets tabsUnselected[2], the
    // builder icon.
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        if (tab == null) return
        val position = tab.position
        tab.setIcon(tabsUnselected[position])
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab == null) return
        val position = tab.position
        tab.setIcon(tabSelected[position])

    }

    // Titles are upper-cased before matching, so the keyword check ignores case. If several items
    // match one keyword, the last one wins, and a keyword with no match leaves its SalesShared id
    // as it was.
    private fun getCategories() {
        App.getClient(context!!).getCategory1Level().enqueue(object : Callback<List<Category1Level>> {
            override fun onResponse(
                call: Call<List<Category1Level>>,
                response: Response<List<Category1Level>>
            ) {
                if (response.isSuccessful) {
                    val items = response.body()

                    if (items != null) {
                        for (item in items) {
                            if (item.title!!.toUpperCase().contains("НЕДВИЖИМОСТЬ")) {
                                SalesShared.house = item.id
                            }

                            if (item.title!!.toUpperCase().contains("СТРОИТЕЛЬНЫЕ РАБОТЫ")) {
                                SalesShared.builder = item.id
                            }

                            if (item.title!!.toUpperCase().contains("СТРОИТЕЛЬНЫЕ МАТЕРИАЛЫ")) {
                                SalesShared.material = item.id
                            }

                            if (item.title!!.toUpperCase().contains("СПЕЦТЕХНИКИ")) {
                                SalesShared.transport = item.id
                            }
                        }
                    }

                    // The pager is built even when the body is null, with the shared ids
                    // unchanged; not once the view is gone.
                    view?.let { init() }
                }
            }

            // An IOException gets the network message and any other throwable gets the conversion
            // message; neither path calls init.
            override fun onFailure(call: Call<List<Category1Level>>, t: Throwable) {
                if (t is IOException)
                    context?.toast(R.string.error_message_network)
                else
                    context?.toast(R.string.error_message_model_conversion)
            }

        })
    }

}
