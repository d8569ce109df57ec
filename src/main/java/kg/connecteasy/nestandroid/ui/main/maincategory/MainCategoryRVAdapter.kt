/*
 * Shows first-level categories, one row per item, each with a title, an icon loaded by Picasso, an
 * info button and a nested list of that category's second-level entries. setDataList swaps the
 * whole list and redraws every row. Binding a row builds a fresh SubCategoryRVAdapter for its
 * inner RecyclerView and wires it so a tap on an entry pushes a SubCategoryFragment through the
 * owning MainActivity. The info button opens a dialog with the category description.
 */
package kg.connecteasy.nestandroid.ui.main.maincategory

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso

import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.Category1Level
import kg.connecteasy.nestandroid.ui.OnItemClickListener
import kg.connecteasy.nestandroid.ui.main.MainActivity
import kg.connecteasy.nestandroid.ui.main.maincategory.subcategory.SubCategoryFragment

/**
 * The activity serves as the inflater context, the dialog's parent, and the target for fragment
 * navigation.
 */
class MainCategoryRVAdapter(val activity: MainActivity) : RecyclerView.Adapter<MainCategoryRVAdapter.CategoryViewHolder>() {

    private var itemList: List<Category1Level> = emptyList()
    private val inflater: LayoutInflater = LayoutInflater.from(activity)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view: View = inflater.inflate(R.layout.rv_item_main_category, parent, false)
        return CategoryViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.setData(itemList[position])
    }

    fun setDataList(list: List<Category1Level>) {
        // The list is kept as given rather than copied, and every row is redrawn.
        this.itemList = list
        notifyDataSetChanged()
    }

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val iconCategory: ImageView = itemView.findViewById(R.id.icon_main_category)
        private val categoryName: TextView = itemView.findViewById(R.id.category_name)
        private val infoButton: ImageView = itemView.findViewById(R.id.info)
        private val rv: RecyclerView = itemView.findViewById(R.id.internal_rv)

        fun setData(item: Category1Level) {
            categoryName.text = item.title
            Picasso.get().load(item.icon).into(iconCategory)

            // A new inner adapter on each bind keeps a recycled row from showing the previous
            // item's subcategories or calling its click handler.
            val adapter = SubCategoryRVAdapter(activity)
            rv.layoutManager = LinearLayoutManager(activity)
            rv.adapter = adapter

            // When the sublist is null or empty, the inner adapter keeps its empty list, so the
            // row shows no entries and no tap can reach the handler below.
            if (item.categories2Level != null && !item.categories2Level.isEmpty()) {
                adapter.setDataList(item.categories2Level)
            }

            adapter.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(position: Int) {
// The position comes from the inner adapter, which was filled from this same categories2Level
// list, so the index matches the tapped entry.
activity.pushFragment(SubCategoryFragment.newInstance(item.categories2Level[position].id,item.categories2Level[position]))

                }

                override fun onItemLongClick(position: Int) {
                    // not used
                }
            })

            infoButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val context: Context = itemView.context
                    val builder = AlertDialog.Builder(context)
                    builder.setMessage(item.description)
                    builder.setPositiveButton("OK") { _, _ -> }
                    val dialog = builder.create()
                    dialog.show()
                    // The positive button is styled only after show(), since the dialog's buttons
                    // are created when it is shown.
                    val button: Button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    button.setTextColor(Color.parseColor("#EE6B1D"))
                    button.textSize = 14f
                }
            });
        }
    }
}
