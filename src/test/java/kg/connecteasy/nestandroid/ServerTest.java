package kg.connecteasy.nestandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import kg.connecteasy.nestandroid.retrofit.UserToken;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Retrofit;

import stubserver.NestServer;

/**
 * Base of the tests: the server stand-in runs in-process on the port that the base_url setting names, with
 * fresh seeded data for every test; the app's client is rebuilt so that it reads this test's saved token.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected NestServer server;
    protected App app;

    static {
        // Retrofit delivers answers on the main thread only where it finds Android's VM name, as on a device;
        // it decides once, when its first builder is made.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
    }

    @Before
    public void startServer() {
        server = NestServer.start(8090);
        app = (App) RuntimeEnvironment.getApplication();
        // A device always has this folder; Robolectric leaves it unset, and Fresco.initialize reads it.
        app.getApplicationInfo().nativeLibraryDir = app.getFilesDir().getPath();
        // Android starts the manifest's content providers, Robolectric does not: Picasso's gives Picasso its context
        Robolectric.setupContentProvider(PicassoProvider.class);
        App.deleteClient();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds: server answers arrive on other threads. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Lets late server answers arrive: a wrong extra page, a crash on a late answer, or an answer that shows nothing. */
    protected void settle() {
        long end = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Signs user {@code id} of the seed data in as sign-in leaves it: token and user saved. */
    protected void signInAs(int id) throws Exception {
        UserToken.INSTANCE.saveToken(server.store.tokenFor(server.store.user(id)), app);
        App.deleteClient();
        UserToken.INSTANCE.saveUser(app, App.getClient(app).getUserInfo().execute().body());
    }

    /** Scrolls to the end until {@code total} rows have come, then once more: no further page may come. */
    protected void scrollToEnd(RecyclerView rv, int total) throws InterruptedException {
        waitUntil(() -> {
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            return rv.getAdapter().getItemCount() >= total;
        });
        rv.scrollToPosition(total - 1);
        waitUntil(() -> true);
        settle();
        assertEquals(total, rv.getAdapter().getItemCount());
    }

    /** Taps a button of the dialog on screen. */
    protected static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The item view of a list row once its data has arrived. */
    protected View row(RecyclerView rv, int position) {
        waitUntil(() -> {
            layOut(rv);
            return rv.findViewHolderForAdapterPosition(position) != null;
        });
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays the view out by hand, as the screen shows it (no frames run here). */
    protected static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Plays a camera app that answers OK at once (see {@link #capture}). */
    protected void takePhoto(Activity activity, byte[] picture) throws Exception {
        shadowOf(activity).receiveResult(capture(activity, picture), Activity.RESULT_OK, null);
    }

    /**
     * Plays a camera app: "Камера" of the dialog on screen starts it and it writes the picture to the Uri that it is
     * handed; returns the intent that started it, for the answer.
     */
    protected Intent capture(Activity activity, byte[] picture) throws Exception {
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        button(AlertDialog.BUTTON_NEGATIVE);
        Intent capture = next(activity);
        try (OutputStream out = app.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(picture);
        }
        return capture;
    }
}
