/*
 * Tests ResultOfSearchActivity under Robolectric against the server run by ServerTest, checking
 * each outcome both on screen and in server.store. Every test builds the activity and, through
 * filter(), waits until the filter fragment has its section list and shows its regions. It then
 * fills fields and presses search. titles() reads the row titles at both ends of the result list,
 * and searchTitle() reopens the filter from the menu for a title-only search. Bookmarks, banner
 * requests and tokens are read or changed directly in the store to set up or confirm what the
 * screen did.
 */
package kg.connecteasy.nestandroid.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import kg.connecteasy.nestandroid.R;
import kg.connecteasy.nestandroid.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ResultOfSearchActivityTest extends ServerTest {

    /** The filter the screen opens with, once its categories and regions have arrived. */
    private View filter(ResultOfSearchActivity a) {
        // findFragmentByTag gives null until the fragment is added, so the wait must come before
        // getView is called on it.
        waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("FilterDialogFragment") != null);
        View v = a.getSupportFragmentManager().findFragmentByTag("FilterDialogFragment").getView();
        Spinner section = v.findViewById(R.id.select_section_spinner);
        // Both conditions must hold, so that a caller can read the section list and click the
        // regions view as soon as this returns.
        waitUntil(() -> section.getAdapter() != null && v.findViewById(R.id.regions).getVisibility() == View.VISIBLE);
        return v;
    }

    /** The titles of the rows, from the top row and from the last one. */
    private Set<String> titles(RecyclerView rv) {
        Set<String> titles = new HashSet<>();
        // Only the rows laid out after scrolling to each end are read. With a long list the middle
        // rows are missed, and equal titles collapse into one entry of the set.
        for (int end : new int[]{0, rv.getAdapter().getItemCount() - 1}) {
            rv.scrollToPosition(end);
            // The condition is already true; the call only gives the scroll a pass through
            // waitUntil before the children are read.
            waitUntil(() -> true);
            for (int i = 0; i < rv.getChildCount(); i++)
                titles.add(((TextView) rv.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /** Opens the filter from the menu and searches by title alone. */
    private void searchTitle(ResultOfSearchActivity a, String title) {
        shadowOf(a).clickMenuItem(R.id.action_search);
        View f = filter(a);
        ((TextView) f.findViewById(R.id.title_txt)).setText(title);
        f.findViewById(R.id.search_button).performClick();
    }

    @Test
    public void filtersByEveryFieldTogglesBookmarksAndSendsABannerRequest() throws Exception {
        // User 2 is the one whose banner requests and bookmarks are checked in the store further
        // down.
        signInAs(2);
        ResultOfSearchActivity a = Robolectric.buildActivity(ResultOfSearchActivity.class).setup().get();
        View f = filter(a);
        ViewPager banners = f.findViewById(R.id.pager_banner);
        waitUntil(() -> banners.getAdapter() != null);
        // The count ties the test to the three banners seeded in the store.
        assertEquals(3, banners.getAdapter().getCount());

        f.findViewById(R.id.send_banner).performClick();
        // The latest dialog is the one send_banner just opened; its send button posts the request
        // that the next wait looks for in the store.
        ShadowDialog.getLatestDialog().findViewById(R.id.send_btn).performClick();
        waitUntil(() -> server.store.bannerRequests.contains(server.store.user(2)));

        Spinner section = f.findViewById(R.id.select_section_spinner);
        // The count and the title at index 1 depend on the store's seeded categories, so changing
        // those breaks these lines.
        assertEquals(17, section.getAdapter().getCount());
        assertEquals("Продажа квартир", section.getAdapter().getItem(1));
        section.setSelection(1);
        f.findViewById(R.id.regions).performClick();
        AlertDialog regions = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(regions.getListView()).performItemClick(0);
        regions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so that the regions text is updated by the dialog's answer
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The expected text keeps its two trailing spaces, exactly as the screen sets it.
        assertEquals("Бишкек  ", ((TextView) f.findViewById(R.id.regions)).getText().toString());
        ((TextView) f.findViewById(R.id.title_txt)).setText("новостройке");
        ((TextView) f.findViewById(R.id.min)).setText("40000");
        ((TextView) f.findViewById(R.id.max)).setText("50000");
        // The search combines section 1, the first region, a title and a 40000 to 50000 price
        // range; the store must hold exactly the two adverts expected below.
        f.findViewById(R.id.search_button).performClick();

        RecyclerView rv = a.findViewById(R.id.result_of_search_RV);
        waitUntil(() -> rv.getChildCount() == 2);
        Set<String> expected = new HashSet<>();
        expected.add("Квартира в новостройке №7");
        expected.add("Квартира в новостройке №9");
        assertEquals(expected, titles(rv));

        View row = rv.getChildAt(0);
        // The row's advert id is found by matching its title in the store; get() throws if no
        // advert has that title.
        int id = server.store.adverts.stream().filter(x -> x.title.equals(
                ((TextView) row.findViewById(R.id.title)).getText().toString())).findFirst().get().id;
        // This is the store's live set, so it reflects each click once the icon has changed.
        Set<Integer> bookmarks = server.store.user(2).bookmarks;
        ImageView icon = row.findViewById(R.id.sales_favorite);
        icon.performClick();
        // The icon switching to ic_bookmarked is taken as the sign that the server's answer
        // arrived; only then is the store checked.
        waitUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_bookmarked);
        assertTrue(bookmarks.contains(id));
        icon.performClick();
        waitUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_bookmark);
        assertFalse(bookmarks.contains(id));
    }

    /**
     * Nothing entered means no filter: every advert comes, page by page; the discount box alone keeps the discounted;
     * a new search whose first page is as long as the list before it still pages on scrolling;
     * a search that finds nothing empties the list.
     */
    @Test
    public void emptyFieldsFilterNothingTheDiscountBoxKeepsDiscountsAndNoResultEmptiesTheList() throws Exception {
        // This test does not sign in before building the activity.
        ResultOfSearchActivity a = Robolectric.buildActivity(ResultOfSearchActivity.class).setup().get();
        filter(a).findViewById(R.id.search_button).performClick();
        RecyclerView rv = a.findViewById(R.id.result_of_search_RV);
        // Paging through the unfiltered search must reach 22 adverts in all.
        scrollToEnd(rv, 22);

        shadowOf(a).clickMenuItem(R.id.action_search);
        View f = filter(a);
        f.findViewById(R.id.checkbox).performClick();
        f.findViewById(R.id.search_button).performClick();
        waitUntil(() -> rv.getAdapter().getItemCount() == 5);
        scrollToEnd(rv, 5);
        Set<String> discounted = new HashSet<>();
        // The expected titles come from the store's discounted adverts. With only five rows, the
        // views at the two ends cover all of them.
        server.store.adverts.stream().filter(x -> x.discount != null).forEach(x -> discounted.add(x.title));
        assertEquals(discounted, titles(rv));

        searchTitle(a, "новостройк");
        waitUntil(() -> rv.getAdapter().getItemCount() == 10);
        scrollToEnd(rv, 10);
        // A one-element array lets the anonymous observer set a flag that the lambda below can
        // read, because captured locals must be effectively final.
        boolean[] replaced = {false};
        // The item count stays at 10 when the next search replaces the list, so waiting on the
        // count could not tell the old list from the new one. onChanged is used to detect the
        // replacement instead.
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                replaced[0] = true;
            }
        });
        searchTitle(a, "квартир");
        waitUntil(() -> replaced[0]);
        rv.scrollToPosition(0);
        // After going back to the top, scrolling must page on to 13 items, which shows that paging
        // still works after the replacement.
        scrollToEnd(rv, 13);

        searchTitle(a, "бетономешалка");
        waitUntil(() -> a.findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    /**
     * A filter closed by a search before its lists come; a banner request that the server refuses (the token is
     * gone); a filter opened with no network, which leaves the closed filter's banners where they are.
     */
    @Test
    public void aFilterClosedEarlyARefusedBannerRequestAndAFilterWithoutNetwork() throws Exception {
        signInAs(2);
        ResultOfSearchActivity a;
        synchronized (server.store) { // the server answers nothing until the filter is closed
            a = Robolectric.buildActivity(ResultOfSearchActivity.class).setup().get();
            // filter() is not used here, because it would wait for lists that cannot arrive while
            // the store is locked.
            a.getSupportFragmentManager().findFragmentByTag("FilterDialogFragment").getView()
                    .findViewById(R.id.search_button).performClick();
        }
        RecyclerView rv = a.findViewById(R.id.result_of_search_RV);
        waitUntil(() -> rv.getAdapter().getItemCount() > 0);
        settle();

        shadowOf(a).clickMenuItem(R.id.action_search);
        View f = filter(a);
        ViewPager banners = f.findViewById(R.id.pager_banner);
        waitUntil(() -> banners.getAdapter() != null);
        // With every token cleared, the signed-in user's banner request is refused, and the screen
        // must show the error toast.
        server.store.tokens.clear();
        f.findViewById(R.id.send_banner).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.send_btn).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Произошла ошибка", ShadowToast.getTextOfLatestToast());

        f.findViewById(R.id.search_button).performClick();
        // The pager position is taken after the filter is closed, so the reopened filter can be
        // compared against it.
        int shown = banners.getCurrentItem();
        server.stop();
        shadowOf(a).clickMenuItem(R.id.action_search);
        // Five seconds of main-looper time let the reopened filter's failed requests run their
        // course before the pager is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(shown, banners.getCurrentItem());
    }
}
