/*
 * Hosts MyAdsFragment in a bare FragmentActivity, signed in, and checks the list of the user's own
 * adverts against the stub store. The checks cover paging and reloading after a pause and resume,
 * deletion behind a confirmation dialog, failed deletions and answers that arrive after the
 * fragment is removed. The helpers titles() and owned() give the list's titles and the store's
 * titles in matching form, so the two can be compared as whole lists. The store is changed
 * directly between steps to stand for changes made on other screens.
 */
package kg.connecteasy.nestandroid.ui.main.my_ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kg.connecteasy.nestandroid.R;
import kg.connecteasy.nestandroid.ServerTest;
import kg.connecteasy.nestandroid.ui.ads.MyAdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class MyAdsFragmentTest extends ServerTest {

    /** The titles of all rows, each row laid out in turn. */
    private List<String> titles(RecyclerView rv) {
        List<String> titles = new ArrayList<>();
        // The count comes from the adapter and each title from the view that row() lays out for
        // that position.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            titles.add(((TextView) row(rv, i).findViewById(R.id.description)).getText().toString());
        return titles;
    }

    /** The user's adverts on the server, as the list shows them. */
    private List<String> owned() {
        List<String> titles = new ArrayList<>();
        // Titles are kept in store order, so comparing them with titles() also checks the order of
        // the list.
        server.store.adverts(a -> a.owner.id == 1).forEach(a -> titles.add(a.title));
        return titles;
    }

    @Test
    public void pagesOwnAdvertsAnewOnEachReturnDeletesAfterConfirmationAndOpensOne() throws Exception {
        signInAs(1);
        // The controller is kept so the host can be paused and resumed, which is the event the
        // fragment reloads on.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MyAdsFragment()).commitNow();
        RecyclerView rv = host.get().findViewById(R.id.my_ads_RV);
        // User 1 owns 12 adverts at the start.
        scrollToEnd(rv, 12);
        waitUntil(() -> {
            layOut(rv);
            for (int i = 0; i < rv.getChildCount(); i++)
                if (((ImageView) rv.getChildAt(i).findViewById(R.id.image)).getDrawable() == null) return false;
            return true;
        });

        // Back from the advert screens: advert 19 was deleted there, advert 17 lost its photos.
        Store.Advert deleted = server.store.advert(19);
        server.store.adverts.remove(deleted);
        server.store.advert(17).images.clear();
        // Pausing and resuming stands for the return from another screen, and the fragment reloads
        // its first page then.
        host.pause().resume();
        waitUntil(() -> rv.getAdapter().getItemCount() < 12);
        View second = row(rv, 1);
        // Row 1 is advert 17, and its photo must be gone, which shows that the rebound row drops
        // the image it showed before.
        assertEquals(server.store.advert(17).title, ((TextView) second.findViewById(R.id.description)).getText().toString());
        assertNull(((ImageView) second.findViewById(R.id.image)).getDrawable());
        // 12 less the deleted advert 19 leaves 11.
        scrollToEnd(rv, 11);
        assertEquals(owned(), titles(rv));

        View first = row(rv, 0);
        first.findViewById(R.id.delete).performClick();
        button(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the dialog leaves advert 21, the one in row 0, on the server.
        assertNotNull(server.store.advert(21));
        first.findViewById(R.id.delete).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        // Confirming removes it from the server and from the list: 11 becomes 10.
        waitUntil(() -> rv.getAdapter().getItemCount() == 10);
        scrollToEnd(rv, 10);
        assertNull(server.store.advert(21));

        // A full first page, and one more advert on the server since: it comes on scrolling after the return.
        server.store.adverts.add(deleted);
        rv.scrollToPosition(0);
        host.pause().resume();
        // Row 0 must show advert 19 again once it is back in the store and the screen has been
        // reloaded.
        waitUntil(() -> ((TextView) rv.getChildAt(0).findViewById(R.id.description)).getText().toString().equals(deleted.title));
        scrollToEnd(rv, 11);
        assertEquals(owned(), titles(rv));

        row(rv, 0).performClick();
        Intent open = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(MyAdActivity.class.getName(), open.getComponent().getClassName());
        // Row 0 is now advert 19, and its id is passed to MyAdActivity.
        assertEquals(19, open.getIntExtra("id", 0));
    }

    @Test
    public void aDeleteThatFailsOnTheNetworkKeepsTheRowAndSaysSo() throws Exception {
        signInAs(1);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyAdsFragment()).commitNow();
        RecyclerView rv = host.findViewById(R.id.my_ads_RV);
        scrollToEnd(rv, 12);
        row(rv, 0).findViewById(R.id.delete).performClick();
        // Stopping the server between opening the dialog and confirming makes the delete request
        // fail.
        server.stop();
        button(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.error_message_network), ShadowToast.getTextOfLatestToast());
        // All 12 rows are kept after the failure.
        assertEquals(12, rv.getAdapter().getItemCount());
    }

    @Test
    public void noAdvertsComingAfterTheScreenHasGoneAreDropped() throws Exception {
        signInAs(2);
        // User 2 owns no adverts afterwards, so the fragment gets an empty list.
        server.store.adverts.removeIf(a -> a.owner.id == 2);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyAdsFragment fragment = new MyAdsFragment();
        // The add and the remove happen inside the store lock, so the empty answer can only arrive
        // after the fragment is gone.
        synchronized (server.store) {
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        }
        settle();
    }
}
