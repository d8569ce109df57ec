/*
 * The screen loads the child categories of one parent category, whose id comes from the launching
 * intent, and lets the user choose which of them to get notifications for. onCreate builds the
 * list and starts the item request. The current subscriptions are fetched only after the items
 * arrive, so the adapter can mark entries it already holds. A header checkbox asks the adapter to
 * select every item. The submit button turns the adapter's checked items into ids and posts them
 * to the server, then shows a toast with the result.
 */
package kg.connecteasy.nestandroid.ui.notificationsubscibe

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.Category2Level
import kg.connecteasy.nestandroid.model.SubscribingCategories
import kg.connecteasy.nestandroid.model.SubscribingCategoriesId
import kg.connecteasy.nestandroid.toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private val TAG = NotifCategory2Activity::class.java.simpleName

class NotifCategory2Activity : AppCompatActivity(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {
    /**
     * Parent category id from the intent extra "id". It is used both to load the items and as the
     * target of the update on submit.
     */
    private var categoryId = 0

    private lateinit var adapter: Notif3LvlAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notif_category2)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }

        supportActionBar?.apply {
            title = "Включить уведомления"
        }

        findViewById<Button>(R.id.submit).setOnClickListener(this)

        findViewById<CheckBox>(R.id.checkbox)
            .setOnCheckedChangeListener(this)

        categoryId = intent.getIntExtra("id", -1)
        // -1 is the default when the extra is absent, and that case closes the screen.
        if (categoryId == -1) finish()

        setupRV()

        getData(categoryId)
    }

    private fun setupRV() {
        findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager(this@NotifCategory2Activity)
            setHasFixedSize(true)
        }.also {
            // The lateinit adapter is set here, before getData runs, because both network
            // callbacks write into it.
            adapter = Notif3LvlAdapter(this)
            it.adapter = adapter
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Loads the items for the given id into the adapter and then chains the subscription lookup. A
     * non-successful response is dropped without any message.
     */
    private fun getData(id: Int) {
        App.getClient(this)
            .getCategory3Level(id)
            .enqueue(object : Callback<Category2Level> {
                override fun onResponse(
                    call: Call<Category2Level>,
                    response: Response<Category2Level>
                ) {
                    if (!response.isSuccessful) return
                    adapter.swapData(response.body()!!.categories3Level)

                    // Runs only after swapData, so the subscribed ids are applied to items that
                    // already exist.
                    getSubscibingCategories(id)
                }

                override fun onFailure(call: Call<Category2Level>, t: Throwable) {
                    Log.e("ERROR", t.message)
                }

            })
    }

    override fun onClick(v: View?) {
        // A null view returns before any id is matched.
        when (v?.id ?: return) {
            R.id.submit -> prepareDataAndUpdate()
        }
    }

    /**
     * Public, so code outside this class can clear the header checkbox. Because onCheckedChanged
     * ignores false, clearing it leaves the current item selection unchanged.
     */
    fun uncheckSelectedAll() {
        findViewById<CheckBox>(R.id.checkbox).apply {
            isChecked = false
        }
        Log.e(TAG, "unselect")
    }

    private fun getSubscibingCategories(id: Int) {
        App.getClient(this)
            .getSubscribingCategories(id)
            .enqueue(object : Callback<SubscribingCategories> {
                override fun onResponse(
                    call: Call<SubscribingCategories>,
                    response: Response<SubscribingCategories>
                ) {
                    if (response.isSuccessful)
                        response.body()?.let {
                            // A null or empty list leaves the adapter untouched, so nothing is
                            // marked as subscribed.
                            if (it.list != null && it.list.isNotEmpty())
                                adapter.setListOfSubscribedCategory(it.list)
                        }
                }

                override fun onFailure(call: Call<SubscribingCategories>, t: Throwable) {

                }
            })
    }

    /**
     * Only checking the box has an effect. Unchecking it does not deselect the items.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            adapter.selectAll()
        }
    }

    /**
     * Maps each checked item to its id, for example checked items with ids 4 and 9 give [4, 9].
     * The ids are posted under categoryId, and an empty checked list posts an empty id list.
     */
    private fun prepareDataAndUpdate() {
        val categories = adapter.checkedList
        val listIds = arrayListOf<Int>()
        for (category in categories) {
            listIds.add(category.id)
        }

        Log.e(TAG, categories.toString())
        Log.e(TAG, listIds.toString())

        updateSubscribingCategories(
            categoryId,
            SubscribingCategoriesId(listIds)
        )
    }

    private fun updateSubscribingCategories(id: Int, listOfCategoryId: SubscribingCategoriesId) {
        App.getClient(this)
            .updateSubscribingCategories(id, listOfCategoryId)
            .enqueue(object : Callback<Any> {
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    Log.e("ERRRDDD", t.toString())
                }

                // On failure, the error body is searched for one fixed message that gets its own
                // toast. Any other error, or a missing body, shows the generic failure toast. A
                // successful response shows the success toast, while network failures are only
                // logged.
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    if (!response.isSuccessful) {
                        val err = response.errorBody()?.string()
                        Log.e("ERRRDDD", err)
                        if (err != null) {
                            if (err.contains("Учетные данные не были предоставлены")) {
                                toast("Зарегистрируйтесь для того чтобы получать уведомления")
                            } else {
                                toast("Не удалось обновить")
                            }
                        } else {
                            toast("Не удалось обновить")
                        }
                        return
                    }

                    toast("Подписки на категории успешно обновлены")
                }
            })
    }
}
