/*
 * Checks how NestFirebaseMessagingService handles data messages, against a live MainActivity. Each
 * test builds the main screen and the service, then feeds messages through push. It reads the
 * results from the NotificationAlert badge on the main screen and from the shadow
 * NotificationManager. A feed_count value sets the badge. An advert_id with a known message type
 * makes the service fetch that advert and post a notification that opens AdsActivity. The second
 * test checks that a message carrying a count gets no notification, and that unknown types and
 * non-numeric ids add none.
 */
package kg.connecteasy.nestandroid.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kg.connecteasy.nestandroid.R;
import kg.connecteasy.nestandroid.ServerTest;
import kg.connecteasy.nestandroid.ui.ads.AdsActivity;
import kg.connecteasy.nestandroid.ui.customView.animatedIcon.drawables.NotificationAlert;
import kg.connecteasy.nestandroid.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NestFirebaseMessagingServiceTest extends ServerTest {
    private NestFirebaseMessagingService service;
    private MainActivity main;

    @Before
    public void startScreenAndService() {
        // The badge that badge() reads is on this activity, so it must exist before any push.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        service = Robolectric.setupService(NestFirebaseMessagingService.class);
    }

    /**
     * Reads the arguments as alternating key and value; an odd count makes the last key read past
     * the array end.
     */
    private void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        service.onMessageReceived(new RemoteMessage(data));
        // Idling runs whatever was posted to the main looper, so the badge checks that follow need
        // no wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int badge() {
        // The casts fail if R.id.animatedIcon ever holds a drawable other than NotificationAlert.
        return ((NotificationAlert) ((ImageView) main.findViewById(R.id.animatedIcon)).getDrawable()).getNotificationCount();
    }

    private List<Notification> notifications() {
        // Lists every notification posted during this test, in posting order.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String text(Notification n, String key) {
        // A missing extra throws NullPointerException, which fails the test instead of comparing
        // against null.
        return n.extras.getCharSequence(key).toString();
    }

    @Test
    public void pushesFeedTheBadgeAndNotifyOfAdvertsAndTheTokenIsKept() {
        // onNewToken must store the token where FCMTokenUtils reads it back.
        service.onNewToken("push-token-1");
        assertEquals("push-token-1", FCMTokenUtils.INSTANCE.getTokenFromPrefs(app));

        push("feed_count", "7");
        assertEquals(7, badge());

        // This notification waits on a server fetch of advert 3, hence waitUntil; its subtext must
        // be that advert's title.
        push("advert_id", "3", "message", "new_advert_in_category");
        waitUntil(() -> notifications().size() == 1);
        Notification n = notifications().get(0);
        assertEquals("Добавлена новая публикация", text(n, Notification.EXTRA_TITLE));
        assertEquals(server.store.advert(3).title, text(n, Notification.EXTRA_SUB_TEXT));
        // The PendingIntent's saved intents come in stack order, and the last one is the screen
        // that opens on tap.
        Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
        Intent open = opens[opens.length - 1];
        assertEquals(AdsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getIntExtra("id", -1));
    }

    @Test
    public void feedCountGoesFirstAndUnknownTypesAreDropped() {
        // The view counters are read before the pushes so the final comparisons can show which
        // adverts were fetched.
        int views1 = server.store.advert(1).views, views2 = server.store.advert(2).views;
        // The count wins over the advert part here: the badge becomes 4 and advert 1 gets no
        // notification.
        push("feed_count", "4", "advert_id", "1", "message", "new_reply_to_comment");
        assertEquals(4, badge());
        // Neither an unknown type nor a non-numeric advert_id may add a notification.
        push("advert_id", "2", "message", "advert_liked");
        push("advert_id", "x", "message", "new_reply_to_comment");
        // an empty feed_count is no count: the advert part of the message is handled
        push("feed_count", "", "advert_id", "5", "message", "new_reply_to_comment");
        assertEquals(4, badge());

        // The test waits for one notification and then requires exactly one. That single
        // notification, for advert 5, shows the three earlier advert parts added none.
        waitUntil(() -> notifications().size() >= 1);
        assertEquals(1, notifications().size());
        assertEquals("Новый комментарий к вашей публикации", text(notifications().get(0), Notification.EXTRA_TITLE));
        assertEquals(server.store.advert(5).title, text(notifications().get(0), Notification.EXTRA_SUB_TEXT));
        // the dropped messages never asked the server for their adverts
        assertEquals(views1, server.store.advert(1).views);
        assertEquals(views2, server.store.advert(2).views);
    }
}
