/*
 * Holds a list of strings and inflates one new_notif_item row per entry. The list starts empty, so
 * getItemCount returns 0 until swapData is called.
 */
package kg.connecteasy.nestandroid.ui.newnotifications

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kg.connecteasy.nestandroid.R

class NewNotifRVAdapter : RecyclerView.Adapter<NewNotifRVAdapter.ViewHolder>() {

    private var data: List<String> = ArrayList()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.new_notif_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position])
    }

    /**
     * Keeps the caller's list as given, without copying it, and notifyDataSetChanged makes every
     * row rebind. Later changes to that list show up only after another notify.
     */
    fun swapData(data: List<String>) {
        this.data = data
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: String) {
            itemView.setOnClickListener {

            }
        }
    }
}
