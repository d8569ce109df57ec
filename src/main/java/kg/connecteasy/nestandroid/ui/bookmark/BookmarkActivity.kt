/*
 * Shows the user's bookmarks in a two-column grid, loading them from the server one page at a
 * time. `page` holds the page token for the next request and starts at "1". Each successful
 * response hands its bookmarks to the adapter and replaces `page` with the response's `next`
 * value. Scrolling near the end asks for more, and once `page` is null no further requests are
 * made.
 */
package kg.connecteasy.nestandroid.ui.bookmark

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.MenuItem

import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.BookmarkPagination
import kg.connecteasy.nestandroid.utils.EndlessRecyclerGridOnScrollListener

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BookmarkActivity : AppCompatActivity() {

    private lateinit var adapter: BookmarkRvAdapter
    /**
     * When a response's `next` is null this becomes null, and `onLoadMore` stops requesting.
     */
    var page: String? = "1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_advert)
        // Must run before `getBookmarks` because the response callback uses the lateinit
        // `adapter`.
        setupRV()
        getBookmarks()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun setupRV() {
        adapter = BookmarkRvAdapter(this)
        val layoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        findViewById<RecyclerView>(R.id.rv).addOnScrollListener(
                object : EndlessRecyclerGridOnScrollListener(layoutManager) {
                    // `currentPage` is ignored; the server-supplied `page` decides what loads
                    // next.
                    override fun onLoadMore(currentPage: Int) {
                        if (page != null) getBookmarks()
                    }
                })
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item == null) {
            return super.onOptionsItemSelected(item)
        }

        when (item.itemId) {
            // The up arrow in the action bar closes this screen.
            android.R.id.home -> {
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun getBookmarks() {
        // `page!!` holds because both callers reach this only with a non-null `page`: `onCreate`
        // starts from "1" and `onLoadMore` checks first.
        App.getClient(this).getBookmarks(page!!)
                .enqueue(object : Callback<BookmarkPagination> {
                    override fun onFailure(call: Call<BookmarkPagination>, t: Throwable) {
                        // Only logged; `page` stays the same, so the next load requests the same
                        // page again.
                        Log.e("Err", t.toString())
                    }

                    override fun onResponse(call: Call<BookmarkPagination>, response: Response<BookmarkPagination>) {
                        if (response.isSuccessful) {
                            val body = response.body()
                            if (body != null) {
                                adapter.swapData(body.bookmarks)

                                // This is done after the adapter is updated, so the next scroll
                                // request uses the token from this response.
                                page = body.next
                            }
                        } else {
                            Log.e("Error", response.errorBody()!!.string())
                        }
                    }
                })
    }
}
