package kg.connecteasy.nestandroid.ui.launch;

import static org.junit.Assert.assertEquals;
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

    @Test
    public void firstLaunchSavesTheChosenCountryAndOpensMain() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.CALL_PHONE);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.country_spinner);
        waitUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 3);
        spinner.setSelection(1);
        activity.findViewById(R.id.start_button).performClick();
        waitUntil(activity::isFinishing);
        assertEquals(2, CountrySaver.INSTANCE.getCountryId(activity));
        assertEquals("+7", CountrySaver.INSTANCE.getCountryPhonePrefix(activity));
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
    }
}
