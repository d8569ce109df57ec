package kg.connecteasy.nestandroid.ui.bookmark

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.Bookmark
import kg.connecteasy.nestandroid.model.BookmarkPost
import kg.connecteasy.nestandroid.ui.ads.AdsActivity

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The user's bookmarks as sales_list_item rows. The bookmark icon removes the bookmark on the
 * server and a second tap adds it back; each row keeps its state in Bookmark.isBookmarkExist.
 */
class BookmarkRvAdapter(val context: Context) : RecyclerView.Adapter<BookmarkRvAdapter.AdvertViewHolder>() {

    private val data: ArrayList<Bookmark> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdvertViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.sales_list_item, parent, false)

        return AdvertViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: AdvertViewHolder, position: Int) {
        holder.bind(data[position])
    }

    /**
     * Appends the next page. Every item of the bookmark list is bookmarked when it arrives; the
     * JSON has no isBookmarkExist key, so it is set here.
     */
    fun swapData(data: List<Bookmark>) {
        for (item in data) item.isBookmarkExist = true
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    private fun addBookmark(item: Bookmark, imageView: ImageView) {
        App.getClient(context).addBookmark(BookmarkPost(item.id)).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    item.isBookmarkExist = true
                    imageView.setImageResource(R.drawable.ic_bookmarked)
                } else {
                    Log.e("Bookmark", response.errorBody()!!.string())
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("Bookmark", t.toString())
            }
        })
    }

    private fun deleteBookmark(item: Bookmark, imageView: ImageView) {
        App.getClient(context).deleteBookmark(item.id).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    item.isBookmarkExist = false
                    imageView.setImageResource(R.drawable.ic_bookmark)
                } else {
                    Log.e("Bookmark", response.errorBody()!!.string())
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("Bookmark", t.toString())
            }
        })
    }

    inner class AdvertViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Bookmark) {
            val imageView = itemView.findViewById<ImageView>(R.id.image)
            val imageViewFlame = itemView.findViewById<ImageView>(R.id.sales_image)
            val textViewPrice = itemView.findViewById<TextView>(R.id.price)
            val textViewTitle = itemView.findViewById<TextView>(R.id.title)
            val textViewViews = itemView.findViewById<TextView>(R.id.my_ads_view)
            val bookmarkView = itemView.findViewById<ImageView>(R.id.sales_favorite)

            // Each view is set on both branches because holders are recycled.
            if (item.images.isNotEmpty()) {
                Glide.with(itemView).load(item.images[0]).override(600).into(imageView)
            } else {
                imageView.setImageResource(R.drawable.placeholder)
            }
            // A null, empty or "-1" price shows the contract-price text instead of an amount.
            if (item.price.isNullOrEmpty() || item.price == "-1") {
                textViewPrice.setText(R.string.contract_price)
            } else {
                textViewPrice.text = "${item.price} ${item.currency}"
            }
            textViewTitle.text = item.title
            textViewViews.text = item.views_count.toString()

            if (item.is_discount) {
                imageViewFlame.visibility = View.VISIBLE
                textViewPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_flame_image, 0)
            } else {
                imageViewFlame.visibility = View.GONE
                textViewPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }

            itemView.setOnClickListener {
                val intent = Intent(itemView.context, AdsActivity::class.java)
                intent.putExtra("id", item.id)
                itemView.context.startActivity(intent)
            }

            if (item.isBookmarkExist) {
                bookmarkView.setImageResource(R.drawable.ic_bookmarked)
            } else {
                bookmarkView.setImageResource(R.drawable.ic_bookmark)
            }
            // The state is read at tap time, so after a successful call the next tap takes the
            // other branch.
            bookmarkView.setOnClickListener {
                if (item.isBookmarkExist) {
                    deleteBookmark(item, bookmarkView)
                } else {
                    addBookmark(item, bookmarkView)
                }
            }
        }
    }
}
