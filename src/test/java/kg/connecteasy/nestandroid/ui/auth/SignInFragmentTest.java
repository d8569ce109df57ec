/*
 * Signs in through AuthActivity's sign-in tab, first with a wrong password and then with the right
 * one. page finds a tab's view by fragment class and is also used by the sign-up test. After the
 * failure no token may be saved. After success the test checks the saved token and user, the
 * started MainActivity, and that the push token saved beforehand reached the server and was then
 * cleared locally.
 */
package kg.connecteasy.nestandroid.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import kg.connecteasy.nestandroid.R;
import kg.connecteasy.nestandroid.ServerTest;
import kg.connecteasy.nestandroid.fcm.FCMTokenUtils;
import kg.connecteasy.nestandroid.retrofit.UserToken;
import kg.connecteasy.nestandroid.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignInFragmentTest extends ServerTest {

    /** The view of AuthActivity's tab of the given class. */
    static View page(AuthActivity activity, Class<? extends Fragment> tab) {
        // Returns the view of the first attached fragment of that class, or null if no such tab is
        // attached.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f)) return f.getView();
        return null;
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageTheRightOneSavesTokenAndUserSendsThePushTokenAndOpensMain() {
        // Saved before the activity starts, so the sign-in finds a push token waiting to be sent.
        FCMTokenUtils.INSTANCE.saveTokenToPrefs(app, "push-token-2");
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        View page = page(activity, SignInFragment.class);
        ((EditText) page.findViewById(R.id.phone_edit_text)).setText("+996700000002");
        EditText password = page.findViewById(R.id.password_edit_text);
        password.setText("password1");
        page.findViewById(R.id.sign_in_button).performClick();
        // The server's refusal text is shown unchanged as the toast.
        waitUntil(() -> "Невозможно войти с предоставленными учетными данными.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserToken.INSTANCE.hasToken(app));

        password.setText("password2");
        page.findViewById(R.id.sign_in_button).performClick();
        waitUntil(activity::isFinishing);
        assertEquals(server.store.tokenFor(server.store.user(2)), UserToken.INSTANCE.getToken(app));
        assertEquals(2, UserToken.INSTANCE.getUser(app).getId());
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
        // The device is recorded as "android:" followed by the push token. Once it has been sent,
        // prefs hold the empty string.
        waitUntil(() -> server.store.user(2).devices.contains("android:push-token-2"));
        assertEquals("", FCMTokenUtils.INSTANCE.getTokenFromPrefs(app));
    }
}
