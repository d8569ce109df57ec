/*
 * Opens AdsActivity for seeded adverts and checks what it shows and what its buttons do. open
 * builds the screen with an advert id and waits until the advert is shown or the screen finishes.
 * The first test, as user 2, checks fields, list sizes and the intents from the contact buttons.
 * It also checks that the bookmark and follow toggles change that user's sets in the store. The
 * second shows the owner sent to MyAdActivity. The third changes store data before opening and
 * checks the price texts and the image reset of a rebound related row.
 */
package kg.connecteasy.nestandroid.ui.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kg.connecteasy.nestandroid.R;
import kg.connecteasy.nestandroid.ServerTest;
import kg.connecteasy.nestandroid.ui.comment.CommentsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class AdsActivityTest extends ServerTest {

    private AdsActivity open(int id) {
        AdsActivity a = Robolectric.buildActivity(AdsActivity.class,
                new Intent(app, AdsActivity.class).putExtra("id", id)).setup().get();
        // Either outcome ends the wait: line1 shows once the advert has loaded, while an owner's
        // advert finishes the screen.
        waitUntil(() -> a.findViewById(R.id.line1).getVisibility() == View.VISIBLE || a.isFinishing());
        return a;
    }

    private static String text(AdsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAnAdvertAndItsActionsReachTheServer() throws Exception {
        Store.User me = server.store.user(2);
        signInAs(2);
        AdsActivity a = open(1);
        assertEquals("2-комнатная квартира в центре", text(a, R.id.title_text));
        assertEquals("45000 USD", text(a, R.id.price_txt));
        assertEquals("Скидка 5% при полной оплате", text(a, R.id.discount_txt));
        assertEquals("Айбек Асанов", text(a, R.id.name));
        assertEquals("2", text(a, R.id.comment_count));
        // The seed data gives advert 1 two pager pages and six rows in each related list.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(6, ((RecyclerView) a.findViewById(R.id.like_ads_rv)).getAdapter().getItemCount());
        assertEquals(6, ((RecyclerView) a.findViewById(R.id.other_ads_rv)).getAdapter().getItemCount());

        a.findViewById(R.id.call).performClick();
        Intent dial = next(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+996700000001", dial.getDataString());
        a.findViewById(R.id.whatsapp).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=+996700000001", next(a).getDataString());
        a.findViewById(R.id.instagram).performClick();
        Intent insta = next(a);
        assertEquals("http://instagram.com/_u/aibek.build", insta.getDataString());
        assertEquals("com.instagram.android", insta.getPackage());
        // Facebook starts no activity and shows a toast, since the seeded advert has no Facebook
        // link.
        a.findViewById(R.id.facebook).performClick();
        assertNull(next(a));
        assertEquals("Нет фейсбука", ShadowToast.getTextOfLatestToast());

        // Advert 1 starts bookmarked for user 2: the first click removes it and the second
        // restores it, each confirmed in the user's bookmarks.
        a.findViewById(R.id.favorites).performClick();
        waitUntil(() -> !a.isBookmark());
        assertFalse(me.bookmarks.contains(1));
        a.findViewById(R.id.favorites).performClick();
        waitUntil(a::isBookmark);
        assertTrue(me.bookmarks.contains(1));

        // User 2 starts out following id 1, so the label reads Отписаться and two clicks return it
        // there.
        assertEquals("Отписаться", text(a, R.id.follow));
        a.findViewById(R.id.follow).performClick();
        waitUntil(() -> text(a, R.id.follow).equals("Подписаться"));
        assertFalse(me.following.contains(1));
        a.findViewById(R.id.follow).performClick();
        waitUntil(() -> text(a, R.id.follow).equals("Отписаться"));
        assertTrue(me.following.contains(1));

        a.findViewById(R.id.commnet_btn).performClick();
        Intent comments = next(a);
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(1, comments.getIntExtra("id", 0));
    }

    @Test
    public void theOwnersOwnAdvertOpensMyAdActivity() throws Exception {
        signInAs(1);
        AdsActivity a = open(4);
        // The owner's own advert finishes AdsActivity at once and starts MyAdActivity with the
        // same id.
        assertTrue(a.isFinishing());
        Intent mine = next(a);
        assertEquals(MyAdActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals(4, mine.getIntExtra("id", 0));
    }

    /**
     * Price text: negotiable on "-1" or empty, the currency appended only when there is one; a related row bound
     * anew to an advert without images shows none.
     */
    @Test
    public void priceText() {
        // The store is changed before each open, since every open fetches the advert anew.
        server.store.advert(2).price = "";
        server.store.advert(9).currencyId = 0;
        server.store.advert(21).price = "-1";
        server.store.advert(20).images.clear();
        // Advert 3 is negotiable as seeded, advert 2's empty price also gives Договорная, and
        // advert 9 with currency 0 shows the bare 800.
        assertEquals("Договорная", text(open(3), R.id.price_txt));
        assertEquals("Договорная", text(open(2), R.id.price_txt));
        assertEquals("800", text(open(9), R.id.price_txt));

        // the related adverts' rows
        AdsActivity a = open(13);
        RecyclerView related = a.findViewById(R.id.like_ads_rv);
        waitUntil(() -> related.getChildCount() > 0);
        int checked = 0;
        View withImage = null;
        int withoutImages = -1;
        // Only rows laid out on screen are scanned. checked must reach 2, so both titled rows have
        // to be present.
        for (int i = 0; i < related.getChildCount(); i++) {
            View row = related.getChildAt(i);
            String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
            String price = ((TextView) row.findViewById(R.id.price)).getText().toString();
            if (title.equals("Квартира в новостройке №9")) { assertEquals("Договорная", price); checked++; }
            if (title.equals("Квартира в новостройке №10")) { assertEquals("45000 USD", price); checked++; withImage = row; }
            if (title.equals(server.store.advert(20).title)) withoutImages = related.getChildAdapterPosition(row);
        }
        assertEquals(2, checked);
        ImageView image = withImage.findViewById(R.id.image);
        image.setImageDrawable(new ColorDrawable(Color.RED)); // as if its picture had come
        // Rebinding advert 10's row to advert 20's position, which now has no images, must clear
        // the picture that was set by hand.
        related.getAdapter().bindViewHolder(related.getChildViewHolder(withImage), withoutImages);
        assertNull(image.getDrawable());
    }
}
