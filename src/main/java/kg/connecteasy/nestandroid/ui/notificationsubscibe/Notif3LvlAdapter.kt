/*
 * Shows Category3Level items as rows with a checkbox, and keeps which items are checked in
 * checkedList rather than in the rows, so a recycled row is redrawn from that list and not from
 * its old checkbox state. Items arrive through swapData, while setListOfSubscribedCategory and
 * selectAll only add to checkedList and redraw. Each row's checkbox listener adds or removes the
 * item bound to it. Clearing a row while allChecked is set tells the owning activity through
 * uncheckSelectedAll. Membership tests use the equals of Category3Level.
 */
package kg.connecteasy.nestandroid.ui.notificationsubscibe

import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.Category3Level

private val TAG = Notif3LvlAdapter::class.java.simpleName

class Notif3LvlAdapter(val activity: NotifCategory2Activity) : RecyclerView.Adapter<Notif3LvlAdapter.ViewHolder>() {

    private var data: ArrayList<Category3Level> = ArrayList()
    /**
     * May hold items not in data, since setListOfSubscribedCategory adds the given list whether or
     * not those items are shown.
     */
    var checkedList: ArrayList<Category3Level> = ArrayList()

    /**
     * Set only by selectAll, and cleared when a row is unchecked.
     */
    var allChecked: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.notif_item, parent, false)
        return ViewHolder(view)

    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.bind(item)

    }

    /**
     * checkedList is left as is, so checks carry over to equal items in the new list.
     */
    fun swapData(data: ArrayList<Category3Level>) {
        this.data = data
        notifyDataSetChanged()
    }

    fun setListOfSubscribedCategory(list: ArrayList<Category3Level>) {
        // Adds the subscribed items to those already checked, so checks made before the reply stay.
        list.forEach { if (!checkedList.contains(it)) checkedList.add(it) }
        notifyDataSetChanged()
    }

    fun selectAll() {
        data.forEach {
            // Skipping items already present keeps the list free of duplicates: with 5 items of
            // which 2 are checked, 3 are added.
            if (!checkedList.contains(it))
                checkedList.add(it)
        }
        allChecked = true
        notifyDataSetChanged()
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val title = itemView.findViewById<TextView>(R.id.title)
        private val checkBox: CheckBox = itemView.findViewById(R.id.checkbox)

        /**
         * Null until the first bind; the listener ignores changes until then.
         */
        var category3Level: Category3Level? = null

        init {
            checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if (category3Level == null)
                        return

                    if (isChecked && !checkedList.contains(category3Level!!))
                        checkedList.add(category3Level!!)
                    else if (!isChecked && checkedList.contains(category3Level!!)) {
                        // unchecking a single item clears the "select all" state in the activity
                        if (allChecked) {
                            activity.uncheckSelectedAll()
                            allChecked = false
                        }
                        checkedList.remove(category3Level!!)
                    }

                }
            })
        }

        fun bind(item: Category3Level) {
            with(itemView) {
                title.text = item.title
                // Set before isChecked changes, because that change fires the listener, which then
                // finds checkedList already matching and leaves it as it is. Set afterwards, the
                // listener would act on the row's previous item.
                category3Level = item
                if (checkedList.contains(item)) {
                    Log.e(TAG, checkedList.indexOf(item).toString())
                    checkBox.isChecked = true
                } else checkBox.isChecked = false
            }
        }
    }
}
