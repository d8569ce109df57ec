/*
 * Shows the first-level categories in a list, loading them when the view is created and again on
 * each pull-to-refresh. The refresh spinner starts on for the first load and is stopped by
 * whichever callback arrives; after a manual refresh a timer also stops it. Failures appear as a
 * toast when the adapter already holds categories, or in infoTextView when it is empty, so earlier
 * results stay on screen.
 */
package kg.connecteasy.nestandroid.ui.main.maincategory

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.io.IOException

import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.Category1Level
import kg.connecteasy.nestandroid.gone
import kg.connecteasy.nestandroid.toast
import kg.connecteasy.nestandroid.visible
import kg.connecteasy.nestandroid.ui.main.MainActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainCategoryFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    private lateinit var rv: RecyclerView
    private lateinit var adapter: MainCategoryRVAdapter

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var infoTextView: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_main_category, container, false)

        rv = v.findViewById(R.id.rv)
        swipeRefreshLayout = v.findViewById(R.id.swipeRefresh)
        // Turned on here so the first load shows progress; both callbacks of getCategories turn it
        // off.
        swipeRefreshLayout.isRefreshing = true
        swipeRefreshLayout.setOnRefreshListener(this)
        infoTextView = v.findViewById(R.id.info_text)
        setupRV()
        getCategories()
        return v
    }

    /**
     * The adapter receives the host cast to MainActivity, so this fragment works only inside that
     * activity; any other host throws ClassCastException.
     */
    private fun setupRV() {
        // Create RV adapter
        adapter = MainCategoryRVAdapter(activity as MainActivity)

        // Use LayoutManager to arrange items inside RV
        val lm = LinearLayoutManager(context)
        rv.layoutManager = lm

        // Finally, set Adapter to RV
        rv.adapter = adapter
    }

    override fun onRefresh() {
        getCategories()
        // Stops the spinner after 3000 ms even if no response has arrived; the callbacks stop it
        // sooner when they finish first.
        Handler().postDelayed({ swipeRefreshLayout.isRefreshing = false }, 3000)
    }

    private fun getCategories() {
        // context!! throws if the fragment is no longer attached when a load starts.
        App.getClient(context!!).getCategory1Level().enqueue(object : Callback<List<Category1Level>> {
            override fun onFailure(call: Call<List<Category1Level>>, t: Throwable) {
                swipeRefreshLayout.isRefreshing = false
                when (t) {
                    is IOException -> { // Means this is network error
                        if (adapter.itemCount > 0) { // Means there are already categories cached in adapter
                            context?.let { it.toast(R.string.error_message_network) }
                        } else { // Means there are no categories cached
                            context?.let { infoTextView.text = it.getString(R.string.error_message_network) }
                            infoTextView.visible()
                        }
                    }
                    else -> { // Means this is some other error, so toast unspecified error
                        context?.let { it.toast(R.string.error_message_model_conversion) }
                    }
                }

            }

            override fun onResponse(call: Call<List<Category1Level>>, response: Response<List<Category1Level>>) {
                swipeRefreshLayout.isRefreshing = false
                // An unsuccessful response leaves the list and the info text as they were; only
                // the spinner is stopped.
                if (response.isSuccessful) {
                    val categoryList: List<Category1Level>? = response.body()
                    // A null body and an empty list are treated alike: the info text appears, and
                    // orEmpty below passes an empty list so the adapter is cleared.
                    if (categoryList.isNullOrEmpty()) {
                        infoTextView.text = "Пусто"
                        infoTextView.visible()
                    } else {
                        infoTextView.gone()
                    }
                    adapter.setDataList(categoryList.orEmpty())
                }
            }
        })
    }
}
