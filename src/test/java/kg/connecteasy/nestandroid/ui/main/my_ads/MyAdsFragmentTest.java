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
}
