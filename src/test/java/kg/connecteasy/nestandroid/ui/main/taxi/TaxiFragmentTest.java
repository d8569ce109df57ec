/*
 * Opens the taxi tab of MainActivity against the stub server. It checks the name and price shown
 * in a listed taxi's row, and the intents its phone and WhatsApp buttons start. It also checks
 * that a list arriving after the activity is destroyed, whether it holds taxis or is empty, causes
 * no error.
 */
package kg.connecteasy.nestandroid.ui.main.taxi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import kg.connecteasy.nestandroid.R;
import kg.connecteasy.nestandroid.ServerTest;
import kg.connecteasy.nestandroid.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TaxiFragmentTest extends ServerTest {

    @Test
    public void taxiTabListsTaxisAndDialsOrOpensWhatsApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation).findViewById(R.id.navigation_taxi).performClick();
        // The list exists only after the tab's fragment is shown, and the stub store holds 3
        // taxis.
        waitUntil(() -> main.findViewById(R.id.taxi_rv) != null
                && ((RecyclerView) main.findViewById(R.id.taxi_rv)).getChildCount() == 3);
        assertEquals("Такси", ((TextView) main.findViewById(R.id.title)).getText().toString());
        // Index 1 is the second taxi of the store.
        View row = ((RecyclerView) main.findViewById(R.id.taxi_rv)).getChildAt(1);
        assertEquals("Самосвал 10 тонн", ((TextView) row.findViewById(R.id.name_of_taxi)).getText().toString());
        assertEquals("от 2500 сом/рейс", ((TextView) row.findViewById(R.id.pricing)).getText().toString());

        row.findViewById(R.id.phone).performClick();
        Intent dial = next(main);
        // The phone button opens the dialer with a tel: URI of the taxi's number; it does not
        // place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+996555300400", dial.getDataString());
        row.findViewById(R.id.whatsapp).performClick();
        Intent whatsApp = next(main);
        // The WhatsApp button opens a WhatsApp send link carrying the same number.
        assertEquals(Intent.ACTION_VIEW, whatsApp.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=+996555300400", whatsApp.getDataString());
    }

    /** A taxi list, with taxis or empty, that comes after the screen has gone is dropped. */
    @Test
    public void aListComingAfterTheScreenHasGoneIsDropped() {
        leaveBeforeTheListComes();
        // The second run gets an empty list.
        server.store.taxis.clear();
        leaveBeforeTheListComes();
    }

    private void leaveBeforeTheListComes() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        synchronized (server.store) {
            main.get().findViewById(R.id.navigation).findViewById(R.id.navigation_taxi).performClick();
            // Running the pending transactions starts the fragment and its request inside the
            // lock, so the answer can only arrive after destroy().
            main.get().getSupportFragmentManager().executePendingTransactions();
            main.pause().stop().destroy();
        }
        // The test passes if the late list is delivered without throwing.
        settle();
    }
}
