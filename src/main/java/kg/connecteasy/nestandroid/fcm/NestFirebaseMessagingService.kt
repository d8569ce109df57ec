/*
 * Handles Firebase Cloud Messaging events. A new token is stored through FCMTokenUtils, and each
 * incoming data message is routed by its keys. A non-empty feed_count is sent to MainActivity as a
 * broadcast, and handling stops there. Otherwise a known message type plus an advert_id starts an
 * asynchronous Retrofit fetch of the advert through App.getClient. Only a successful fetch with a
 * body leads to a notification, posted on the CHANNEL_ID channel, that opens AdsActivity with its
 * parent back stack.
 */
package kg.connecteasy.nestandroid.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.app.TaskStackBuilder
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.util.Random

import kg.connecteasy.nestandroid.App
import kg.connecteasy.nestandroid.R
import kg.connecteasy.nestandroid.model.Advert
import kg.connecteasy.nestandroid.ui.ads.AdsActivity
import kg.connecteasy.nestandroid.ui.main.MainActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The channel created on Android O and later and the notification builder both use this id, so
 * notifications land in that channel.
 */
const val CHANNEL_ID = "kg.connecteasy.nestandroid"

class NestFirebaseMessagingService : FirebaseMessagingService() {

    private val TAG = NestFirebaseMessagingService::class.java.simpleName

    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        FCMTokenUtils.saveTokenToPrefs(this, token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        Log.e(TAG, "Eah, it's working")
        val data = remoteMessage!!.data
        var advert_id : String? = null
        var feed_count : String? = null
        var push_message : String? = null

        feed_count = data["feed_count"]
        Log.e(TAG, data.toString())

        // Feed-count messages win: any advert_id or message in the same payload is ignored.
        if (feed_count != null && feed_count.isNotEmpty()) {
            val intent = Intent(MainActivity.BROADCAST_ACTION);
            intent.putExtra("feed_count", feed_count);
            Log.e(TAG, feed_count)
            sendBroadcast(intent)
            return
        }

        advert_id = data["advert_id"]
        push_message = data["message"]

        // Both keys are required, and if either is missing the message is dropped without a log.
        if (push_message != null && advert_id != null) {
            try {
                // Map the push type to the notification title; unknown types are ignored
                val message: String = when (push_message) {
                    "new_reply_to_comment" -> "Новый комментарий к вашей публикации"
                    "new_advert_in_category" -> "Добавлена новая публикация"
                    else -> ""
                }
                if (message.isNotEmpty())
                    // A non-numeric advert_id makes toInt throw NumberFormatException, which the
                    // empty catch absorbs, so no request is sent.
                    getAdvert(advert_id.toInt(), message)
            } catch (ignored: Exception) {
            }
        }
    }

    private fun getAdvert(id: Int, message: String) {
        val client = App.getClient(this)
        // enqueue returns at once, and the callbacks run later, so this service method finishes
        // before any notification exists.
        client.getAdvert(id)
            .enqueue(object : Callback<Advert> {
                override fun onFailure(call: Call<Advert>, t: Throwable) {
                    Log.e(TAG, t.message)
                    Log.e(TAG, t.stackTrace.toString())
                    Log.e(TAG, t.localizedMessage)
                }

                override fun onResponse(call: Call<Advert>, response: Response<Advert>) {
                    // Non-2xx responses and null bodies produce no notification and no log entry.
                    if (response.isSuccessful) {
                        val advert: Advert? = response.body()
                        advert?.let { sendNotification(id, it, message) }
                    }
                }
            })
    }

    private fun sendNotification(id: Int, advert: Advert, message: String) {
        val intent = Intent(this, AdsActivity::class.java)
        intent.putExtra("id", id)
        // The current time as action makes each Intent differ under filterEquals, so
        // getPendingIntent with request code 0 creates a fresh PendingIntent instead of
        // overwriting the extras of one already shown.
        intent.action = System.currentTimeMillis().toString()
        val stackBuilder = TaskStackBuilder.create(this)
        // Adds the parent activities declared for AdsActivity, so Back from the opened advert
        // returns into the app.
        stackBuilder.addParentStack(AdsActivity::class.java)
        stackBuilder.addNextIntent(intent)
        val resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)

        // nextInt(8999) yields 0 to 8998, so ids fall in 1000 to 9998, for example 42 gives 1042.
        // Separate ids keep earlier notifications visible, though two may share an id.
        val NOTIFICATION_ID = Random().nextInt(8999) + 1000

        val NOTIF_PRIORITY : Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationCompat.PRIORITY_MAX
        } else {
            NotificationCompat.PRIORITY_MAX
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is re-registered on every notification, and creating one with an existing id
        // keeps the same channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(CHANNEL_ID,
                "All Discount notifications",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            notificationChannel.enableVibration(true)
            notificationChannel.setShowBadge(true)
            notificationChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            assert(notificationManager != null)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // Before O the channel id is ignored, and priority and defaults decide how the
        // notification alerts.
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(message)
            .setSubText(advert.title)
            .setPriority(NOTIF_PRIORITY)
            .setCategory(Notification.CATEGORY_ALARM)
            .setDefaults(Notification.DEFAULT_ALL)
            .setAutoCancel(true)
            .setContentIntent(resultPendingIntent)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setSmallIcon(R.mipmap.ic_launcher_foreground)
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher_foreground)
        }

        // The notification uses the random id, so a later advert notification does not replace
        // this one unless the ids match.
        notificationManager.notify(NOTIFICATION_ID, builder.build())
    }
}
