package kg.connecteasy.nestandroid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import kg.connecteasy.nestandroid.ui.launch.LaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start on this machine (README): the server stand-in starts, LaunchActivity is launched as the
 * launcher would, the permissions it asks for are granted, and what the screen shows is printed.
 * Not part of the test run (its name is not a test's); run it with -Dtest=Start.
 */
public class Start extends ServerTest {

    @Test
    public void start() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.CALL_PHONE);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.country_spinner);
        waitUntil(() -> spinner.getAdapter() != null);
        System.out.println("== " + activity.getClass().getSimpleName() + " (server stand-in at " + server.baseUrl() + ")");
        print(activity.getWindow().getDecorView(), "");
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) System.out.println("  country choice: " + spinner.getAdapter().getItem(i));
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        else if (view instanceof Spinner) System.out.println(indent + "Spinner: " + ((Spinner) view).getSelectedItem());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
