/*
 * Walks the forgot-password dialog opened from AuthActivity's sign-in tab through phone, SMS code
 * and new password. It then signs in with the new password on the same tab. Each step's button
 * reveals the next section, and the test waits for that section to become visible before filling
 * it. The code is the last six characters of the newest log line tagged PhoneAuthProvider. The
 * result is checked in the store and by a fresh sign-in.
 */
package kg.connecteasy.nestandroid.ui.auth.reset;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import kg.connecteasy.nestandroid.R;
import kg.connecteasy.nestandroid.ServerTest;
import kg.connecteasy.nestandroid.retrofit.UserToken;
import kg.connecteasy.nestandroid.ui.auth.AuthActivity;
import kg.connecteasy.nestandroid.ui.auth.SignInFragment;
import kg.connecteasy.nestandroid.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class ResetPasswordDialogTest extends ServerTest {

    @Test
    public void forgotPasswordResetsItWithTheLoggedCodeAndTheNewOneSignsIn() {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        View signIn = null;
        // Keeps the view of the last SignInFragment found; it stays null if none is attached, and
        // the click below would then throw.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof SignInFragment) signIn = f.getView();
        signIn.findViewById(R.id.forgot_password).performClick();
        // Idling the main looper lets the dialog fragment's transaction run, so the lookup by tag
        // finds it.
        shadowOf(Looper.getMainLooper()).idle();
        View v = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ResetPasswordDialog")).getView();

        ((EditText) v.findViewById(R.id.phone)).setText("+996700000001");
        v.findViewById(R.id.reset).performClick();
        waitUntil(() -> v.findViewById(R.id.verification_field).getVisibility() == View.VISIBLE);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String sms = logs.get(logs.size() - 1).msg;
        ((EditText) v.findViewById(R.id.code)).setText(sms.substring(sms.length() - 6));
        v.findViewById(R.id.verify_phone).performClick();
        waitUntil(() -> v.findViewById(R.id.password_field).getVisibility() == View.VISIBLE);
        ((EditText) v.findViewById(R.id.password1)).setText("newpass1");
        ((EditText) v.findViewById(R.id.password2)).setText("newpass1");
        v.findViewById(R.id.button_restore).performClick();
        // Peeking leaves the started intent in place for next to read below.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
        assertEquals("newpass1", server.store.user(1).password);

        ((EditText) signIn.findViewById(R.id.phone_edit_text)).setText("+996700000001");
        ((EditText) signIn.findViewById(R.id.password_edit_text)).setText("newpass1");
        signIn.findViewById(R.id.sign_in_button).performClick();
        waitUntil(activity::isFinishing);
        assertEquals(server.store.tokenFor(server.store.user(1)), UserToken.INSTANCE.getToken(app));
    }
}
