/*
 * Shows the third-level categories under the category whose id arrives in the "id" extra, and
 * passes the user's pick on through start with request code 1. A RESULT_OK coming back from that
 * screen is set as this activity's own result before it finishes, so the OK travels up to whoever
 * opened it. The two header buttons differ only in the result they leave behind.
 */
package kg.connecteasy.nestandroid.ui.add_advert

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.widget.ImageView
import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.Category2Level
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddSubCategoryActivity : Activity(), StartActivityListener {

    internal lateinit var recyclerView: RecyclerView
    lateinit var adapter: SubCategoryRVAdapter
    var categoryId = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_sub_category)
        recyclerView = findViewById(R.id.rv)
        findViewById<ImageView>(R.id.back_btn)
            .setOnClickListener {
                // Leaving with RESULT_OK also closes a caller that finishes on it, as
                // AddCategoryActivity does.
                setResult(RESULT_OK)
                finish()
            }
        findViewById<ImageView>(R.id.home_btn)!!.setOnClickListener {
            // No result is set here, so the caller gets RESULT_CANCELED and stays open.
            finish()
        }
        // -1 marks a missing extra; finish only schedules the close, so the rest of onCreate still
        // runs.
        categoryId = intent.getIntExtra("id", -1)
        if (categoryId == -1) finish()

        setupRv()

        App.getClient(this).getCategory3Level(categoryId)
            .enqueue(object : Callback<Category2Level> {
                override fun onFailure(call: Call<Category2Level>, t: Throwable) {
                    Log.e("ERROR", t.message)
                }

                override fun onResponse(
                    call: Call<Category2Level>,
                    response: Response<Category2Level>
                ) {
                    // categories3Level is the list shown; an error answer has no body and shows none.
                    response.body()?.let { adapter.updateData(it.categories3Level) }
                }

            })

    }

    private fun setupRv() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setHasFixedSize(true)
        adapter = SubCategoryRVAdapter(this, this)
        recyclerView.adapter = adapter
    }

    override fun start(intent: Intent?) {
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK)
            finish()
        }
    }
}
