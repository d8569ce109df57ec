/*
 * Shows one advert, fetched by the id in the launching intent, with its text, price, image pager
 * and two lists of related and owner adverts. onCreate sets up the lists and the bookmark toggle,
 * then calls getAdvert. On success, getAdvert either sends the advert's owner to MyAdActivity or
 * passes the body to init, which wires the contact buttons, follow and bookmark state and the
 * pager. Each bookmark or follow change is an async call that shows progress and updates the icon
 * or label only on a successful response. Between taps, the current state lives in isBookmark and
 * in the follow label's text.
 */
package kg.connecteasy.nestandroid.ui.ads

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.viewpagerindicator.CirclePageIndicator
import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.ProgressBarActivity
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.Advert
import kg.connecteasy.nestandroid.model.BookmarkPost
import kg.connecteasy.nestandroid.model.FollowPost
import kg.connecteasy.nestandroid.noTokenNoView
import kg.connecteasy.nestandroid.retrofit.UserToken
import kg.connecteasy.nestandroid.toast
import kg.connecteasy.nestandroid.ui.ImageModel
import kg.connecteasy.nestandroid.ui.SlidingImage_Adapter
import kg.connecteasy.nestandroid.ui.comment.CommentsActivity
import kotlinx.android.synthetic.main.activity_ads.*
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Expects an "id" int extra naming the advert. Every server call here is enqueued, so callbacks
 * run after the request finishes and touch the views from there.
 */
class AdsActivity : ProgressBarActivity() {
    /**
     * Filled in getAdvert just before init. init dereferences it with !! when building the pager,
     * so it must be set before init runs.
     */
    private var imageUrls: ArrayList<String>? = null

    /**
     * These fields sit in the companion object, so all instances of this activity share them
     * rather than each screen having its own. The indicator listener writes currentPage.
     */
    companion object {
        private var currentPage = 0
        private var NUM_PAGES: Int = 0
        private var mPager: ViewPager? = null
    }

    /**
     * Starts from advert.is_bookmark in init and flips only on a successful add or delete
     * response. The favorites click reads it to choose between deleting and adding.
     */
    var isBookmark = false

    /**
     * Five drawable ids. populateList turns each one into an ImageModel, in order.
     */
    private val myImageList = intArrayOf(
        R.drawable.ic_flame_image, R.drawable.ic_flame_image,
        R.drawable.ic_flame_image, R.drawable.ic_flame_image, R.drawable.ic_flame_image
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ads)

        // Related adverts show in a two-column grid, and the owner's other adverts in a horizontal
        // row.
        like_ads_rv.layoutManager = GridLayoutManager(this, 2)
        val otherAdsRv: RecyclerView = findViewById(R.id.other_ads_rv)
        other_ads_rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        // Without a stored token no request is sent; the user only gets a toast asking them to
        // register.
        favorites.setOnClickListener {
            if (UserToken.hasToken(this)) {
                if (isBookmark) {
                    deletebookmark()
                } else addBookmark()
            } else toast("Зарегистрируйтесь, чтобы использовать эту функцию")
        }

        follow.noTokenNoView(this)

        home_btnt.setOnClickListener { finish() }

        // Falls back to 1 when the extra is absent. The same id is later passed to MyAdActivity if
        // the viewer owns the advert.
        val id = intent.getIntExtra("id", 1)
        Log.e("ID", id.toString())
        getAdvert(id)
    }

    override fun onResume() {
        super.onResume()
        // The 200 ms delay lets the window lay out first, so decorView.width is measured before
        // changeHeight uses it.
        Handler().postDelayed({ changeHeight() }, 200)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared pager field would otherwise keep this closed screen alive.
        mPager = null
    }

    /**
     * Makes the placeholder and the pager square, with each side equal to the window width. For
     * example, a 1080 px wide window gives 1080×1080.
     */
    private fun changeHeight() {
        Log.e("Width", window.decorView.width.toString())
        val params = RelativeLayout.LayoutParams(window.decorView.width, window.decorView.width)
        placeholder.layoutParams = params
        pager.layoutParams = params
    }

    /**
     * Requests the advert and routes on the result: the owner's own advert opens MyAdActivity,
     * anyone else's fills this screen, and a non-success response shows its error body as a toast.
     */
    fun getAdvert(id: Int) {
        App.getClient(this)
            .getAdvert(id)
            .enqueue(object : Callback<Advert> {
                override fun onResponse(call: Call<Advert>, response: Response<Advert>) {
                    Log.e("FF", response.toString())
                    if (response.isSuccessful) {
                        val ownerId = response.body()!!.owner.id
                        Log.e("Gandony", " " + ownerId + "  " + UserToken.getUser(this@AdsActivity).id)
                        // When the advert's owner id equals the logged-in user's id, the same id
                        // is forwarded to MyAdActivity and this screen finishes. So this activity
                        // only ever renders other users' adverts.
                        if (ownerId != UserToken.getUser(this@AdsActivity).id) {
                            like_ads_rv.adapter = AdsRVAdapter(response.body()!!.related_adverts, this@AdsActivity)
                            other_ads_rv.adapter = AdsRVAdapter(response.body()!!.owner_adverts, this@AdsActivity)

                            // Must come before init, which reads imageUrls for the pager.
                            imageUrls = response.body()!!.images

                            Log.e("Res", response.body().toString())
                            init(response.body()!!)
                        } else {
                            startActivity(Intent(this@AdsActivity, MyAdActivity::class.java).putExtra("id", id))
                            finish()
                        }
                    } else {
                        this@AdsActivity.toast(response.errorBody()!!.string())
                    }
                }

                override fun onFailure(call: Call<Advert>, t: Throwable) {
                    Log.e("ERROR", t.message)
                    this@AdsActivity.toast(R.string.error_message_network)
                }
            })
    }

    /**
     * Reads the advert id from the intent again, defaulting to 0. On failure or a non-success
     * response, the icon and isBookmark stay as they were.
     */
    fun addBookmark() {
        showProgress()
        val post = BookmarkPost(intent.getIntExtra("id", 0))
        App.getClient(this)
            .addBookmark(post)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    hideProgress()
                    if (response.isSuccessful) {
                        findViewById<ImageView>(R.id.favorites).setImageResource(R.drawable.ic_bookmarked)
                        isBookmark = true
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    hideProgress()
                }
            })
    }

    /**
     * On success the label becomes "Отписаться". The follow click handler in init later reads that
     * exact text to decide to unfollow.
     */
    fun addFollow(id:Int) {
        showProgress()
        val post = FollowPost(id)
        App.getClient(this)
            .putFollow(post)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    hideProgress()
                    if (response.isSuccessful) {
                        findViewById<TextView>(R.id.follow).text = "Отписаться"
                    } else Log.e("FollowError", response.errorBody()!!.string())
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Log.e("FollowErr", t.toString())
                    hideProgress()
                }
            })
    }

    /**
     * Resets the label to "Подписаться" on success, so the next tap on follow calls addFollow
     * again.
     */
    private fun deleteFollow(id: Int) {
        showProgress()
        App.getClient(this)
            .deleteFollow(id)
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    hideProgress()
                    if (response.isSuccessful) {
                        findViewById<TextView>(R.id.follow).text = "Подписаться"
                    } else Log.e("FollError", response.errorBody()!!.string())
                }

                // On a network failure the label stays, as the server still holds the follow.
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    this@AdsActivity.toast(R.string.error_message_network)
                    Log.e("FollErr", t.toString())
                    hideProgress()
                }
            })
    }

    private fun deletebookmark() {
        showProgress()
        App.getClient(this)
            .deleteBookmark(intent.getIntExtra("id", 0))
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    hideProgress()
                    if (response.isSuccessful) {
                        findViewById<ImageView>(R.id.favorites).setImageResource(R.drawable.ic_bookmark)
                        isBookmark = false
                    } else Log.e("Error", response.errorBody()!!.string())
                }

                // On a network failure the icon and flag stay, as the server still holds the bookmark.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Log.e("Err", t.toString())
                    this@AdsActivity.toast(R.string.error_message_network)
                    hideProgress()
                }
            })
    }

    /**
     * Builds a fresh list with one ImageModel per entry in myImageList, in the same order.
     */
    private fun populateList(): ArrayList<ImageModel> {

        val list = ArrayList<ImageModel>()

        for (i in myImageList.indices) {
            val imageModel = ImageModel()
            imageModel.setImage_drawables(myImageList[i])
            list.add(imageModel)
        }

        return list
    }

    /**
     * Precondition: imageUrls is already assigned from the same advert. Binds every view and click
     * handler to the advert's fields.
     */
    private fun init(advert: Advert) {
        call.setOnClickListener { launchPhone(advert.phone_number) }
        whatsapp.setOnClickListener { launchWhatsapp(advert.whatsapp_phone_number) }
        facebook.setOnClickListener {
            // An empty or missing link only shows a toast. launchFacebook repeats the same check.
            if (!advert.owner.fb_link.isNullOrEmpty()){
                launchFacebook(this, advert.owner.fb_link)
            }else toast("Нет фейсбука")
        }
        instagram.setOnClickListener {
            if (!advert.owner.insta_link.isNullOrEmpty()){
                launchInstagram(this, advert.owner.insta_link)
            }else toast("Нет инстаграмма")
        }

        // The initial follow label comes from is_follow. After this, the label text itself is the
        // follow state.
        if (advert.is_follow) {
            findViewById<TextView>(R.id.follow).text = "Отписаться"
        } else {
            findViewById<TextView>(R.id.follow).text = "Подписаться"
        }
        findViewById<TextView>(R.id.follow).setOnClickListener {
            // Compares against the literal label text, so the strings set here, in addFollow and
            // in deleteFollow must stay identical for the toggle to work.
            if (findViewById<TextView>(R.id.follow).text == "Отписаться") {
                deleteFollow(advert.owner.id)
            } else {
                Log.e("Follower", advert.owner.id.toString())
                addFollow(advert.owner.id)
            }
        }

        if (advert.is_bookmark) {
            findViewById<ImageView>(R.id.favorites).setImageResource(R.drawable.ic_bookmarked)
        } else findViewById<ImageView>(R.id.favorites).setImageResource(R.drawable.ic_bookmark)

        isBookmark = advert.is_bookmark

        // When there is no discount, the whole discount layout is hidden, not just its text.
        if (advert.is_discount) {
            discount_txt.text = advert.discount.short_description
        } else {
            discount_txt.text = ""
            discount_layout.visibility = View.GONE
        }
        title_text.text = advert.title
        description_txt.text = advert.description
        name.text = advert.owner.full_name

        // An empty price or "-1" shows "Договорная" instead. Otherwise the currency is appended
        // with a space: price "500" and currency "KGS" give "500 KGS", and an empty currency gives
        // just "500".
        if (advert.price.isNullOrEmpty() || advert.price == "-1") {
            price_txt.text = "Договорная"
        } else {
            var priceNotNull = advert.price
            if (!advert.currency.isNullOrEmpty()) {
                priceNotNull += " " + advert.currency
            }
            price_txt.text = priceNotNull
        }
        comment_count.text = advert.comments_count.toString()
        commnet_btn.setOnClickListener {
            startActivity(Intent(this, CommentsActivity::class.java).putExtra("id", advert.id))
        }

        // The pager is built only when the advert has images. With none, the placeholder stays
        // visible and the pager has no adapter.
        if (advert.images.size > 0) {
            placeholder.visibility = View.GONE

            mPager = findViewById(R.id.pager)
            mPager!!.adapter = SlidingImage_Adapter(this, imageUrls!!)

            val indicator = findViewById<CirclePageIndicator>(R.id.indicator)

            indicator.setViewPager(mPager)

            // Converts dp to px: the radius is 5 dp, so a density of 3 gives 15 px.
            val density = resources.displayMetrics.density

            //Set circle indicator radius
            indicator.radius = 5 * density

            // Set to the number of image URLs, the same list the adapter shows.
            NUM_PAGES = imageUrls!!.size

            // Pager listener over indicator
            indicator.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageSelected(position: Int) {
                    currentPage = position
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        }
        // line1 is shown only once the advert's data has been bound.
        line1.visibility = View.VISIBLE
    }

    private fun launchFacebook(context: Context, facebookId: String?) {
        if (!facebookId.isNullOrEmpty()) {
            context.startActivity(getOpenFacebookIntent(context, facebookId))
        } else toast("Нет фейсбука")
    }

    /**
     * Builds a plain VIEW intent for facebook.com/<id>, and the system chooses which app handles
     * it.
     */
    private fun getOpenFacebookIntent(context: Context, facebookId: String?): Intent {
        return Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/$facebookId"))
    }

    private fun launchInstagram(context: Context, instagramId: String?) {
        Log.e("insta", instagramId)
        if (!instagramId.isNullOrEmpty()) {
            val uri = Uri.parse("http://instagram.com/_u/$instagramId")
            val instagramIntent = Intent(Intent.ACTION_VIEW, uri)

            // Pinning the package makes the intent target only the Instagram app, using the _u
            // profile path. If that app is missing, startActivity throws
            // ActivityNotFoundException, and the fallback opens the web profile with no package
            // set.
            instagramIntent.`package` = "com.instagram.android"

            try {
                context.startActivity(instagramIntent)
            } catch (e: ActivityNotFoundException) {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://instagram.com/$instagramId")
                    )
                )
            }
        } else toast("Нет инстаграмма")
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in. It places no call, so it needs
     * no call permission.
     */
    private fun launchPhone(phone: String?) {
        if (!phone.isNullOrEmpty()) {
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
        } else toast("Нет номера")
    }

    /**
     * The number goes into the send URL exactly as the advert holds it, without any reformatting.
     */
    private fun launchWhatsapp(whatsapp: String?) {
        if (!whatsapp.isNullOrEmpty()) {
            val i = Intent(Intent.ACTION_VIEW)
            val url = "https://api.whatsapp.com/send?phone=$whatsapp"
            i.data = Uri.parse(url)
            startActivity(i)
        } else {
            toast("Нет ватсап номера")
        }
    }
}
