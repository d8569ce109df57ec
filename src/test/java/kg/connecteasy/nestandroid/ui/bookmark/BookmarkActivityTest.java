/*
 * Checks BookmarkActivity's paged list and its bookmark toggle for seed user 2. Adverts 13 to 22
 * are added to that user's bookmarks in the store before sign-in. row finds an attached row by
 * title and price reads its price text. A toggle is confirmed by the icon's drawable resource and
 * by the store's bookmark set, which the test holds by reference.
 */
package kg.connecteasy.nestandroid.ui.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Set;

import kg.connecteasy.nestandroid.R;
import kg.connecteasy.nestandroid.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BookmarkActivityTest extends ServerTest {

    /**
     * Only attached children are searched, so a row that is not laid out returns null.
     */
    private static View row(RecyclerView rv, String title) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(title)) return row;
        }
        return null;
    }

    private static String price(View row) {
        return ((TextView) row.findViewById(R.id.price)).getText().toString();
    }

    @Test
    public void pagesTheBookmarksAndTheIconRemovesAndReAddsOne() throws Exception {
        Set<Integer> bookmarks = server.store.user(2).bookmarks;
        // The set is the store's own object, so these ids change what the server returns, and the
        // same reference later shows each toggle's effect.
        for (int id = 13; id <= 22; id++) bookmarks.add(id);
        signInAs(2);
        BookmarkActivity a = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv);
        scrollToEnd(rv, 12);
        View first = row(rv, "2-комнатная квартира в центре");
        assertEquals("45000 USD", price(first));
        assertEquals("Договорная", price(row(rv, "Дом с участком 6 соток")));

        ImageView icon = first.findViewById(R.id.sales_favorite);
        icon.performClick();
        // The first click removes advert 1, the advert in the row found above, and the icon
        // switches to ic_bookmark. The second click restores both.
        waitUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_bookmark);
        assertFalse(bookmarks.contains(1));
        icon.performClick();
        waitUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_bookmarked);
        assertTrue(bookmarks.contains(1));
    }
}
