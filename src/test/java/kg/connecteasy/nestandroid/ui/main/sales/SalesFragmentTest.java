/*
 * Opens the sales tab of MainActivity and checks its four discount tabs against the stub store.
 * selectSales() builds the activity and selects the tab, and openSales() then waits for the tab
 * layout with its four tabs. tabList() finds the list of a given tab fragment among the sales
 * fragment's child fragments. The controller and main fields are set by selectSales() and read by
 * the other helpers, so that must run first. The tests cover the listing and opening of adverts,
 * paging that stops after the last page, and late answers after the screen has gone.
 */
package kg.connecteasy.nestandroid.ui.main.sales;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import kg.connecteasy.nestandroid.R;
import kg.connecteasy.nestandroid.ServerTest;
import kg.connecteasy.nestandroid.ui.ads.AdsActivity;
import kg.connecteasy.nestandroid.ui.main.MainActivity;
import kg.connecteasy.nestandroid.ui.main.sales.tab.HouseFragment;
import kg.connecteasy.nestandroid.ui.main.sales.tab.TransportFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SalesFragmentTest extends ServerTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    private void selectSales() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_sales);
        // Running the pending transactions adds the sales fragment at once, instead of on a later
        // pass of the looper.
        main.getSupportFragmentManager().executePendingTransactions();
    }

    private TabLayout openSales() {
        selectSales();
        waitUntil(() -> main.findViewById(R.id.sales_tab_layout) != null);
        TabLayout tabs = main.findViewById(R.id.sales_tab_layout);
        waitUntil(() -> tabs.getTabCount() == 4);
        return tabs;
    }

    /** The list of the sales tab of the given class, once it has shown {@code count} adverts. */
    private RecyclerView tabList(Class<? extends Fragment> tab, int count) {
        Fragment sales = main.getSupportFragmentManager().findFragmentByTag("SalesFragment");
        // A one-element array lets the lambda store the list it finds.
        RecyclerView[] rv = new RecyclerView[1];
        waitUntil(() -> {
            // The child fragments are scanned on every poll, because a tab's fragment or its view
            // may only appear later.
            for (Fragment f : sales.getChildFragmentManager().getFragments())
                if (tab.isInstance(f) && f.getView() != null) rv[0] = f.getView().findViewById(R.id.sales_builder_RV);
            return rv[0] != null && rv[0].getAdapter().getItemCount() >= count;
        });
        return rv[0];
    }

    @Test
    public void tabsListTheDiscountsOfTheirCategoryAndOpenTheAdvert() {
        TabLayout tabs = openSales();
        // The four tabs map to categories 1 to 4, in the order house, material, builder,
        // transport.
        assertEquals(1, SalesShared.INSTANCE.getHouse());
        assertEquals(2, SalesShared.INSTANCE.getMaterial());
        assertEquals(3, SalesShared.INSTANCE.getBuilder());
        assertEquals(4, SalesShared.INSTANCE.getTransport());

        RecyclerView house = tabList(HouseFragment.class, 2);
        waitUntil(() -> house.findViewHolderForAdapterPosition(1) != null);
        // After settling the count must still be 2, so no further page was added.
        settle();
        assertEquals(2, house.getAdapter().getItemCount());
        house.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(AdsActivity.class.getName(), next(main).getComponent().getClassName());
        house.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The second row of the house tab is advert 1.
        assertEquals(1, next(main).getIntExtra("id", 0));

        // Tab index 3 is transport, whose one discounted advert is 11.
        tabs.getTabAt(3).select();
        RecyclerView transport = tabList(TransportFragment.class, 1);
        waitUntil(() -> transport.findViewHolderForAdapterPosition(0) != null);
        transport.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(11, next(main).getIntExtra("id", 0));
    }

    @Test
    public void gridListLoadsEachPageOnceAndStopsAtTheLast() {
        // category 1 holds adverts 1-4 and 13-22: with a discount on each, two pages (10 + 4)
        int[] ids = {1, 2, 3, 4, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22};
        for (int id : ids) server.store.advert(id).discount = "Скидка";
        openSales();
        RecyclerView house = tabList(HouseFragment.class, 10);
        // Three long scrolls reach the end of the first page of 10, which makes the list ask for
        // page two.
        for (int i = 0; i < 3; i++) house.scrollBy(0, 2000);
        waitUntil(() -> house.getAdapter().getItemCount() >= 14);
        // Each round scrolls back and then to the end again; after the last page, 14 adverts,
        // nothing more must load.
        for (int i = 0; i < 3; i++) {
            house.scrollBy(0, -300);
            house.scrollBy(0, 2000);
            settle();
        }
        assertEquals(14, house.getAdapter().getItemCount());
    }

    /**
     * Answers that come after the screen has gone are dropped: the categories, and the empty first page of each
     * tab, asked for before a turn of the screen and after it.
     */
    @Test
    public void lateAnswersAfterTheScreenHasGoneAreDropped() {
        synchronized (server.store) {
            selectSales();
            // The categories request cannot be answered while the store lock is held, so its
            // answer arrives after the activity is destroyed.
            controller.pause().stop().destroy();
        }
        settle();

        // With no discounts, the first page of every tab is empty.
        server.store.adverts.forEach(a -> a.discount = null);
        TabLayout tabs = openSales();
        synchronized (server.store) {
            tabs.getTabAt(3).select();
            // The transport tab asks for its page, the activity is recreated as on a turn of the
            // screen, and then destroyed, all before any answer arrives.
            controller.recreate();
            controller.pause().stop().destroy();
        }
        settle();
    }
}
