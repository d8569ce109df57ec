package kg.connecteasy.nestandroid.ui.ads

import android.content.Intent
import android.os.Bundle
import android.util.Log

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.ProgressBarActivity
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.db.UpEntity
import kg.connecteasy.nestandroid.gone
import kg.connecteasy.nestandroid.model.Advert
import kg.connecteasy.nestandroid.toast
import kg.connecteasy.nestandroid.ui.SlidingImage_Adapter
import kg.connecteasy.nestandroid.ui.comment.CommentsActivity
import kg.connecteasy.nestandroid.visible

import kotlinx.android.synthetic.main.activity_my_ad.*

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The owner's own advert (id in the "id" extra): shown as AdsActivity shows it, without follow and
 * bookmark, plus the menu (CustomDialogClass) and the raise button.
 */
class MyAdActivity : ProgressBarActivity() {

    private var advertId = 0
    /**
     * The advert as last loaded; the menu needs its is_discount.
     */
    private var advert: Advert? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_ad)

        advertId = intent.getIntExtra("id", 0)

        home_btnt.setOnClickListener { finish() }
        menu_btn.setOnClickListener {
            advert?.let { CustomDialogClass(this, it.is_discount, advertId).show() }
        }
        commnet_btn.setOnClickListener {
            startActivity(Intent(this, CommentsActivity::class.java).putExtra("id", advertId))
        }
        up_btn.setOnClickListener { raise() }
    }

    /**
     * Loads on every return to the front, so a discount, an edit or new comments show at once.
     */
    override fun onResume() {
        super.onResume()
        getAdvert()
    }

    private fun getAdvert() {
        App.getClient(this)
            .getAdvert(advertId)
            .enqueue(object : Callback<Advert> {
                override fun onResponse(call: Call<Advert>, response: Response<Advert>) {
                    if (response.isSuccessful) {
                        response.body()?.let { init(it) }
                    } else {
                        toast(response.errorBody()!!.string())
                    }
                }

                override fun onFailure(call: Call<Advert>, t: Throwable) {
                    Log.e("ERROR", t.toString())
                    toast(R.string.error_message_network)
                }
            })
    }

    private fun init(advert: Advert) {
        this.advert = advert

        title_text.text = advert.title
        description_txt.text = advert.description
        // An empty price or the sentinel "-1" shows the contract-price text.
        if (advert.price.isNullOrEmpty() || advert.price == "-1") {
            price_txt.setText(R.string.contract_price)
        } else {
            price_txt.text = if (advert.currency.isNullOrEmpty()) advert.price else advert.price + " " + advert.currency
        }
        // Both branches set the visibility, because a reload can add a discount.
        if (advert.is_discount) {
            discount_txt.text = advert.discount.short_description
            discount_txt.visible()
        } else {
            discount_txt.gone()
        }
        views_txt.text = "Просмотры: " + advert.views
        comment_count.text = advert.comments_count.toString()

        // A new adapter on each load, so edited images show; with none the placeholder stays.
        pager.adapter = SlidingImage_Adapter(this, advert.images)
        indicator.setViewPager(pager)
        indicator.radius = 5 * resources.displayMetrics.density
        if (advert.images.isEmpty()) placeholder.visible() else placeholder.gone()
    }

    /**
     * Raises the advert at most once in 24 hours; the time of the last raise is kept in UpDao.
     */
    private fun raise() {
        val dao = App.database.upDao()
        val last: UpEntity? = dao.getById(advertId)
        val now = System.currentTimeMillis()
        if (last != null && !canRaise(last.time, now)) {
            val time = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date(last.time + RAISE_INTERVAL))
            toast("Поднять объявление можно раз в сутки. Следующий раз: $time")
            return
        }
        showProgress()
        App.getClient(this).updateAd(advertId).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                hideProgress()
                if (response.isSuccessful) {
                    if (last == null) {
                        dao.insert(UpEntity(advertId, now))
                    } else {
                        last.time = now
                        dao.update(last)
                    }
                    toast("Объявление поднято")
                } else {
                    Log.e("UpError", response.errorBody()!!.string())
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                hideProgress()
                if (t is IOException) toast(R.string.error_message_network)
                else toast(R.string.error_message_model_conversion)
            }
        })
    }

    companion object {
        const val RAISE_INTERVAL = 24 * 60 * 60 * 1000L

        /**
         * True once 24 hours have passed since the last raise (both times in milliseconds).
         */
        fun canRaise(lastRaise: Long, now: Long): Boolean = now - lastRaise >= RAISE_INTERVAL
    }
}
