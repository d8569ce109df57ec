/*
 * Shows search results in a two-column grid and loads them page by page through the client from
 * App.getClient. getSearch stores the filter values it is given, requests page "1" and hands the
 * results to the adapter through newData. Scrolling near the end then calls getNextSearch, which
 * sends the same filters with the saved page value and passes results to swapData. Both requests
 * share the filter fields and page, so getNextSearch can only run after getSearch has filled them.
 */
package kg.connecteasy.nestandroid.ui.search

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.RelativeLayout
import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.ProgressBarActivity
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.gone
import kg.connecteasy.nestandroid.model.Search
import kg.connecteasy.nestandroid.model.SearchPagination
import kg.connecteasy.nestandroid.utils.EndlessRecyclerGridOnScrollListener
import kg.connecteasy.nestandroid.visible
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResultOfSearchActivity : ProgressBarActivity() {

    lateinit var adapter: SearchRvAdapter
    lateinit var recycleView: RecyclerView
    lateinit var scrollListener: EndlessRecyclerGridOnScrollListener
    /**
     * Holds the "next" value from the latest response that had results; null when there is no
     * further page.
     */
    var page: String? = null
    lateinit var searchList: ArrayList<Search>
    /**
     * Starts true and is set to false by getSearch; while it is true, onBackPressed finishes the
     * activity instead of calling super.
     */
    private var isFirst: Boolean = true

    /**
     * These lateinit filter fields are set only in getSearch, so reading them earlier, for example
     * in getNextSearch, throws UninitializedPropertyAccessException.
     */
    lateinit var title: String
    lateinit var category_id: String
    lateinit var min_price: String
    lateinit var max_price: String
    var is_discount: Boolean = false
    lateinit var regionIds: ArrayList<Int>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(kg.connecteasy.nestandroid.R.layout.activity_result_of_search)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "Результат поиска"
        recycleView = findViewById(R.id.result_of_search_RV)
        val layoutManager = GridLayoutManager(this, 2)

        recycleView.layoutManager = layoutManager
        adapter = SearchRvAdapter(this)
        recycleView.adapter = adapter

        // The listener's current_page argument is ignored; paging relies on the page string
        // instead, so nothing loads once page is null.
        scrollListener = object : EndlessRecyclerGridOnScrollListener(layoutManager) {
            override fun onLoadMore(current_page: Int) {
                Log.e("EDN", "$page")
                if (page != null) getNextSearch()
            }
        }
        recycleView.addOnScrollListener(scrollListener)

        // The filter dialog opens at start, and the grid stays empty until getSearch is called.
        val ft = supportFragmentManager.beginTransaction()
        FilterDialogFragment().show(ft, FilterDialogFragment::class.java.simpleName)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == kg.connecteasy.nestandroid.R.id.action_search) {
            val ft = supportFragmentManager.beginTransaction()
            FilterDialogFragment().show(ft, FilterDialogFragment::class.java.simpleName)
            return true
        } else if (item.itemId == android.R.id.home) {
            onBackPressed()
        }

        // Every item, known or not, returns true, so super.onOptionsItemSelected is never reached.
        return true
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(kg.connecteasy.nestandroid.R.menu.search_menu, menu)
        return true
    }

    fun getSearch(title: String, category_id: String, min_price: String, max_price: String, is_discount: Boolean, regionIds: ArrayList<Int>) {
        showProgress()

        // Saving filters
        this.title = title
        this.category_id = category_id
        this.min_price = min_price
        this.max_price = max_price
        this.is_discount = is_discount
        this.regionIds = regionIds
        // From now on, back goes through super.onBackPressed rather than finish.
        isFirst = false


        // The first request always asks for page "1", whatever page held before.
        App.getClient(this)
            .getSearch(title, regionIds, category_id, min_price, max_price, is_discount, "1")
            .enqueue(object : Callback<SearchPagination> {
                override fun onResponse(call: Call<SearchPagination>, response: Response<SearchPagination>) {
                    if (response.isSuccessful) {
                        Log.e("Size", response.toString())
                        // A successful response with a null body throws here.
                        val searchPage = response.body()!!
                        // An empty or null list clears the grid, shows the no_result view, and
                        // sets page to null so scrolling loads nothing more.
                        if (searchPage.searchs.isNullOrEmpty()) {
                            adapter.newData(ArrayList())
                            page = null
                            findViewById<RelativeLayout>(kg.connecteasy.nestandroid.R.id.no_result).visible()
                        } else {
                            adapter.newData(searchPage.searchs)
                            scrollListener.reset()
                            findViewById<RelativeLayout>(kg.connecteasy.nestandroid.R.id.no_result).gone()
                            // For example, if next is null on the last page, later scrolls stop
                            // requesting.
                            page = searchPage.next
                        }
                    } else {
                        // Unsuccessful responses leave the list and page unchanged; only the
                        // progress indicator is hidden.
                        Log.e("Suka", "suka")
                    }

                    hideProgress()
                }

                override fun onFailure(call: Call<SearchPagination>, t: Throwable) {
                    Log.e("ERROR", t.message)
                    hideProgress()
                }
            })

    }

    fun isFirst(): Boolean = isFirst

    fun setFirst(isFirst: Boolean) {
        this.isFirst = isFirst
    }

    /**
     * Requires page to be non-null because of page!!, which onLoadMore checks before calling. No
     * showProgress is called here, but hideProgress runs on every outcome.
     */
    fun getNextSearch() {
        val client = App.getClient(this)
        client
            .getSearch(title, regionIds, category_id, min_price, max_price, is_discount, page!!)
            .enqueue(object : Callback<SearchPagination> {
                override fun onResponse(call: Call<SearchPagination>, response: Response<SearchPagination>) {
                    if (response.isSuccessful) {
                        Log.e("Size", response.toString())

                        val searchPage = response.body()!!

                        // If this page is empty, page keeps its previous value and the list is not
                        // touched.
                        if (!(searchPage.searchs.isNullOrEmpty())) {
                            // Later pages go through swapData, while the first page uses newData.
                            adapter.swapData(searchPage.searchs)
                            page = searchPage.next
                        }
                    } else {
                        Log.e("Suka", "suka")
                    }

                    hideProgress()
                }

                override fun onFailure(call: Call<SearchPagination>, t: Throwable) {
                    Log.e("ERROR", t.message)
                    hideProgress()
                }
            })
    }

    /**
     * Before any search, back closes the activity outright.
     */
    override fun onBackPressed() {
        Log.e("isFirst", "$isFirst" + "dsd")
        if (isFirst) {
            finish()
        } else {
            super.onBackPressed()
        }
    }
}
