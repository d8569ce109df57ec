/*
 * Pages through discount listings from the API client, one request per page, and feeds each
 * non-empty page to a two-column grid adapter. onCreateView builds the grid, resets the page
 * counter and issues the first request; the scroll listener issues every later one. The mutable
 * page field links the two: each successful response overwrites it with the server's next value,
 * and when there is none the listener is removed so loading stops. Failures appear as toasts,
 * while unsuccessful HTTP responses only reach the log.
 */
package kg.connecteasy.nestandroid.ui.main.sales.tab

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import java.io.IOException
import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.DiscountPagination
import kg.connecteasy.nestandroid.toast
import kg.connecteasy.nestandroid.ui.main.sales.SalesRVAdapter
import kg.connecteasy.nestandroid.ui.main.sales.SalesShared
import kg.connecteasy.nestandroid.utils.EndlessRecyclerGridOnScrollListener
import kg.connecteasy.nestandroid.visible
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shows the house discounts in a grid, loading further pages while scrolling.
 */
class HouseFragment : Fragment() {

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: SalesRVAdapter
    var page = "1"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_builder, container, false)
        val recyclerView: RecyclerView = view.findViewById(R.id.sales_builder_RV)
        val layoutManager = GridLayoutManager(context, 2)
        recyclerView.layoutManager = layoutManager
        // The fragment object can outlive its view, so page may still hold a later value;
        // resetting it makes a recreated grid start from the first page.
        page = "1"
        adapter = SalesRVAdapter(context!!)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : EndlessRecyclerGridOnScrollListener(layoutManager) {
            // currentPage is ignored; the page field alone decides what is fetched.
            override fun onLoadMore(currentPage: Int) {
                getDiscounts()
            }
        })
        getDiscounts()
        return view
    }


    /**
     * Must run while the fragment is attached, because context is asserted non-null; the callback
     * runs later, after onCreateView has returned.
     */
    private fun getDiscounts() {
        App.getClient(context!!).getDiscount(SalesShared.house, page).enqueue(object : Callback<DiscountPagination> {
            override fun onFailure(call: Call<DiscountPagination>, t: Throwable) {
                // Retrofit reports network and I/O problems as IOException; anything else is shown
                // as a failure to convert the response.
                if (t is IOException) {
                    context?.toast(msgIdRes = R.string.error_message_network)
                } else {
                    context?.toast(msgIdRes = R.string.error_message_model_conversion)
                }
            }

            override fun onResponse(
                call: Call<DiscountPagination>,
                response: Response<DiscountPagination>
            ) {
                if (response.isSuccessful) {
                    val products = response.body()
                    if (products != null) {
                        if (products.discounts != null && products.discounts.size > 0) {

                            adapter.swapData(products.discounts)
                            Log.e("Items", products.toString())

                        } else if (page == "1") {
                            val rl: RelativeLayout? = view?.findViewById(R.id.no_result)
                            rl?.visible()

                        }
                        // For example, a next of "2" makes the next scroll load request page "2".
                        // A null next marks the last page, and the listener is dropped through the
                        // fragment's current view.
                        if (products.next != null) {
                            page = products.next!!
                        } else view?.findViewById<RecyclerView>(R.id.sales_builder_RV)?.clearOnScrollListeners()
                    }
                } else {
                    Log.e("Error Build", response.errorBody()!!.string())
                }

            }
        })
    }

}
