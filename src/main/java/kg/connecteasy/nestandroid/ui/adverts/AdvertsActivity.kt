/*
 * Shows the adverts of one category in a two-column grid and loads more pages as the user scrolls.
 * The category id comes from the "Category_id" extra. `page` holds the page value to request next.
 * Each successful answer is appended through `AdvertAdapter.swapData` and replaces `page` with the
 * server's `next` value. When there is no next page, the scroll listener is removed, so no more
 * requests are made.
 */
package kg.connecteasy.nestandroid.ui.adverts

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.MenuItem

import java.io.IOException

import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.AdvertList
import kg.connecteasy.nestandroid.toast
import kg.connecteasy.nestandroid.utils.EndlessRecyclerGridOnScrollListener

import kotlinx.android.synthetic.main.activity_advert.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal val TAG = AdvertsActivity::class.java.simpleName

class AdvertsActivity : AppCompatActivity() {

    private lateinit var adapter: AdvertAdapter
    /**
     * Starts as "1"; later values come straight from the server's `next` field and are sent back
     * unchanged.
     */
    var page = "1"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_advert)
        // -1 means the extra is missing. In that case no first request is made, and the list stays
        // empty.
        var id = intent.getIntExtra("Category_id", -1)
        setupRV()
        if (id != -1) getAdverts(id)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun setupRV() {
        adapter = AdvertAdapter(this)
        val layoutManager = GridLayoutManager(this,2,GridLayoutManager.VERTICAL,false)
        rv.layoutManager = layoutManager
        rv.adapter = adapter
        val onScrollListener = object : EndlessRecyclerGridOnScrollListener(layoutManager) {
            // `currentPage` is not used; the `page` field alone decides which page is fetched.
            override fun onLoadMore(currentPage: Int) {
                getAdverts(intent.getIntExtra("Category_id", -1))
            }
        }
        rv.addOnScrollListener(onScrollListener)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item == null) return super.onOptionsItemSelected(item)
        // The up arrow closes the screen and the event counts as handled; other items go to the
        // default handling.
        if (item.itemId == android.R.id.home) finish()
        else return super.onOptionsItemSelected(item)
        return true
    }

    private fun getAdverts(id: Int) {
        App.getClient(this).getAdverts(id, page).enqueue(object : Callback<AdvertList> {
            override fun onFailure(call: Call<AdvertList>, t: Throwable) {
                // Network I/O failures and unreadable answers each show their toast.
                if (t is IOException) {
                    this@AdvertsActivity.toast("Ошибка подключения к исключению")
                } else this@AdvertsActivity.toast(R.string.error_message_model_conversion)
            }

            override fun onResponse(call: Call<AdvertList>, response: Response<AdvertList>) {
                // An unsuccessful HTTP answer is dropped without a message, and `page` is left
                // unchanged.
                if (!response.isSuccessful) return
                val advertlist = response.body()
                // Logs the whole parsed answer at error level under `TAG`.
                Log.e(TAG,advertlist.toString())
                if (advertlist != null) {
                    adapter.swapData(advertlist.adverts.adverts)
                    // When `next` is null, page keeps its current value and the list stops asking for more.
                    if (advertlist.adverts.next!=null){
                        page = advertlist.adverts.next
                    } else rv.clearOnScrollListeners()
                }
            }
        })
    }
}
