/*
 * Shows adverts as grid cells and grows the list one page at a time. Each call to `swapData`
 * appends to the list held in `data` and redraws every row. `bind` fills each recycled cell from
 * one `Advert`: image, price text, title, view count and sale markers. A tap on a cell opens
 * `AdsActivity` with that advert's id.
 */
package kg.connecteasy.nestandroid.ui.adverts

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

class AdvertAdapter(context: Context) :RecyclerView.Adapter<AdvertAdapter.AdvertViewHolder>() {


    /**
     * Owned by the adapter and changed only through `swapData`, so callers cannot replace it.
     */
    private val data = arrayListOf<Advert>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdvertViewHolder {
        val view  = LayoutInflater.from(parent.context).inflate(R.layout.sales_list_item, parent, false)
        return AdvertViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: AdvertViewHolder, position: Int) {
        holder.bind(data[position])
    }


    /**
     * Appends rather than replaces, despite its name. Passing the same page twice shows its rows
     * twice, and every call redraws all rows, not just the new ones.
     */
    fun swapData(data: List<Advert>) {
        this.data.addAll(data)
        notifyDataSetChanged()
    }
    inner class AdvertViewHolder(itemView: View):
            RecyclerView.ViewHolder(itemView) {

        /**
         * Cells are recycled, so every branch below sets each view again; otherwise a cell could
         * keep the image, badge or drawable of an earlier advert.
         */
        fun bind(item: Advert) {
            with(itemView) {
                val image = itemView.findViewById<ImageView>(R.id.image)
                val salesImage = itemView.findViewById<ImageView>(R.id.sales_image)
                val priceView = itemView.findViewById<TextView>(R.id.price)
                val titleView = itemView.findViewById<TextView>(R.id.title)
                val viewsView = itemView.findViewById<TextView>(R.id.my_ads_view)
                val favorite = itemView.findViewById<ImageView>(R.id.sales_favorite)

                viewsView.text = item.views.toString()
                // Only the first image is loaded, and override(600) asks Glide for a 600x600 px
                // result; a row without images shows none.
                if (item.images.isNotEmpty())
                {
                    Glide.with(context).load(item.images.get(0)).override(600).into(image)
                } else Glide.with(context).clear(image)
                // "-1" marks a negotiable price
                if (item.price.isNullOrEmpty() || item.price == "-1") {
                    priceView.setText(R.string.contract_price)
                }
                else
                {
                    // For example, price "1500" with currency "USD" shows "1500 USD".
                    priceView.text = item.price + " " +item.currency
                }
                titleView.text = item.title


                // Only an exact `false` hides the sale badge and removes the flame drawable beside
                // the price; any other value shows both.
                if (item.is_discount == false) {
                    salesImage.visibility = View.GONE
                    priceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                } else {
                    salesImage.visibility = View.VISIBLE
                    priceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_flame_image, 0)
                }
                viewsView.text = item.views.toString()
                // The favorite icon is hidden in every cell of this list.
                favorite.visibility = View.GONE

                // The listener is set on the whole cell, so tapping anywhere opens the advert's
                // screen.
                setOnClickListener {
                    val intent = Intent(context, AdsActivity::class.java)
                    intent.putExtra("id", item.id);
                    context.startActivity(intent)
                }
            }
        }

    }
}
