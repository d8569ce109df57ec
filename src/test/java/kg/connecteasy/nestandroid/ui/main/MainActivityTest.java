/*
 * Drives MainActivity under Robolectric against the stub server of ServerTest, either signed in as
 * a store user or signed out. Small helpers read the badge count from the animated icon's
 * NotificationAlert drawable, the drawer header text and menu, the primary navigation fragment and
 * the toolbar title. tab() clicks a bottom-navigation item. Each test builds a fresh activity and
 * checks which fragment is shown, or which activity is started, after each control is used.
 */
package kg.connecteasy.nestandroid.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.ImageView;
import android.widget.TextView;

import kg.connecteasy.nestandroid.R;
import kg.connecteasy.nestandroid.ServerTest;
import kg.connecteasy.nestandroid.retrofit.UserToken;
import kg.connecteasy.nestandroid.ui.add_advert.AddCategoryActivity;
import kg.connecteasy.nestandroid.ui.auth.AuthActivity;
import kg.connecteasy.nestandroid.ui.customView.animatedIcon.drawables.NotificationAlert;
import kg.connecteasy.nestandroid.ui.main.maincategory.MainCategoryFragment;
import kg.connecteasy.nestandroid.ui.main.my_ads.MyAdsFragment;
import kg.connecteasy.nestandroid.ui.main.sales.SalesFragment;
import kg.connecteasy.nestandroid.ui.newnotifications.NewNotificationsActivity;
import kg.connecteasy.nestandroid.ui.search.ResultOfSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends ServerTest {

    /**
     * The casts depend on the layout: animatedIcon must be an ImageView holding a
     * NotificationAlert drawable, or this throws ClassCastException.
     */
    private static int badge(MainActivity a) {
        return ((NotificationAlert) ((ImageView) a.findViewById(R.id.animatedIcon)).getDrawable()).getNotificationCount();
    }

    private static NavigationView drawer(MainActivity a) {
        return a.findViewById(R.id.nav_view);
    }

    private static String header(MainActivity a) {
        return ((TextView) drawer(a).getHeaderView(0).findViewById(R.id.navHeaderTextView)).getText().toString();
    }

    private void tab(MainActivity a, int id) {
        a.findViewById(R.id.navigation).findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, such as the fragment switch,
        // before the caller reads shown() or title().
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The primary navigation fragment stands for the visible tab; this is null if MainActivity has
     * marked none.
     */
    private static Object shown(MainActivity a) {
        return a.getSupportFragmentManager().getPrimaryNavigationFragment();
    }

    private static String title(MainActivity a) {
        return ((TextView) a.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void signedInMainScreenShowsUserTabsBadgeAndSearch() throws Exception {
        signInAs(2);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Signed in, the header carries the user's full name and the drawer has 5 items; signed
        // out, the next test expects the subtitle and 0 items.
        assertEquals("Айгуль Токтогулова", header(a));
        assertEquals(5, drawer(a).getMenu().size());
        assertTrue(shown(a) instanceof MainCategoryFragment);
        // The count arrives from the server after start-up, so it is polled rather than asserted;
        // 18 is what the stub server gives user 2.
        waitUntil(() -> badge(a) == 18);

        tab(a, R.id.navigation_my_ads);
        assertTrue(shown(a) instanceof MyAdsFragment);
        assertEquals("Мои объявления", title(a));
        tab(a, R.id.navigation_sales);
        assertTrue(shown(a) instanceof SalesFragment);
        // The add tab does not switch fragments; it starts AddCategoryActivity instead.
        tab(a, R.id.navigation_add);
        assertEquals(AddCategoryActivity.class.getName(), next(a).getComponent().getClassName());
        tab(a, R.id.navigation_home);
        assertTrue(shown(a) instanceof MainCategoryFragment);
        assertEquals("CONNECT", title(a));

        a.findViewById(R.id.search_button).performClick();
        assertEquals(ResultOfSearchActivity.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.animatedIcon).performClick();
        assertEquals(NewNotificationsActivity.class.getName(), next(a).getComponent().getClassName());
        // Handing RESULT_OK back for the notifications screen's request is what must reset the
        // badge to 0.
        shadowOf(a).receiveResult(shadowOf(a).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(0, badge(a));
    }

    @Test
    public void signedOutMainScreenSendsAddAndMyAdsToSignIn() {
        // No signInAs here, so the activity starts without a token.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(a.getString(R.string.nav_header_subtitle), header(a));
        assertEquals(0, drawer(a).getMenu().size());

        tab(a, R.id.navigation_add);
        assertEquals(AuthActivity.class.getName(), next(a).getComponent().getClassName());
        tab(a, R.id.navigation_my_ads);
        assertEquals(AuthActivity.class.getName(), next(a).getComponent().getClassName());
        // The tabs that need sign-in leave the home fragment in place while AuthActivity is
        // started.
        assertTrue(shown(a) instanceof MainCategoryFragment);
        drawer(a).getHeaderView(0).findViewById(R.id.navHeaderTextView).performClick();
        assertEquals(AuthActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void signOutClearsTokenAndUserAndHeader() throws Exception {
        signInAs(1);
        // The name is changed on the server before start-up, so the header can only show "Айбек"
        // once it has been refreshed from the server, which is why it is waited on.
        server.store.user(1).fullName = "Айбек";
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> header(a).equals("Айбек"));

        // performIdentifierAction runs the menu item's handler as a tap would, without opening the
        // drawer.
        drawer(a).getMenu().performIdentifierAction(R.id.nav_sign_out, 0);
        assertFalse(UserToken.INSTANCE.hasToken(a));
        assertEquals(0, UserToken.INSTANCE.getUser(a).getId());
        assertEquals(a.getString(R.string.nav_header_subtitle), header(a));
        assertEquals(0, drawer(a).getMenu().size());
    }
}
