/*
 * Tests sign-up on AuthActivity's second tab, including phone verification whose code is read from
 * the log. openSignUp switches the pager to that tab and waits for its three countries. fill types
 * the four fields and clicks submit. smsCode takes the last six characters of the newest log line
 * tagged PhoneAuthProvider. The third test drives SignUpViewModel directly and waits on its state
 * value before and after entering the code, then reads the refusal toast.
 */
package kg.connecteasy.nestandroid.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

import kg.connecteasy.nestandroid.R;
import kg.connecteasy.nestandroid.ServerTest;
import kg.connecteasy.nestandroid.fcm.FCMTokenUtils;
import kg.connecteasy.nestandroid.retrofit.CountrySaver;
import kg.connecteasy.nestandroid.retrofit.UserToken;
import kg.connecteasy.nestandroid.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class SignUpFragmentTest extends ServerTest {
    /**
     * Both fields are set by openSignUp; field and fill read page and need it first.
     */
    private AuthActivity activity;
    private View page;

    /** The sign-up tab of AuthActivity, once its countries have loaded. */
    private void openSignUp() {
        activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.auth_view_pager)).setCurrentItem(1);
        page = SignInFragmentTest.page(activity, SignUpFragment.class);
        waitUntil(() -> ((Spinner) page.findViewById(R.id.country_spinner)).getCount() == 3);
    }

    private EditText field(int id) {
        return page.findViewById(id);
    }

    private void fill(String name, String phone, String password, String password2) {
        field(R.id.set_name_edit_text).setText(name);
        field(R.id.phone_number_edit_text).setText(phone);
        field(R.id.password_edit_text).setText(password);
        field(R.id.confim_password_edit_text).setText(password2);
        // Field errors are asserted straight after this click without waiting, so local validation
        // happens within the click itself.
        page.findViewById(R.id.sign_in_button).performClick();
    }

    /** The code of the last SMS the sign-in stand-in "sent". */
    static String smsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String msg = logs.get(logs.size() - 1).msg;
        // Needs at least one log entry under the tag; with an empty log, logs.size() - 1 is -1 and
        // get throws.
        return msg.substring(msg.length() - 6);
    }

    @Test
    public void signUpWithTheLoggedCodeCreatesTheAccountSendsThePushTokenAndOpensMain() {
        FCMTokenUtils.INSTANCE.saveTokenToPrefs(app, "push-1");
        openSignUp();
        ((Spinner) page.findViewById(R.id.country_spinner)).setSelection(1);
        Spinner region = page.findViewById(R.id.region_spinner);
        // Selecting country 1 loads its regions. Waiting for 3 keeps region.setSelection from
        // hitting the old list.
        waitUntil(() -> region.getCount() == 3);
        region.setSelection(1);
        fill("Асель", "+77010000099", "secret", "secret");
        waitUntil(() -> page.findViewById(R.id.verify_phone_layout).getVisibility() == View.VISIBLE);
        field(R.id.code_field).setText(smsCode());
        page.findViewById(R.id.confirm_button).performClick();
        // Finishing alone is not enough: the user must also exist and have a device, because the
        // push token is sent after the account is created.
        waitUntil(() -> activity.isFinishing() && server.store.userByPhone("+77010000099") != null
                && !server.store.userByPhone("+77010000099").devices.isEmpty());
        Store.User user = server.store.userByPhone("+77010000099");
        assertEquals(Arrays.asList("Асель", "secret", 2, 7),
                Arrays.asList(user.fullName, user.password, user.countryId, user.regionId));
        assertEquals(server.store.tokenFor(user), UserToken.INSTANCE.getToken(app));
        assertEquals(Arrays.asList("android:push-1"), user.devices);
        // The chosen country's phone prefix is saved locally.
        assertEquals("+7", CountrySaver.INSTANCE.getCountryPhonePrefix(app));
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void formChecksMarkEveryBadFieldAndAnExistingPhoneGetsNoSms() {
        openSignUp();
        // Every bad field is marked in one click. The password itself gets no error, only its
        // confirmation.
        fill("", "", "secret", "other");
        assertEquals("Имя пользователя не может быть пустым", String.valueOf(field(R.id.set_name_edit_text).getError()));
        assertEquals("Введите номер телефона", String.valueOf(field(R.id.phone_number_edit_text).getError()));
        assertNull(field(R.id.password_edit_text).getError());
        assertEquals("пароли не совпадают", String.valueOf(field(R.id.confim_password_edit_text).getError()));

        fill("Асель", "+996700000001", "secret", "secret");
        assertNull(field(R.id.set_name_edit_text).getError());
        assertNull(field(R.id.phone_number_edit_text).getError());
        assertNull(field(R.id.confim_password_edit_text).getError());
        // The server refuses an existing phone before any SMS, so nothing is logged under the tag
        // and verification stays hidden.
        waitUntil(() -> "Такой пользователь уже существует".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowLog.getLogsForTag("PhoneAuthProvider").isEmpty());
        assertEquals(View.GONE, page.findViewById(R.id.verify_phone_layout).getVisibility());
    }

    @Test
    public void aRefusedSignUpShowsThePhoneErrorThenTheNameErrorThenTheRawBody() {
        Activity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // The first call has both a bad phone and a blank name, but only the phone message is
        // shown. With a valid phone the name message follows. With both valid, the raw body for
        // the region error is shown.
        assertEquals("Введите правильный номер телефона.", signUpError(activity, " ", "+99612345", "1"));
        assertEquals("Это поле не может быть пустым.", signUpError(activity, " ", "+996555123456", "1"));
        assertEquals("{\"user_region\":[\"Область не найдена в этой стране.\"]}",
                signUpError(activity, "Асель", "+996555123456", "7"));
        assertNull(server.store.userByPhone("+996555123456"));
    }

    /** Signs up in country 1 with the logged code; answers the toast shown on the server's refusal. */
    private String signUpError(Activity activity, String name, String phone, String region) {
        // A fresh view model for each attempt, so state from an earlier refusal is not carried
        // over.
        SignUpViewModel viewModel = new SignUpViewModel();
        viewModel.startPhoneNumberVerification(activity, name, phone, "secret", "1", region);
        waitUntil(() -> Integer.valueOf(2).equals(viewModel.getState().getValue()));
        // The code is read only after the first wait, when the new log entry exists.
        viewModel.verifyPhoneNumberWithCode(smsCode());
        waitUntil(() -> Integer.valueOf(9).equals(viewModel.getState().getValue()));
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
