/*
 * Shows the signed-in user's adverts in a two-column grid, loaded page by page through
 * getMyAdverts. onCreateView builds the adapter and the endless-scroll listener, and onResume must
 * come after it because both are lateinit. Each resume fetches page 1, which replaces the
 * adapter's list and resets the scroll listener. Each response stores its next value in page, and
 * scrolling then fetches that page and appends its adverts. A null next stops further loading.
 */
package kg.connecteasy.nestandroid.ui.main.my_ads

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
import java.util.ArrayList
import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.Advert
import kg.connecteasy.nestandroid.model.MyAddPagination
import kg.connecteasy.nestandroid.toast
import kg.connecteasy.nestandroid.utils.EndlessRecyclerGridOnScrollListener
import kg.connecteasy.nestandroid.visible
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private val TAG = MyAdsFragment::class.java.simpleName

/**
 * A simple [Fragment] subclass.
 *
 */
class MyAdsFragment : Fragment() {

    /**
     * Created in onCreateView with an empty list; onResponse replaces or extends its data.
     */
    private lateinit var adapter: MyAdsRVAdapter
    private lateinit var scrollListener: EndlessRecyclerGridOnScrollListener

    /**
     * Value sent to getMyAdverts. It is "1" on every resume and then the response's next field;
     * null after the last page.
     */
    var page: String? = "1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_my_ads, container, false)

        val rv = view.findViewById<RecyclerView>(R.id.my_ads_RV)

        val layoutManager = GridLayoutManager(context, 2)
        rv.layoutManager = layoutManager
        adapter = MyAdsRVAdapter(context!!, ArrayList<Advert>())

        rv.adapter = adapter
        // Wraps the grid's layout manager so onLoadMore runs as the user scrolls toward the end of
        // the grid.
        scrollListener = object : EndlessRecyclerGridOnScrollListener(layoutManager) {
            override fun onLoadMore(currentPage: Int) {
                // Page 1 is asked for by onResume alone; scrolling asks for the later pages.
                if (page != null && page != "1") getMyAdvert()
            }
        }
        rv.addOnScrollListener(scrollListener)

        return view
    }

    private fun generateFakeValues(): List<String> {
        val result = mutableListOf<String>()
        for (i in 0..10) {
            result += i.toString()
        }
        return result
    }

    override fun onResume() {
        // Requests page 1 again on every resume; it replaces the list, later pages come on scrolling.
        page = "1"
        getMyAdvert()
        super.onResume()
    }

    /**
     * page!! needs page to be non-null, which both callers ensure: onResume sets it to "1", and
     * onLoadMore checks it first. context!! needs the fragment to be attached when the call is
     * made.
     */
    private fun getMyAdvert() {
        App.getClient(context!!)
                .getMyAdverts(page!!)
                .enqueue(object : Callback<MyAddPagination> {
                    // An IOException shows the network message. Any other throwable, such as a
                    // body that could not be converted, shows the model-conversion message.
                    // context?.let skips the toast if the fragment has been detached.
                    override fun onFailure(call: Call<MyAddPagination>, t: Throwable) {
                        if (t is IOException) {
                            context?.let { it.toast(R.string.error_message_network) }
                        } else
                            context?.let { it.toast(R.string.error_message_model_conversion) }
                    }

                    // A non-successful status only logs the error body; the list and page are left
                    // unchanged.
                    override fun onResponse(call: Call<MyAddPagination>, response: Response<MyAddPagination>) {
                        if (response.isSuccessful) {
                            Log.e(TAG, response.body().toString())
                            response.body()?.let {
                                if (!it.adverts.isNullOrEmpty()) {
                                    // Page 1 hands the adapter a fresh mutable copy, so later
                                    // pages can be appended to it. For example, page "1" with 10
                                    // adverts shows 10 rows, and the next page with 10 more makes
                                    // 20.
                                    if (page == "1") {
                                        adapter.newData(it.adverts.toMutableList())
                                        // Resets the scroll listener together with the list so its
                                        // load-more state starts again from the refreshed first
                                        // page.
                                        scrollListener.reset()
                                    } else
                                        adapter.swapData(it.adverts)
                                } else {
                                    // A null or empty advert list shows the no_result view
                                    // instead of rows.
                                    adapter.newData(ArrayList())
                                    val noResult = view?.findViewById<RelativeLayout>(R.id.no_result)
                                    noResult?.visible()
                                }
                                // Stored even when the list is empty, so a null next also stops
                                // scrolling from asking for more.
                                page = it.next
                            }
                        } else Log.e(TAG, response.errorBody()!!.string())
                    }
                })
    }
}
