package kg.connecteasy.nestandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import java.util.function.BooleanSupplier;

import kg.connecteasy.nestandroid.retrofit.UserToken;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        // Retrofit answers on the main looper only on the Android VM, as on a device: let it see that VM.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    @Before
    public void startServer() {
        server = NestServer.start(8090);
        app = (App) RuntimeEnvironment.getApplication();
        App.deleteClient();
        // Robolectric creates no manifest providers by itself; Picasso finds its context through its own.
        Robolectric.setupContentProvider(PicassoProvider.class);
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

    /** Signs user {@code id} of the seed data in as sign-in leaves it: token and user saved. */
    protected void signInAs(int id) throws Exception {
        UserToken.INSTANCE.saveToken(server.store.tokenFor(server.store.user(id)), app);
        App.deleteClient();
        UserToken.INSTANCE.saveUser(app, App.getClient(app).getUserInfo().execute().body());
    }

    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
