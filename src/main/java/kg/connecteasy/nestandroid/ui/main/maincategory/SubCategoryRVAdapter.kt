/*
 * Lists second-level category titles inside a first-level row and reports row taps to an
 * OnItemClickListener by adapter position. The owner fills it with setDataList and must call
 * setOnItemClickListener before any tap happens, because the listener is a lateinit field that
 * each view holder reads when clicked.
 */
package kg.connecteasy.nestandroid.ui.main.maincategory

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.Category2Level
import kg.connecteasy.nestandroid.ui.OnItemClickListener

class SubCategoryRVAdapter(private val context: Context) : RecyclerView.Adapter<SubCategoryRVAdapter.ItemViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var itemList: List<Category2Level> = emptyList()
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so a tap
     * that comes before setOnItemClickListener would crash.
     */
    internal lateinit var onItemClickListener: OnItemClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view: View = inflater.inflate(R.layout.rv_subcategory_item, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.setData(itemList[position])
    }

    fun setDataList(list: List<Category2Level>) {
        itemList = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val nameTextView: TextView = itemView.findViewById(R.id.title)

        fun setData(item: Category2Level) {
            nameTextView.text = item.title
        }

        /**
         * The click handler is attached once, when the holder is created. It reads adapterPosition
         * at click time, so after recycling it reports the row the holder currently shows.
         */
        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onItemClickListener.onItemClick(adapterPosition)
                }
            })
        }

    }
}
