/*
 * Shows builder discounts in a two-column grid that loads page by page. Each request uses the
 * category id in SalesShared.builder, which SalesFragment fills before the pager exists, together
 * with the current page token. A response with items hands them to SalesRVAdapter and stores the
 * next token. The endless scroll listener calls getDiscounts again near the end of the list until
 * the server returns no next value.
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
import kg.connecteasy.nestandroid.visible
import kg.connecteasy.nestandroid.ui.main.sales.SalesRVAdapter
import kg.connecteasy.nestandroid.ui.main.sales.SalesShared
import kg.connecteasy.nestandroid.utils.EndlessRecyclerGridOnScrollListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BuilderFragment : Fragment() {

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: SalesRVAdapter
    /**
     * Page token sent with each request; it starts at "1" and afterwards holds the server's next
     * value exactly as given.
     */
    var page: String = "1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_builder, container, false)

        val recyclerView = view.findViewById<RecyclerView>(R.id.sales_builder_RV)
        val layoutManager = GridLayoutManager(context, 2)
        recyclerView.layoutManager = layoutManager
        // Reset because the pager can keep this fragment while destroying its view, and a
        // recreated view must load from the first page again.
        page = "1"
        adapter = SalesRVAdapter(context!!)
        recyclerView.adapter = adapter

        recyclerView.addOnScrollListener(object :
            EndlessRecyclerGridOnScrollListener(layoutManager) {
            // The listener's currentPage is ignored; the request uses the token stored from the
            // last response.
            override fun onLoadMore(currentPage: Int) {
                getDiscounts()
            }
        })
        getDiscounts()
        return view
    }

    private fun getDiscounts() {
        App.getClient(this.context!!).getDiscount(SalesShared.builder, page)
            .enqueue(object : Callback<DiscountPagination> {
                // Same split as in SalesFragment: an IOException gets the network message and
                // anything else gets the conversion message. The page token is left unchanged.
                override fun onFailure(call: Call<DiscountPagination>, t: Throwable) {
                    if (t is IOException)
                        context?.toast(R.string.error_message_network)
                    else
                        context?.toast(R.string.error_message_model_conversion)
                }

                override fun onResponse(
                    call: Call<DiscountPagination>,
                    response: Response<DiscountPagination>
                ) {
                    if (response.isSuccessful) {
                        val products = response.body()
                        if (products != null) {
                            // An empty list on a later page changes nothing visible; only an empty
                            // first page reveals the no-result layout.
                            if (products.discounts != null && products.discounts!!.size > 0) {
                                adapter.swapData(products.discounts!!)
                                Log.e("Items", products.toString())
                            } else if (page == "1"){
                                val noResult = view?.findViewById<RelativeLayout>(R.id.no_result)
                                noResult?.visible()
                            }

                            // page changes only when next is non-null; after the last page the list
                            // stops asking for more.
                            products.next?.let { page = it } ?: view?.findViewById<RecyclerView>(R.id.sales_builder_RV)?.clearOnScrollListeners()
                        }
                    } else {
                        // An unsuccessful response is only logged, and the page token stays as it
                        // was.
                        Log.e("Error Build", response.errorBody()!!.string())
                    }
                }
            })
    }

}
