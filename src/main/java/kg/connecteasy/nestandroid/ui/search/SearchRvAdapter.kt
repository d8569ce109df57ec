/*
 * Shows search results as a scrolling list of ad cards, each with an image, price, title, view
 * count, discount flame and a bookmark toggle. The adapter keeps one mutable list of Search
 * records: swapData appends to it and newData replaces it, and each bind reads one record by
 * position. A tap on a card opens AdsActivity for that ad. A tap on the bookmark icon reads the
 * record's is_bookmark flag at that moment and sends an add or delete request through
 * App.getClient. On success the icon changes and the flag flips, so the next tap takes the other
 * branch.
 */
package kg.connecteasy.nestandroid.ui.search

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
import kg.connecteasy.nestandroid.model.BookmarkPost
import kg.connecteasy.nestandroid.model.Search
import kg.connecteasy.nestandroid.noTokenNoView
import kg.connecteasy.nestandroid.toast
import kg.connecteasy.nestandroid.ui.ads.AdsActivity

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The context supplies the network client and the toast shown when a delete request fails.
 */
class SearchRvAdapter(val context: Context) : RecyclerView.Adapter<SearchRvAdapter.AdvertViewHolder>() {



    /**
     * The list starts empty, so the list is blank until swapData or newData is called;
     * getItemCount and onBindViewHolder both index into it.
     */
    private var data: ArrayList<Search> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdvertViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.sales_list_item, parent, false)

        return AdvertViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: AdvertViewHolder, position: Int) {
        holder.bind(data[position],position)
    }

    /**
     * Adds to the end of the current results rather than replacing them, so calling it once per
     * page builds one growing list, and notifyDataSetChanged rebinds every row.
     */
    fun swapData(data: List<Search>){
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    fun newData(data: List<Search>){
        // The cast keeps the passed list object itself, not a copy, so a later swapData call adds
        // into that same list.
        this.data = data as ArrayList<Search>
        notifyDataSetChanged()
    }
    /**
     * The request carries only the ad id. A failed call or a non-success response leaves the icon
     * and the flag as they were and shows nothing.
     */
    fun addBookmark(id: Int, imageView: ImageView, position: Int) {
        val post = BookmarkPost(id)
        val item = data[position]
        App.getClient(context).addBookmark(post).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if(response.isSuccessful){
                    imageView.setImageResource(R.drawable.ic_bookmarked)

                    // Flipping the flag makes the next click on this row take the delete branch;
                    // item is the row's record taken at the click, so a list that a new search has
                    // put in place since is left as it is.
                    item.is_bookmark = !item.is_bookmark}
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }
        })

    }
    /**
     * Deletes by the ad id alone. A non-success response only logs the error text, while a network
     * failure also shows a toast.
     */
    internal fun deletebookmark(id: Int, imageView: ImageView, position: Int) {
        val item = data[position]
        App.getClient(context).deleteBookmark(id).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if(response.isSuccessful){
                    imageView.setImageResource(R.drawable.ic_bookmark)
                    Log.e("DDDFF","fdfg")
                    item.is_bookmark = !item.is_bookmark
                }else{
                    run {
                        // the error body can only be read once
                        val s = response.errorBody()!!.string()

                        System.out.print(s)
                        Log.e("DDDFF",s)}
                }

            }

            // The icon and flag stay, as the server still holds the bookmark.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("DDDFF",t.toString())
                context.toast(R.string.error_message_network)
            }
        })

    }

    /**
     * The holder is inner so that its click handler can call the adapter's addBookmark and
     * deletebookmark.
     */
    inner class AdvertViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Search,position: Int) {
            val imageView = itemView.findViewById<ImageView>(R.id.image)
            val imageViewFlame = itemView.findViewById<ImageView>(R.id.sales_image)
            val textViewPrice = itemView.findViewById<TextView>(R.id.price)
            val textViewTitle = itemView.findViewById<TextView>(R.id.title)
            val textViewViews = itemView.findViewById<TextView>(R.id.my_ads_view)
            val bookmarkView = itemView.findViewById<ImageView>(R.id.sales_favorite)
            noTokenNoView(bookmarkView,itemView.context)

            textViewViews.text = item.views.toString()

            // Only the first image is loaded, scaled to 600 by override. The explicit placeholder
            // matters because a recycled row would otherwise keep the previous ad's picture.
            if (item.images.isNotEmpty()) {
                Glide.with(itemView).load(item.images[0]).override(600).into(imageView)
            }
            else{
                imageView.setImageResource(R.drawable.placeholder)
            }
            // A null, empty or "-1" price shows the contract_price string; a price of "1500" with
            // currency "USD" shows "1500 USD".
            if(item.price.isNullOrEmpty() || item.price == "-1"){
                textViewPrice.setText(R.string.contract_price)
            }
            else{
                textViewPrice.text = "${item.price} ${item.currency}"
            }
            textViewTitle.text = item.title
            // Both branches set the flame and the price's right drawable, so a recycled row never
            // carries a discount mark from another ad.
            if(!item.is_discount){
                imageViewFlame.visibility = View.GONE
                textViewPrice.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
            }else{
                imageViewFlame.visibility = View.VISIBLE
                textViewPrice.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_flame_image,0)
            }

            textViewViews.text = item.views.toString()

            itemView.setOnClickListener {
                val intent = Intent(itemView.context, AdsActivity::class.java)
                // AdsActivity receives the ad under the "id" extra.
                intent.putExtra("id", item.id)
                itemView.context.startActivity(intent)
            }
            if (item.is_bookmark){
                bookmarkView.setImageResource(R.drawable.ic_bookmarked)
            }else{
                bookmarkView.setImageResource(R.drawable.ic_bookmark)
            }
            bookmarkView.setOnClickListener(View.OnClickListener {
                // The flag is read when the user taps, not when the row is bound, so a bookmark
                // added since binding sends this tap to delete.
                if (item.is_bookmark){
                    deletebookmark(item.id,bookmarkView,position)
                }else{
                    addBookmark(item.id,bookmarkView,position)
                }
            })
        }

    }
}
