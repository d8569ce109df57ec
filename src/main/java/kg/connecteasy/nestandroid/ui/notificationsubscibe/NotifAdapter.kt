/*
 * Lists Category2Level titles and, on a tap, hands the listener an Intent for
 * NotifCategory2Activity that carries the row's id under "id". categories stays null until
 * updateData, and getItemCount reports 0 until then, so rows are bound and clicked only once data
 * is set.
 */
package kg.connecteasy.nestandroid.ui.notificationsubscibe

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.Category2Level
import kg.connecteasy.nestandroid.ui.add_advert.StartActivityListener

/**
 * The context only builds the Intent; starting it is left to the listener.
 */
class NotifAdapter(internal var context: Context, internal var listener: StartActivityListener) : RecyclerView.Adapter<NotifAdapter.PersonViewHolder>() {

    internal var categories: ArrayList<Category2Level>? = null


    fun updateData(categories: ArrayList<Category2Level>) {
        this.categories = categories
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): PersonViewHolder {
        val v = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.add_category_item, viewGroup, false)
        return PersonViewHolder(v)
    }

    override fun onBindViewHolder(holder: PersonViewHolder, i: Int) {
        // Destructuring takes the second component of Category2Level as the title and skips the
        // first.
        val (_, title) = categories!![i]
        holder.title.text = title
    }

    override fun getItemCount() = if (categories == null) 0 else categories!!.size


    inner class PersonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var title: TextView

        init {
            title = itemView.findViewById(R.id.title)
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // adapterPosition is read at click time, so the id matches the row's current
                    // place in categories.
                    listener.start(Intent(this@NotifAdapter.context, NotifCategory2Activity::class.java)
                            .putExtra("id", categories!![adapterPosition].id))
                }
            })
        }
    }

}
