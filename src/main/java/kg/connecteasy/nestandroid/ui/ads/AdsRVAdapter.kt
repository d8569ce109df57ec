/*
 * Binds a fixed list of adverts to rows that show the first image, the title, the price and a
 * discount badge. Tapping a row's image opens AdsActivity with that advert's id. The list is set
 * at construction and the class has no update method, so showing a new list needs a new adapter.
 * Each bind sets every varying view, because RecyclerView reuses holders for other positions.
 */
package kg.connecteasy.nestandroid.ui.ads

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.Advert

class AdsRVAdapter(private val values: List<Advert>, private val context: Context) :
    RecyclerView.Adapter<AdsRVAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.ads_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val advert = values[position]
        // A null, empty or "-1" price shows the contract-price string; otherwise, for example,
        // price "500" shows "500 " followed by the currency.
        if(advert.price.isNullOrEmpty() || advert.price.equals("-1"))
            holder.price.setText(R.string.contract_price)
        else
            holder.price.text = "${advert.price} ${advert.currency}"
        holder.title.text = advert.title
        // Only the first image is shown. With no images, a recycled row's load is cancelled and its
        // image cleared.
        if (advert.images.isNotEmpty()) {
            Picasso.get().load(advert.images[0]).into(holder.imageView)
        } else {
            Picasso.get().cancelRequest(holder.imageView)
            holder.imageView.setImageDrawable(null)
        }
        // Both branches set the badge and the price's right-hand icon, so a recycled row never
        // keeps the previous advert's discount look.
        if (!advert.is_discount) {
            holder.salesImage.visibility = View.GONE
            holder.price.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            holder.salesImage.visibility = View.VISIBLE
            holder.price.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_flame_image, 0)
        }
        // Only the image is clickable; the listener captures this advert and is replaced on each
        // bind.
        holder.imageView.setOnClickListener {
            context.startActivity(
                Intent(context, AdsActivity::class.java)
                    .putExtra("id", advert.id)
            )
        }
    }

    override fun getItemCount(): Int = values.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Views are looked up once per holder, not on every bind.
         */
        var price: TextView = itemView.findViewById(R.id.price)
        var title: TextView = itemView.findViewById(R.id.title)
        var imageView: ImageView = itemView.findViewById(R.id.image)
        var salesImage: ImageView = itemView.findViewById(R.id.sales_image)

    }
}
