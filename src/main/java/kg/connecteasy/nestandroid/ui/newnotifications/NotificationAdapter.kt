/*
 * Feeds notification rows into a RecyclerView and picks one of four row holders from each item's
 * feedType. getItemViewType passes the raw feedType to onCreateViewHolder, which inflates a layout
 * and wraps it in the matching holder. onBindViewHolder then hands the item at that position to
 * the holder's bind. The list belongs to the adapter and changes only through swapData. Each
 * holder builds an HTML snippet for its text view, loads images with Picasso, shows the creation
 * date in three of the four cases, and sets a click listener that opens the advert screen or the
 * comments screen.
 */
package kg.connecteasy.nestandroid.ui.newnotifications

import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Locale
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.gone
import kg.connecteasy.nestandroid.model.notifModel.ResultNotif
import kg.connecteasy.nestandroid.ui.ads.AdsActivity
import kg.connecteasy.nestandroid.ui.comment.CommentsActivity
import kg.connecteasy.nestandroid.utils.DateUtils
import kg.connecteasy.nestandroid.visible

private val TAG: String = NotificationAdapter::class.java.simpleName

/**
 * The context given here is used only for LayoutInflater. The holders are nested, not inner,
 * classes, so inside with(itemView) the name context means the row view's own context.
 */
class NotificationAdapter(private val context: Context) : RecyclerView.Adapter<NotificationAdapter.BaseViewHolder>() {

    /**
     * Starts empty, so getItemCount is 0 until the first swapData call.
     */
    private var data = ArrayList<ResultNotif>()

    override fun getItemViewType(position: Int): Int {
        // The adapter passes feedType through without mapping it. The values must therefore match
        // the companion constants, and any other value falls to the else branch of
        // onCreateViewHolder.
        return data[position].feedType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Both comment types share item_notif_new_comment but bind different fields. For example,
        // feedType 3 inflates that layout into CommentResponseViewHolder.
        return when (viewType) {
            TYPE_ADVERT_FROM_CATEGORY -> AdvertFromCategoryViewHolder(
                    LayoutInflater.from(context)
                            .inflate(
                                    R.layout.item_notif_from_category,
                                    parent,
                                    false
                            )
            )
            TYPE_ADVERT_FROM_FOLLOWING -> AdvertFromSubscribingViewHolder(
                    LayoutInflater.from(context)
                            .inflate(
                                    R.layout.item_notif_from_subscribing,
                                    parent,
                                    false
                            )
            )
            TYPE_COMMENT -> CommentViewHolder(
                    LayoutInflater.from(context)
                            .inflate(
                                    R.layout.item_notif_new_comment,
                                    parent,
                                    false
                            )
            )
            TYPE_COMMENT_RESPONSE ->
                CommentResponseViewHolder(
                        LayoutInflater.from(context).inflate(
                                R.layout.item_notif_new_comment,
                                parent,
                                false
                        )
                )
            else -> {
                // An unknown feedType, such as 7, still gets a row, shown with the category layout
                // and binding.
                AdvertFromCategoryViewHolder(
                        LayoutInflater.from(context)
                                .inflate(
                                        R.layout.item_notif_from_category,
                                        parent,
                                        false
                                )
                )
            }
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * addAll appends the given elements to the adapter's own list and does not keep the caller's
     * list. Two calls with 10 items each leave 20 rows.
     */
    fun swapData(data: ArrayList<ResultNotif>) {
        this.data.addAll(data)
        // Rebinds every visible row, because the call does not say which positions were added.
        notifyDataSetChanged()
    }

    /**
     * Every layout inflated above must contain views with ids text and time, because these lookups
     * run when any holder is built.
     */
    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.text)
        val timeTextView: TextView = itemView.findViewById(R.id.time)

        open fun bind(item: ResultNotif) {
            // An empty listener still makes the row clickable. Subclasses replace this bind and do
            // not call it.
            itemView.setOnClickListener { }
        }
    }

    class AdvertFromCategoryViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val advertImage: ImageView = itemView.findViewById(R.id.image)

        override fun bind(item: ResultNotif) {
            with(itemView) {
                val advert = item.advert

                if (advert == null) {
                    gone()
                } else {
                    visible()
                    // Inside run the innermost receiver is advert, so bare names such as
                    // categoryName, title, image and id are looked up on it before itemView.
                    advert.run {
                        val created = "Новая публикация в категории\n<b>$categoryName</b>\n$title"

                        //Load content
                        Picasso.get().load(image).placeholder(R.drawable.placeholder).into(advertImage)

                        // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists from API 24
                        // (N) onward. Older devices use the one-argument form.
                        textView.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Html.fromHtml(created, Html.FROM_HTML_MODE_LEGACY)
                        } else {
                            Html.fromHtml(created)
                        }

                        // Locale.ENGLISH keeps the output to ASCII digits in
                        // day.month.four-digit-year form, whatever the device locale.
                        val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH)

                        timeTextView.text = dateFormat.format(DateUtils.convertToDate(item.createdAt))

                        // The listener is replaced on each bind, so a reused row opens the advert
                        // it was last bound to.
                        setOnClickListener {
                            context.startActivity(Intent(context, AdsActivity::class.java).putExtra("id", id))
                        }
                    }
                }
            }
        }
    }

    class AdvertFromSubscribingViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val advertImage: ImageView = itemView.findViewById(R.id.image)
        private val userImageView: ImageView = itemView.findViewById(R.id.userImage)

        override fun bind(item: ResultNotif) {
            with(itemView) {
                val advert = item.advert

                // A row with no advert is hidden, not removed, so it still counts in getItemCount;
                // a reused row is shown again.
                if (advert == null) {
                    gone()
                } else {
                    visible()
                    // When the avatar is null, no request is made and userImageView keeps whatever
                    // it showed before.
                    item.followingUser.avatar?.let {
                        Picasso.get().load(it).placeholder(R.drawable.ic_my_profile_avatar).into(userImageView)
                    }

                    //Load content
                    advert.image?.let {
                        Picasso.get().load(it).placeholder(R.drawable.placeholder).into(advertImage)
                    }

                    // The category name is wrapped in b tags, so fromHtml renders it bold between
                    // the fixed prefix and the title.
                    val createdText = "Новое объявление от\n<b>${advert.categoryName}</b>:\n${advert.title}"

                    textView.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Html.fromHtml(createdText, Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        @Suppress("DEPRECATION")
                        Html.fromHtml(createdText)
                    }

                    val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH)
                    timeTextView.text = dateFormat.format(DateUtils.convertToDate(item.createdAt))

                    setOnClickListener {
                        // advert was captured as non-null in this branch, so its id is read when
                        // the click happens.
                        context.startActivity(Intent(context, AdsActivity::class.java).putExtra("id", advert.id))
                    }
                }
            }
        }
    }

    class CommentViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val userImageView: ImageView = itemView.findViewById(R.id.userImage)

        override fun bind(item: ResultNotif) {
            with(itemView) {
                Log.e("Item", item.toString())

                val advert = item.advert

                if (advert == null) {
                    gone()
                } else {
                    visible()
                    val comment = item.comment
                    // This branch reads comment and its owner without null checks. Only the advert
                    // is tested.
                    val user = comment.owner

                    //Load content
                    Picasso.get().load(user.avatar).placeholder(R.drawable.ic_my_profile_avatar).into(userImageView)

                    val commented = "Новый комментарий от\n<b>${user.fullName}</b>:\n${comment.message}"

                    textView.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Html.fromHtml(commented, Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        @Suppress("DEPRECATION")
                        Html.fromHtml(commented)
                    }

                    //TODO commented time
                    val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH)

                    setOnClickListener {
                        // CommentsActivity receives the advert id and the comment position, which
                        // is enough to reach the comment itself.
                        context.startActivity(Intent(context, CommentsActivity::class.java)
                                .putExtra("id", advert.id)
                                .putExtra("comment_position", comment.commentPosition)
                        )
                    }
                }
            }
        }
    }

    class CommentResponseViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val userImageView: ImageView = itemView.findViewById(R.id.userImage)

        override fun bind(item: ResultNotif) {
            with(itemView) {
                val advert = item.advert

                if (advert == null) {
                    gone()
                } else {
                    visible()
                    // This holder reads commentResponse where CommentViewHolder reads comment,
                    // although both use the same layout.
                    val commentResponse = item.commentResponse
                    val user = commentResponse.owner

                    //Load content
                    Picasso.get().load(user.avatar).placeholder(R.drawable.ic_my_profile_avatar).into(userImageView)

                    val commentedResponse = "Ответ на ваш комментарий от\n<b>${user.fullName}</b>:\n${commentResponse.message}"

                    textView.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Html.fromHtml(commentedResponse, Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        @Suppress("DEPRECATION")
                        Html.fromHtml(commentedResponse)
                    }

                    //Load user image
                    Picasso.get().load(item.followingUser.avatar).placeholder(R.drawable.ic_my_profile_avatar).into(userImageView)

                    val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH)
                    timeTextView.text = dateFormat.format(DateUtils.convertToDate(item.createdAt))

                    setOnClickListener {
                        // Besides the comment position, the response position is passed so the
                        // screen can reach one reply inside that comment.
                        context.startActivity(Intent(context, CommentsActivity::class.java)
                                .putExtra("id", advert.id)
                                .putExtra("comment_position", commentResponse.commentPosition)
                                .putExtra("response_position", commentResponse.responsePosition)
                        )
                    }
                }
            }
        }
    }

    /**
     * These values are compared directly against feedType in onCreateViewHolder, so changing one
     * changes which holder that feed type gets.
     */
    companion object {
        const val TYPE_ADVERT_FROM_CATEGORY = 0
        const val TYPE_ADVERT_FROM_FOLLOWING = 1
        const val TYPE_COMMENT = 2
        const val TYPE_COMMENT_RESPONSE = 3
    }
}
