/*
 * Lists second-level categories fetched from the server and lets the user pick one while adding an
 * advert. The adapter gets this activity as its StartActivityListener and opens the next screen
 * through start, always with request code 1. When that screen returns RESULT_OK, this activity
 * finishes too, so completing the chain also closes the category list.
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
import java.util.ArrayList

class AddCategoryActivity : Activity(), StartActivityListener {

    internal lateinit var recyclerView: RecyclerView
    lateinit var adapter: CategoryRVAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_category)
        recyclerView = findViewById(R.id.rv)
        findViewById<ImageView>(R.id.back_btn)
            .setOnClickListener {
                finish()
            }
        // Must run before the request is queued, because the response callback uses the lateinit
        // adapter.
        setupRv()

        App.getClient(this).getCategory2Level().enqueue(object : Callback<ArrayList<Category2Level>> {
            override fun onFailure(call: Call<ArrayList<Category2Level>>, t: Throwable) {
                Log.e("ERROR", t.message)
            }

            override fun onResponse(
                call: Call<ArrayList<Category2Level>>,
                response: Response<ArrayList<Category2Level>>
            ) {
                adapter.updateData(response.body())
            }

        })
    }


    private fun setupRv() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setHasFixedSize(true)
        adapter = CategoryRVAdapter(this, this)
        recyclerView.adapter = adapter
    }

    override fun start(intent: Intent?) {
        // onActivityResult checks request code 1 to know the result came from a screen opened
        // here.
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or a cancelled result, leaves the list open for another pick.
        if (resultCode == RESULT_OK && requestCode == 1) {
            finish()
        }
    }
}
