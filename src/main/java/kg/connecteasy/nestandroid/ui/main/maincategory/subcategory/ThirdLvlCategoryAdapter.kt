/*
 * Shows the titles of a list of Category3Level items as rows and passes the clicked row's position
 * to an OnItemClickListener. The list is swapped either by assigning itemList and calling
 * notifyDataSetChanged, or through setDataList, which does both. The listener must be set before
 * any row can be clicked.
 */
package kg.connecteasy.nestandroid.ui.main.maincategory.subcategory

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.Category3Level
import kg.connecteasy.nestandroid.ui.OnItemClickListener

class ThirdLvlCategoryAdapter(private val context: Context) : RecyclerView.Adapter<ThirdLvlCategoryAdapter.ItemViewHolder>() {
    private val inflater = LayoutInflater.from(context)

    /**
     * Starts empty, so getItemCount is 0 until a list is assigned.
     */
    var itemList: List<Category3Level> = listOf()

    /**
     * Reading this before setOnItemClickListener runs throws UninitializedPropertyAccessException,
     * so a click on a row before then would crash.
     */
    internal lateinit var onItemClickListener: OnItemClickListener

    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): ItemViewHolder {
        val view = inflater.inflate(R.layout.rv_subcategory_item, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.setData(itemList[position])
    }

    /**
     * Replaces the whole list and redraws every row; it does not compute which rows changed.
     */
    fun setDataList(list: List<Category3Level>){
        itemList = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener){
        this.onItemClickListener = onItemClickListener
    }

    inner class ItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        private val nameTextView: TextView = itemView.findViewById(R.id.title)

        init {
            // Set once per holder and reads adapterPosition at click time, so a recycled holder
            // reports the row it shows now, not the row it was created for.
            itemView.setOnClickListener { onItemClickListener.onItemClick(adapterPosition) }
        }

        fun setData(item: Category3Level){
            nameTextView.text = item.title
        }
    }
}
