package kg.connecteasy.nestandroid.ui.main.my_ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import kg.connecteasy.nestandroid.R;
import kg.connecteasy.nestandroid.ServerTest;
import kg.connecteasy.nestandroid.ui.ads.MyAdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MyAdsFragmentTest extends ServerTest {

    @Test
    public void pagesOwnAdvertsDeletesAfterConfirmationAndOpensOne() throws Exception {
        signInAs(1);
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MyAdsFragment()).commitNow();
        RecyclerView rv = host.get().findViewById(R.id.my_ads_RV);
        waitUntil(() -> rv.getAdapter().getItemCount() == 10);
        host.pause().resume();
        waitUntil(() -> rv.getAdapter().getItemCount() == 12);

        View first = row(rv, 0);
        assertEquals(server.store.advert(21).title, ((TextView) first.findViewById(R.id.description)).getText().toString());
        first.findViewById(R.id.delete).performClick();
        button(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(server.store.advert(21));
        first.findViewById(R.id.delete).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> rv.getAdapter().getItemCount() == 11);
        assertNull(server.store.advert(21));

        row(rv, 0).performClick();
        Intent open = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(MyAdActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(19, open.getIntExtra("id", 0));
    }

    private void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The item view of a list row (laid out by hand: no frames run here). */
    private View row(RecyclerView rv, int position) {
        waitUntil(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 4000);
            return rv.findViewHolderForAdapterPosition(position) != null;
        });
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }
}
