/*
 * Covers the notifications feed against the stub server. The first test goes from a broadcast that
 * sets MainActivity's badge, through opening NewNotificationsActivity, to the four kinds of feed
 * rows and the screens each one opens, then back to MainActivity with the badge reset. The other
 * tests check that each page is requested only once, and that NotificationAdapter hides a row
 * whose item has no advert and shows it again when the same holder is bound to an item that has
 * one. A comment posted as user 3 on advert 2 seeds the feed that user 2 sees.
 */
package kg.connecteasy.nestandroid.ui.newnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import kg.connecteasy.nestandroid.App;
import kg.connecteasy.nestandroid.R;
import kg.connecteasy.nestandroid.ServerTest;
import kg.connecteasy.nestandroid.model.CommentPost;
import kg.connecteasy.nestandroid.model.notifModel.ResultNotif;
import kg.connecteasy.nestandroid.ui.ads.AdsActivity;
import kg.connecteasy.nestandroid.ui.comment.CommentsActivity;
import kg.connecteasy.nestandroid.ui.customView.animatedIcon.drawables.NotificationAlert;
import kg.connecteasy.nestandroid.ui.main.MainActivity;
import kg.connecteasy.nestandroid.ui.notificationsubscibe.NotifCategory1Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewNotificationsActivityTest extends ServerTest {

    private RecyclerView rv(Activity activity) {
        return activity.findViewById(R.id.rv);
    }

    private View tap(RecyclerView rv, int position) {
        // An off-screen row has no holder, so it is scrolled into view and waited for before it is
        // clicked.
        rv.scrollToPosition(position);
        waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        row.performClick();
        return row;
    }

    @Test
    public void feedOfFourKindsPagesOpensItemsAndBackResetsTheBadge() throws Exception {
        signInAs(3);
        // Posting as user 3 puts a new comment on advert 2 into user 2's feed, so the feed holds
        // 19 items where it would otherwise hold 18.
        App.getClient(app).addComment(2, new CommentPost("Еще актуально?")).execute();
        signInAs(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotificationAlert badge = (NotificationAlert) ((ImageView) main.findViewById(R.id.animatedIcon)).getDrawable();
        // The count arrives as a string extra of MainActivity's broadcast, which is what sets the
        // badge here.
        app.sendBroadcast(new Intent(MainActivity.Companion.getBROADCAST_ACTION()).putExtra("feed_count", "19"));
        waitUntil(() -> badge.getNotificationCount() == 19);
        main.findViewById(R.id.animatedIcon).performClick();
        // This intent is kept so it can be handed back with the result at the end.
        Intent open = next(main);
        NewNotificationsActivity activity = Robolectric.buildActivity(NewNotificationsActivity.class, open).setup().get();
        RecyclerView rv = rv(activity);
        // the first page's last rows are on screen, so the second page follows by itself
        waitUntil(() -> rv.getAdapter().getItemCount() == 19);
        // newest first: user 3's comment on advert 2, user 1's reply on advert 1, advert 22 in category 101, user 1's advert 21
        int[] kinds = {2, 3, 0, 1};
        // Item view types: 2 comment, 3 reply, 0 advert in a category, 1 advert of a followed
        // user.
        for (int i = 0; i < 4; i++) assertEquals(kinds[i], rv.getAdapter().getItemViewType(i));

        TextView text = tap(rv, 0).findViewById(R.id.text);
        assertTrue(text.getText().toString().contains("Еще актуально?"));
        Intent comments = next(activity);
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(2, comments.getIntExtra("id", 0));
        tap(rv, 1);
        Intent reply = next(activity);
        assertEquals(1, reply.getIntExtra("id", 0));
        // response_position is sent as a string, here "0".
        assertEquals("0", reply.getStringExtra("response_position"));
        tap(rv, 2);
        Intent advert = next(activity);
        assertEquals(AdsActivity.class.getName(), advert.getComponent().getClassName());
        assertEquals(22, advert.getIntExtra("id", 0));
        tap(rv, 3);
        assertEquals(21, next(activity).getIntExtra("id", 0));

        // Once the feed has been opened, the server reports a feed count of 0.
        assertEquals(0, App.getClient(app).getNotifCount().execute().body().getFeedCount());

        shadowOf(activity).clickMenuItem(R.id.action_notification_setting);
        assertEquals(NotifCategory1Activity.class.getName(), next(activity).getComponent().getClassName());

        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The back press set RESULT_OK, and handing that result to MainActivity must clear the
        // badge.
        shadowOf(main).receiveResult(open, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertEquals(0, badge.getNotificationCount());
    }

    @Test
    public void feedAsksForEachPageOnce() throws Exception {
        signInAs(2);
        RecyclerView rv = rv(Robolectric.buildActivity(NewNotificationsActivity.class).setup().get());
        waitUntil(() -> rv.getAdapter().getItemCount() >= 10);
        // scrolling on while page 2 is on its way asks for it no second time
        for (int i = 0; i < 3; i++) rv.scrollBy(0, 300);
        // Without the extra comment, user 2's feed holds 18 items: a page of 10 and then 8.
        waitUntil(() -> rv.getAdapter().getItemCount() >= 18);
        for (int i = 0; i < 3; i++) {
            rv.scrollBy(0, -300);
            rv.scrollBy(0, 3000);
            long end = System.currentTimeMillis() + 300;
            // A fixed 300 ms pause gives any duplicate page request time to arrive before the next
            // round.
            waitUntil(() -> System.currentTimeMillis() > end);
        }
        assertEquals(18, rv.getAdapter().getItemCount());
    }

    /** A row of an item whose advert is gone is hidden; the same row bound to an item with its advert shows it. */
    @Test
    public void rowsOfItemsWithoutAdvertAreHiddenAndShownAgainWhenReused() throws Exception {
        signInAs(3);
        App.getClient(app).addComment(2, new CommentPost("Еще актуально?")).execute();
        signInAs(2);
        RecyclerView rv = rv(Robolectric.buildActivity(NewNotificationsActivity.class).setup().get());
        ArrayList<ResultNotif> items = new ArrayList<>();
        Gson gson = new Gson();
        // newest first, one of each kind: comment, reply, advert in a category, advert of a followed user
        for (ResultNotif item : App.getClient(app).getNotification(1).execute().body().getResults().subList(0, 4)) {
            JsonObject noAdvert = gson.toJsonTree(item).getAsJsonObject();
            // Removing the "advert" key from the JSON tree gives a copy of the item whose advert
            // is missing.
            noAdvert.remove("advert");
            items.add(item);
            // Even indexes hold the original items and odd indexes their copies without an advert,
            // 8 items in all.
            items.add(gson.fromJson(noAdvert, ResultNotif.class));
        }
        // The adapter is used on its own, not attached to rv; rv only serves as the parent for new
        // holders.
        NotificationAdapter adapter = new NotificationAdapter(rv.getContext());
        adapter.swapData(items);
        // For each kind: bind the item, then its copy without an advert (the row is hidden), then
        // the item again (the row is visible).
        for (int i = 0; i < 8; i += 2) {
            NotificationAdapter.BaseViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            adapter.bindViewHolder(holder, i + 1);
            assertEquals(View.GONE, holder.itemView.getVisibility());
            adapter.bindViewHolder(holder, i);
            assertEquals(View.VISIBLE, holder.itemView.getVisibility());
        }
    }
}
