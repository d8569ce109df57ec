/*
 * Checks the notification subscription screens against the stub server. NotifCategory1Activity
 * lists the groups, and a click opens NotifCategory2Activity for one of them. That screen shows a
 * checkbox per level-three category and a "select all" box, and a submit button saves the choice.
 * box() and checked() read the checkbox state of rows 0 and 1. save() submits and waits until the
 * store holds exactly the expected set for user 2.
 */
package kg.connecteasy.nestandroid.ui.notificationsubscibe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import java.util.Set;

import kg.connecteasy.nestandroid.R;
import kg.connecteasy.nestandroid.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NotifCategory2ActivityTest extends ServerTest {

    private static CheckBox box(RecyclerView rv, int position) {
        RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(position);
        // Null when the row is not laid out, so checked() fails instead of throwing while rows are
        // still loading.
        return row == null ? null : row.itemView.findViewById(R.id.checkbox);
    }

    private boolean checked(RecyclerView rv, boolean first, boolean second) {
        return box(rv, 0) != null && box(rv, 1) != null
                && box(rv, 0).isChecked() == first && box(rv, 1).isChecked() == second;
    }

    private void save(NotifCategory2Activity activity, Set<Integer> expected) {
        activity.findViewById(R.id.submit).performClick();
        waitUntil(() -> {
            // The set is read under the store lock so that it is not read while the server is
            // changing it.
            synchronized (server.store) {
                return server.store.user(2).subscriptions.equals(expected);
            }
        });
    }

    @Test
    public void subscriptionsOfALevel2CategoryLoadAndSave() throws Exception {
        signInAs(2);
        NotifCategory1Activity groups = Robolectric.buildActivity(NotifCategory1Activity.class).setup().get();
        RecyclerView list = groups.findViewById(R.id.rv);
        // NotifCategory1Activity lists 8 groups, and the first one is category 11.
        waitUntil(() -> list.getAdapter().getItemCount() == 8 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = next(groups);
        assertEquals(11, open.getIntExtra("id", 0));

        NotifCategory2Activity activity = Robolectric.buildActivity(NotifCategory2Activity.class, open).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        // user 2 subscribes to 101 and 102, the two level-3 categories of 11
        waitUntil(() -> checked(rv, true, true));
        // Unchecking 101 leaves only 102 of the two.
        box(rv, 0).performClick();
        save(activity, Set.of(102));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Подписки на категории успешно обновлены", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectAllChecksEveryRowAndUncheckingARowClearsIt() throws Exception {
        signInAs(2);
        NotifCategory2Activity activity = Robolectric.buildActivity(NotifCategory2Activity.class,
                new Intent(app, NotifCategory2Activity.class).putExtra("id", 12)).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        CheckBox all = activity.findViewById(R.id.checkbox);
        // Both rows start unchecked: 103 and 104, the level-three categories of 12, are not yet
        // subscribed.
        waitUntil(() -> checked(rv, false, false));

        all.performClick();
        waitUntil(() -> checked(rv, true, true));
        // Unchecking row 0 (103) clears "select all" but leaves row 1 (104) checked.
        box(rv, 0).performClick();
        assertFalse(all.isChecked());
        assertTrue(box(rv, 1).isChecked());
        // The starting 101 and 102, plus 104.
        save(activity, Set.of(101, 102, 104));

        // unchecking "select all" itself leaves the rows as they are
        all.performClick();
        // Checking "select all" again checks both rows; the second click below then unchecks only
        // the "select all" box.
        waitUntil(() -> checked(rv, true, true));
        all.performClick();
        assertTrue(checked(rv, true, true));
        save(activity, Set.of(101, 102, 103, 104));
    }

    @Test
    public void aCategoryTheServerDoesNotHaveListsNothing() {
        NotifCategory2Activity activity = Robolectric.buildActivity(NotifCategory2Activity.class,
                new Intent(app, NotifCategory2Activity.class).putExtra("id", 999)).setup().get();
        settle();
        // After settling, the list is still empty.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter().getItemCount());
    }
}
