/*
 * Tests LaunchActivity's first launch: after the country spinner fills from the server, start
 * saves the chosen country's id and phone prefix and opens MainActivity. launch grants the
 * permissions up front and waits for three countries. The second test removes the chosen country
 * from the store before start. The screen then stays open, and a new launch does not move on by
 * itself.
 */
package kg.connecteasy.nestandroid.ui.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.Spinner;

import kg.connecteasy.nestandroid.R;
import kg.connecteasy.nestandroid.ServerTest;
import kg.connecteasy.nestandroid.retrofit.CountrySaver;
import kg.connecteasy.nestandroid.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchActivityTest extends ServerTest {

    /** A first launch with the permissions granted, once its countries have come. */
    private LaunchActivity launch() {
        // Granted before the activity is built, so the launch reaches the country choice with
        // every permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.CALL_PHONE);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.country_spinner);
        // The adapter is null until the countries arrive, so it is checked before its count.
        waitUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 3);
        return activity;
    }

    @Test
    public void firstLaunchSavesTheChosenCountryAndOpensMain() {
        LaunchActivity activity = launch();
        Spinner spinner = activity.findViewById(R.id.country_spinner);
        spinner.setSelection(1);
        activity.findViewById(R.id.start_button).performClick();
        waitUntil(activity::isFinishing);
        assertEquals(2, CountrySaver.INSTANCE.getCountryId(activity));
        assertEquals("+7", CountrySaver.INSTANCE.getCountryPhonePrefix(activity));
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    /** A country the server no longer has answers 404: the launch stays, and the next one asks for the country again. */
    @Test
    public void aStartWhoseCountryRequestFailsLeavesTheCountryChoiceToTheNextLaunch() throws Exception {
        LaunchActivity activity = launch();
        ((Spinner) activity.findViewById(R.id.country_spinner)).setSelection(2);
        // The country at spinner position 2 was chosen before this removal, so start then asks for
        // a country the store no longer has.
        server.store.countries.remove(2);
        activity.findViewById(R.id.start_button).performClick();
        settle();
        // A failed start leaves the activity open and saves no navigation.
        assertFalse(activity.isFinishing());

        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitUntil(() -> true);
        assertFalse(again.isFinishing());
        // The second launch starts no activity, so the country is asked for again.
        assertNull(next(again));
    }
}
