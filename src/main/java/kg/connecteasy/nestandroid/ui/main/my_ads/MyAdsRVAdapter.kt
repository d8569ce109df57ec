/*
 * Binds the user's adverts into grid cards that show the first image, the price or a
 * contract-price label, the view count, and a delete button. Tapping a card opens MyAdActivity
 * with the advert id. Tapping delete asks for confirmation, calls deleteAd on the server, and
 * removes the row once the server answers 204. The list is replaced by newData or extended by
 * swapData, and both redraw every row.
 */
package kg.connecteasy.nestandroid.ui.main.my_ads

import android.content.Context
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.Advert
import kg.connecteasy.nestandroid.toast
import kg.connecteasy.nestandroid.ui.ads.MyAdActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyAdsRVAdapter(private val context: Context, private var values: MutableList<Advert>) : RecyclerView.Adapter<MyAdsRVAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.my_ads_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(values[position], position)
    }

    override fun getItemCount(): Int {
        return values.size
    }

    /**
     * Appends to the current list in place, so the list must be mutable. It is, because newData
     * and the constructor are both given mutable lists.
     */
    fun swapData(items: List<Advert>) {
        values.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Keeps the passed list itself rather than a copy, so later swapData calls add to that same
     * list.
     */
    fun newData(items: MutableList<Advert>) {
        values = items
        notifyDataSetChanged()
    }

    /**
     * The row is removed only after the server answers 204. Any other status does nothing visible,
     * and a failed call shows the network-error toast.
     */
    fun deleteAd(id: Int, position: Int) {
        App.getClient(context = context).deleteAd(id).enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                if (response.code() == 204) {
                    context.toast("публикация успешно удалена")
                    // Removes by the position captured when the row was bound and then redraws all
                    // rows.
                    values.removeAt(position)
                    notifyDataSetChanged()
                }

            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                context.toast(R.string.error_message_network)
            }
        })
    }

    inner class ViewHolder(containerView: View) : RecyclerView.ViewHolder(containerView) {
        private var titleView: TextView = itemView.findViewById(R.id.description)
        val imageView: ImageView = itemView.findViewById(R.id.image)
        private val priceTextView: TextView = itemView.findViewById(R.id.price)
        private val viewsTextView: TextView = itemView.findViewById(R.id.my_ads_view)
        private val deleteImageView: ImageView = itemView.findViewById(R.id.delete)

        /**
         * Every listener is set again on each bind, so a recycled holder replaces the previous
         * advert's handlers.
         */
        fun bind(item: Advert, position: Int) {
            titleView.text = item.title

            // Only the first image is loaded, sized to 600 px; a row without images shows none.
            if (!item.images.isNullOrEmpty()) {
                Glide.with(context).load(item.images[0]).override(600).into(imageView)
            } else Glide.with(context).clear(imageView)

            // A null or empty price, or the value "-1", shows the contract-price text. Otherwise
            // price and currency are joined with a space; for example, price "500" gives "500"
            // followed by the currency.
            if (item.price.isNullOrEmpty() || item.price == "-1")
                priceTextView.setText(R.string.contract_price)
            else
                priceTextView.text = "${item.price} ${item.currency}"

            viewsTextView.text = item.views.toString()

            itemView.setOnClickListener {
                context.startActivity(Intent(context, MyAdActivity::class.java)
                        .putExtra("id", item.id))
            }

            // The dialog's positive button calls deleteAd with this advert's id and bound
            // position. The negative button only closes the dialog.
            deleteImageView.setOnClickListener {
                val dialogBuilder = AlertDialog.Builder(context)
                dialogBuilder
                        .setMessage(R.string.dialog_delete_add)
                        .setPositiveButton("Удалить"  ) { _ , _ -> deleteAd(item.id, position) }
                        .setNegativeButton("Отменить", null)

                dialogBuilder.create().show()
            }
        }

    }
}
