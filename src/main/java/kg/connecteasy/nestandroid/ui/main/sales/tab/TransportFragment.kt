/*
 * Fetches discount listings from the API client one page at a time and fills a two-column grid
 * with them. onCreateView builds the grid, creates a fresh adapter, resets the page counter, hooks
 * a scroll listener and sends the first request. Further requests come from that listener. Each
 * successful response either moves the shared page field to the server's next value or, if none is
 * given, removes the scroll listener to end loading. Failures produce toasts, and error responses
 * are only logged.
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
 * Shows the transport discounts in a grid, loading further pages while scrolling.
 */
class TransportFragment : Fragment() {

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: SalesRVAdapter
    /**
     * The page sent with the next request; starts at "1" and then follows the server's next
     * values.
     */
    var page = "1"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(inflater: LayoutInflater,container: ViewGroup?,savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_builder, container, false)
        val recyclerView: RecyclerView = view.findViewById(R.id.sales_builder_RV)
        val layoutManager = GridLayoutManager(context, 2)
        recyclerView.layoutManager = layoutManager
        // A retained fragment may get a new view while page still points past the first page, so
        // it is set back before loading.
        page="1"
        adapter = SalesRVAdapter(context!!)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : EndlessRecyclerGridOnScrollListener(layoutManager) {
            // The currentPage argument plays no part; page decides the request.
            override fun onLoadMore(currentPage: Int){
                getDiscounts()
            }
        })
        getDiscounts()
        return view
    }


    /**
     * Requires an attached fragment, since context is asserted non-null.
     */
    private fun getDiscounts(){
        App.getClient(context!!).getDiscount(SalesShared.transport,page).enqueue(object : Callback<DiscountPagination> {
            override fun onFailure(call: Call<DiscountPagination>, t: Throwable) {
                // IOException covers connection and I/O failures; other throwables are reported as
                // conversion errors.
                if (t is IOException) {
                    context?.toast(msgIdRes = R.string.error_message_network)
                } else {
                    context?.toast(msgIdRes = R.string.error_message_model_conversion)
                }
            }

            override fun onResponse(call: Call<DiscountPagination>,response: Response<DiscountPagination>){
                if (response.isSuccessful) {
                    val products = response.body()
                    if(products != null){
                        // Non-empty pages go to the adapter. An empty response shows the no-result
                        // panel only for the first page, so later empty pages keep earlier items
                        // visible.
                        if(products.discounts!=null && products.discounts.size>0){
                            adapter.swapData(products.discounts)
                            Log.e("Items", products.toString())
                        }else if(page=="1"){
                            val rl: RelativeLayout? =view?.findViewById(R.id.no_result)
                            rl?.visible()
                        }
                        // For example, next "2" sets page to "2" for the next scroll load; a null
                        // next removes the listener through the current view, if it still exists.
                        if(products.next!=null){
                            page=products.next!!
                        }else view?.findViewById<RecyclerView>(R.id.sales_builder_RV)?.clearOnScrollListeners()
                    }
                } else {
                    // Only HTTP errors reach this branch; the error body is logged and page is
                    // left as it was.
                    Log.e("Error Build",response.errorBody()!!.string())
                }

            }
        })
    }

}
