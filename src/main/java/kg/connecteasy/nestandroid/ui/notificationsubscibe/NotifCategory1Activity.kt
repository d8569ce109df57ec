/*
 * Opens a screen listing second-level categories for notification setup: onCreate builds the list
 * and then requests the categories from the server. The activity serves as the adapter's
 * StartActivityListener, so a tapped category is opened through start. setupRV must run before
 * getData, because the response callback uses the lateinit adapter.
 */
package kg.connecteasy.nestandroid.ui.notificationsubscibe

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.MenuItem

import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.Category2Level
import kg.connecteasy.nestandroid.ui.add_advert.StartActivityListener

import kotlinx.android.synthetic.main.activity_notif_category1.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotifCategory1Activity : AppCompatActivity(), StartActivityListener {

    override fun start(intent: Intent?) {
        // A null intent is ignored.
        intent?.let { startActivity(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notif_category1)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Включить уведомления")
        setupRV()
        getData()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item == null) super.onOptionsItemSelected(item)
        else {
            when (item.itemId) {
                // The action-bar up arrow behaves like back, and true marks the item as handled.
                android.R.id.home -> {
                    onBackPressed()
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }
        }
    }

    lateinit var adapter: NotifAdapter

    private fun setupRV() {
        rv.layoutManager = LinearLayoutManager(this)
        rv.setHasFixedSize(true)
        adapter = NotifAdapter(this@NotifCategory1Activity, this@NotifCategory1Activity)
        rv.adapter = adapter
    }

    private fun getData() {
        // The call runs asynchronously, and Retrofit on Android delivers the callbacks on the main
        // thread, so the adapter can be updated there.
        App.getClient(this).getCategory2Level()
                .enqueue(object : Callback<ArrayList<Category2Level>> {
                    override fun onResponse(call: Call<ArrayList<Category2Level>>, response: Response<ArrayList<Category2Level>>) {
                        // Retrofit gives a null body for unsuccessful responses, in which case the
                        // list stays empty.
                        if (response.body() != null)
                            adapter.updateData(response.body()!!)
                    }

                    override fun onFailure(call: Call<ArrayList<Category2Level>>, t: Throwable) {
                        // Failures are only logged, and the list stays empty.
                        Log.e("ERROR", t.message)
                    }
                })
    }
}
