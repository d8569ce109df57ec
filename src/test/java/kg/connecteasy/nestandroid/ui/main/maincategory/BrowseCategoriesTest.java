/*
 * Walks the category screens of MainActivity against the stub server. It goes from the four
 * level-one categories, through a nested level-two list, to the level-three list, then into
 * AdvertsActivity with its paged list of adverts, and on to a single advert. Each step waits for
 * data from the server and carries the intent from the click into the next activity. A second test
 * only checks that a request failing after the activity is destroyed causes no error.
 */
package kg.connecteasy.nestandroid.ui.main.maincategory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import kg.connecteasy.nestandroid.R;
import kg.connecteasy.nestandroid.ServerTest;
import kg.connecteasy.nestandroid.ui.ads.AdsActivity;
import kg.connecteasy.nestandroid.ui.adverts.AdvertsActivity;
import kg.connecteasy.nestandroid.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Store;

public class BrowseCategoriesTest extends ServerTest {

    @Test
    public void levelOneToLevelThreeToPagedAdvertsToAdvert() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView level1 = main.findViewById(R.id.rv);
        // A child count above zero means the rows are laid out, not only counted by the adapter.
        waitUntil(() -> level1.getAdapter().getItemCount() == 4 && level1.getChildCount() > 0);
        assertEquals("НЕДВИЖИМОСТЬ", ((TextView) level1.getChildAt(0).findViewById(R.id.category_name)).getText().toString());
        // Each level-one row holds its own RecyclerView of level-two categories.
        RecyclerView level2 = level1.getChildAt(0).findViewById(R.id.internal_rv);
        assertEquals(2, level2.getChildCount());
        level2.getChildAt(0).performClick();

        // subcategory_rv exists only once the level-three list has replaced the first one, hence
        // the null check before the cast.
        waitUntil(() -> main.findViewById(R.id.subcategory_rv) != null
                && ((RecyclerView) main.findViewById(R.id.subcategory_rv)).getChildCount() == 2);
        RecyclerView level3 = main.findViewById(R.id.subcategory_rv);
        assertEquals("Продажа квартир", ((TextView) level3.getChildAt(0).findViewById(R.id.title)).getText().toString());
        level3.getChildAt(0).performClick();
        Intent toAdverts = next(main);
        assertEquals(AdvertsActivity.class.getName(), toAdverts.getComponent().getClassName());
        // The category travels under the key "Category_id"; -1 would mean it is missing.
        assertEquals(101, toAdverts.getIntExtra("Category_id", -1));

        List<Store.Advert> inCategory = server.store.adverts(a -> a.category.id == 101);
        // Index 10 is the eleventh advert of category 101, the one that comes on the second page.
        inCategory.get(10).images.clear();
        AdvertsActivity adverts = Robolectric.buildActivity(AdvertsActivity.class, toAdverts).setup().get();
        RecyclerView list = adverts.findViewById(R.id.rv);
        // 11 adverts in category 101: a page of 10, then the next one when the list is scrolled to its end
        waitUntil(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
        // Scrolling far beyond the end reaches the last row, which makes the list ask for page
        // two.
        list.scrollBy(0, 10000);
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        // a row bound anew to the advert without images shows none
        RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(0));
        ImageView image = holder.itemView.findViewById(R.id.image);
        // The photo of row 0 must have loaded first; otherwise the null check after the rebind
        // would pass without testing anything.
        waitUntil(() -> image.getDrawable() != null);
        list.getAdapter().bindViewHolder(holder, 10);
        assertNull(image.getDrawable());
        // The title is read after the rebind, so the advert that is started must match what row 0
        // shows now.
        String title = ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString();
        list.getChildAt(0).performClick();
        Intent toAdvert = next(adverts);
        assertEquals(AdsActivity.class.getName(), toAdvert.getComponent().getClassName());
        Store.Advert advert = server.store.advert(toAdvert.getIntExtra("id", -1));
        assertEquals(101, advert.category.id);
        assertEquals(advert.title, title);
    }

    /** A network failure that comes after the screen has gone, with no categories listed, is dropped. */
    @Test
    public void aNetworkFailureAfterTheScreenHasGoneIsDropped() {
        // The store lock is held while the activity is torn down and the server stopped, so the
        // request cannot be answered while the screen is alive and fails only after it has gone.
        synchronized (server.store) {
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            server.stop();
        }
        // The test passes if the late failure is delivered without throwing.
        settle();
    }
}
