/*
 * Shows banners as pages of a swipeable pager, one page per Banner, each with its image loaded by
 * Glide. Each page's inflated view is also its key object, which is why isViewFromObject compares
 * the view with the key and destroyItem removes it. Tapping a banner whose advert field is set
 * opens AdsActivity for that ad.
 */
package kg.connecteasy.nestandroid.ui.search

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.support.v4.view.PagerAdapter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide

import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.Banner
import kg.connecteasy.nestandroid.ui.ads.AdsActivity

class SlidingBannerAdapter(private val context: Context, private val banners: ArrayList<Banner>) : PagerAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)



    override fun getCount(): Int {
        return banners.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    /**
     * No pager state is saved, and a restore does nothing.
     */
    override fun saveState(): Parcelable? {
        return null
    }
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
    }

    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        val imageLayout = inflater.inflate(R.layout.slidingimages_banner_layout, view, false)

        val imageView = imageLayout.findViewById<ImageView>(R.id.image)
        imageView.setOnClickListener(View.OnClickListener {
            // The advert field is read at tap time. Null or empty makes the tap do nothing, and
            // otherwise it must hold a number for parseInt.
            val s = banners[position].advert
            if (!s.isNullOrEmpty()) {
                val intent = Intent(context, AdsActivity::class.java)
                Log.e("DDDDF", s)
                intent.putExtra("id", Integer.parseInt(s))
                context.startActivity(intent)
            }
        })

        Log.e("Imageee", banners[position].image)
        Glide.with(context).load(banners[position].image).into(imageView)

        // The pager positions the page by the returned key, not by this child index.
        view.addView(imageLayout, 0)


        return imageLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }


}
