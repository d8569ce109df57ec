package kg.connecteasy.nestandroid.ui.main.sales

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.Advert
import kg.connecteasy.nestandroid.ui.ads.AdsActivity

/**
 * The discounted adverts of one sales tab as sales_list_item rows.
 */
class SalesRVAdapter(private val context: Context) : RecyclerView.Adapter<SalesRVAdapter.AdvertViewHolder>() {

    private val data = arrayListOf<Advert>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdvertViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.sales_list_item, parent, false)
        return AdvertViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: AdvertViewHolder, position: Int) {
        holder.bind(data[position])
    }

    /**
     * Appends the next page after the rows already shown.
     */
    fun swapData(data: List<Advert>) {
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    inner class AdvertViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: Advert) {
            val image = itemView.findViewById<ImageView>(R.id.image)
            val salesImage = itemView.findViewById<ImageView>(R.id.sales_image)
            val priceView = itemView.findViewById<TextView>(R.id.price)
            val titleView = itemView.findViewById<TextView>(R.id.title)
            val viewsView = itemView.findViewById<TextView>(R.id.my_ads_view)
            val favorite = itemView.findViewById<ImageView>(R.id.sales_favorite)

            // Both branches set the image, because rows are recycled.
            if (item.images.isNotEmpty()) {
                Glide.with(context).load(item.images[0]).override(600).into(image)
            } else {
                image.setImageResource(R.drawable.placeholder)
            }
            // "-1" marks a negotiable price
            if (item.price.isNullOrEmpty() || item.price == "-1") {
                priceView.setText(R.string.contract_price)
            } else {
                priceView.text = "${item.price} ${item.currency}"
            }
            titleView.text = item.title
            viewsView.text = item.views.toString()

            if (item.is_discount) {
                salesImage.visibility = View.VISIBLE
                priceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_flame_image, 0)
            } else {
                salesImage.visibility = View.GONE
                priceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
            // Sales rows have no bookmark toggle.
            favorite.visibility = View.GONE

            itemView.setOnClickListener {
                val intent = Intent(context, AdsActivity::class.java)
                intent.putExtra("id", item.id)
                context.startActivity(intent)
            }
        }
    }
}
