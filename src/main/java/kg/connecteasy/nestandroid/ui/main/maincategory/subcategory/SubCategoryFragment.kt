package kg.connecteasy.nestandroid.ui.main.maincategory.subcategory

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.Category2Level
import kg.connecteasy.nestandroid.ui.OnItemClickListener
import kg.connecteasy.nestandroid.ui.adverts.AdvertsActivity

private const val CATEGORY2LVL = "2LVLCATEGORY"
private const val CATEGORYID = "category_id"

private val TAG = SubCategoryFragment::class.java.simpleName

class SubCategoryFragment : Fragment() {
    private lateinit var category2Level: Category2Level
    var categoryId: Int = 0

    private lateinit var mAdapter: ThirdLvlCategoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            categoryId = arguments!!.getInt(CATEGORYID)
            // Both values come from newInstance, so the fragment must be created through it;
            // without arguments category2Level stays unset and showCategories3Level would throw.
            category2Level = arguments!!.getSerializable(CATEGORY2LVL) as Category2Level
        }

    }

    override fun onResume() {
        // Runs on every resume so the list is rebound to category2Level.categories3Level each time the
        // fragment comes back.
        showCategories3Level()
        super.onResume()
    }

    /**
     * Needs onCreateView to have run first, since mAdapter is only assigned there.
     */
    private fun showCategories3Level() {
        mAdapter.itemList = category2Level.categories3Level
        mAdapter.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_subcategory, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.subcategory_rv)

        mAdapter = ThirdLvlCategoryAdapter(context!!)
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                val intent = Intent(context, AdvertsActivity::class.java)
                // Sends the id of the third-level item at the clicked position to AdvertsActivity under the
                // extra key "Category_id".
                intent.putExtra("Category_id", category2Level.categories3Level[position].id)
                startActivity(intent)
            }
        })


        recyclerView.adapter = mAdapter
        // Fills the list as soon as the adapter exists; onResume repeats this later.
        showCategories3Level()

        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(categoryId: Int, category2Level: Category2Level) =
                SubCategoryFragment().apply {
                    arguments = Bundle().apply {
                        putInt(CATEGORYID, categoryId)
                        putSerializable(CATEGORY2LVL, category2Level)
                    }
                }
    }

}
