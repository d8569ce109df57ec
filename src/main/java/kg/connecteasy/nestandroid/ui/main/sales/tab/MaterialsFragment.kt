/*
 * Loads discount listings page by page from the API client into a two-column grid adapter.
 * onCreateView sets up the grid and adapter, resets the page counter, attaches a scroll listener
 * and makes the first request. The scroll listener makes every later request. Both paths go
 * through getDiscounts, which reads the shared page field. Its callback then advances that field
 * to the server's next value, or detaches the listener when no next value arrives. Network and
 * conversion failures raise a toast, and unsuccessful HTTP responses are only logged.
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
 * Shows the material discounts in a grid, loading further pages while scrolling.
 */
class MaterialsFragment : Fragment() {

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: SalesRVAdapter
    /**
     * Holds the page argument sent with the next request; it is replaced by each response's next
     * value.
     */
    var page="1"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }


    override fun onCreateView(inflater: LayoutInflater,container: ViewGroup?,savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_builder, container, false)
        val recyclerView: RecyclerView = view.findViewById(R.id.sales_builder_RV)
        val layoutManager = GridLayoutManager(context, 2)
        recyclerView.layoutManager = layoutManager

        adapter = SalesRVAdapter(context!!)
        recyclerView.adapter = adapter

        // Loads are triggered by the listener, not by currentPage; every call fetches whatever
        // page currently holds.
        var scroll = object : EndlessRecyclerGridOnScrollListener(layoutManager) {
            override fun onLoadMore(currentPage: Int){
                getDiscounts()
            }
        }
        // The reset must come before the first getDiscounts call, since a fragment kept across
        // view recreation may still hold a later page.
        page="1"
        recyclerView.addOnScrollListener(scroll)
        getDiscounts()
        return view
    }


    /**
     * The callback arrives after onCreateView has returned, so it reaches views through the
     * fragment's view property and not through locals.
     */
    private fun getDiscounts(){
        App.getClient(context!!).getDiscount(SalesShared.material, page).enqueue(object : Callback<DiscountPagination> {
            override fun onFailure(call: Call<DiscountPagination>, t: Throwable) {
                // An IOException indicates a network or I/O problem; any other throwable gets the
                // model-conversion message.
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
                        // A list with items goes to the adapter's swapData. A null or empty list
                        // shows the no-result panel only while page is still "1".
                        if(products.discounts!=null && products.discounts.size>0){

                            adapter.swapData(products.discounts)
                            Log.e("Items", products.toString())

                        }else if(page=="1"){
                            // The fragment's view may be gone by the time the response arrives.
                            val rl: RelativeLayout? =view?.findViewById(R.id.no_result)
                            rl?.visible()

                        }
                        // With next "3", the following load asks for page "3"; without a next
                        // value, no further loads are triggered.
                        if(products.next!=null){
                            page=products.next!!
                        }else view?.findViewById<RecyclerView>(R.id.sales_builder_RV)?.clearOnScrollListeners()
                    }
                } else {
                    // A non-2xx status lands here; the error body is logged, and the grid and page
                    // stay unchanged.
                    Log.e("Error Build",response.errorBody()!!.string())
                }

            }
        })
    }

}
