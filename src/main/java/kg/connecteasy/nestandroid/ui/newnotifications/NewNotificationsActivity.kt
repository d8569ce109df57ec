/*
 * Shows new notifications page by page and tells the caller on exit whether any were loaded.
 * onCreate requests page 1 and then builds the list, and the scroll listener asks for further
 * pages through getNotifications. Each successful response passes its results to the
 * NotificationAdapter through swapData and sets isNotificationViewed. onBackPressed reads that
 * flag to choose between returning RESULT_OK with a reset extra and the default back behaviour.
 */
package kg.connecteasy.nestandroid.ui.newnotifications

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.notifModel.Notification
import kg.connecteasy.nestandroid.ui.notificationsubscibe.NotifCategory1Activity
import kg.connecteasy.nestandroid.utils.EndlessRecyclerOnScrollListener
import kg.connecteasy.nestandroid.visible
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewNotificationsActivity : AppCompatActivity() {

    lateinit var adapter: NotificationAdapter
    lateinit var scrollListener: EndlessRecyclerOnScrollListener
    /**
     * Becomes true after the first successful page, whether or not that page held any items.
     */
    private var isNotificationViewed: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_notifications)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp)
        supportActionBar?.title = "Новые уведомления"
        // This is called before setupRV assigns adapter. That works because Retrofit on Android
        // delivers the callback on the main thread, which can only happen after this onCreate has
        // returned.
        getNotifications(1)
        setupRV()
    }

    private fun setupRV() {
        adapter = NotificationAdapter(this@NewNotificationsActivity)

        val manager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv)
            .addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        findViewById<RecyclerView>(R.id.rv).layoutManager = manager
        findViewById<RecyclerView>(R.id.rv).adapter = adapter

        // The listener passes its own page counter to getNotifications, so the paging state lives
        // in EndlessRecyclerOnScrollListener, not in this activity.
        scrollListener = object : EndlessRecyclerOnScrollListener(manager) {
            override fun onLoadMore(currentPage: Int) {
                getNotifications(currentPage)
            }
        }

        findViewById<RecyclerView>(R.id.rv).addOnScrollListener(scrollListener)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {

            // The close icon goes through onBackPressed so that it returns the same result as the
            // back key.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            // After starting the settings screen, this case falls through to the superclass
            // result.
            R.id.action_notification_setting -> {
                startActivity(Intent(this, NotifCategory1Activity::class.java))
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.notification_settings_menu, menu)
        return true
    }

    fun getNotifications(currentPage: Int) {
        App.getClient(this).getNotification(currentPage).enqueue(object : Callback<Notification> {
            override fun onFailure(call: Call<Notification>, t: Throwable) {
                Log.e(TAG, t.message)
                Log.e(TAG, t.localizedMessage)
                t.printStackTrace()
            }

            override fun onResponse(call: Call<Notification>, response: Response<Notification>) {
                if (response.isSuccessful) {
                    isNotificationViewed = true
                    val result = response.body()!!
                    // A null or empty first page reveals no_items. Nothing here hides it again.
                    if(result.results != null) {
                        if(result.results!!.isEmpty() && currentPage == 1) {
                            findViewById<TextView>(R.id.no_items).visible()
                        }
                        adapter.swapData(result.results!!)
                    }else if (currentPage == 1) {
                        findViewById<TextView>(R.id.no_items).visible()
                    }
                    Log.e(TAG + "GOOD", result.toString())
                } else {
                    Log.e(TAG + "dssd", response.errorBody()!!.string())
                }
            }
        })
    }

    override fun onBackPressed() {
        // One successful response is enough to set this, so even a screen that loaded only an
        // empty page sends reset back.
        if (isNotificationViewed) {
            val resultIntent = Intent()
            resultIntent.putExtra("reset", "reset")
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        } else
            super.onBackPressed()
    }

}
/**
 * Uses the simple class name, NewNotificationsActivity, as the log tag, and the log calls append
 * suffixes such as GOOD.
 */
private val TAG = NewNotificationsActivity::class.java.simpleName
