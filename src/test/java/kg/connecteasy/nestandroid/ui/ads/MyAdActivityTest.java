/*
 * Drives MyAdActivity on the signed-in user's own adverts and checks the menu dialog's discount,
 * edit and delete actions and the once-a-day raise button. open builds the screen for an advert id
 * and returns only when its title matches the store's record, so every later step sees loaded
 * data. menu and raise click a button and return once the resulting dialog or toast exists.
 * Outcomes are read from the server store wherever possible, and from the screen only after it
 * reloads.
 */
package kg.connecteasy.nestandroid.ui.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import kg.connecteasy.nestandroid.App;
import kg.connecteasy.nestandroid.R;
import kg.connecteasy.nestandroid.ServerTest;
import kg.connecteasy.nestandroid.db.UpEntity;
import kg.connecteasy.nestandroid.ui.add_advert.RedactorAdActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyAdActivityTest extends ServerTest {

    @Before
    public void signIn() throws Exception {
        signInAs(1);
    }

    @Test
    public void menuAddsADiscountOpensTheEditorAndDeletesTheAdvert() {
        ActivityController<MyAdActivity> controller = open(3);
        MyAdActivity my = controller.get();
        assertEquals("Договорная", text(my, R.id.price_txt));

        TextView discount = menu(my).findViewById(R.id.discount);
        assertEquals("Добавить акцию", discount.getText().toString());
        discount.performClick();
        // The discount screen is built from the intent the menu click started, so it receives
        // exactly the extras MyAdActivity set.
        AddDiscountActivity add = Robolectric.buildActivity(AddDiscountActivity.class, next(my)).setup().get();
        ((EditText) add.findViewById(R.id.edit_discount)).setText("Скидка 10%");
        add.findViewById(R.id.add_btn).performClick();
        waitUntil(add::isFinishing);
        assertEquals("Скидка 10%", server.store.advert(3).discount);
        // Pausing and resuming lets the screen reload after the discount was saved on another
        // screen; the wait covers that reload until discount_txt turns visible.
        controller.pause().resume();
        waitUntil(() -> my.findViewById(R.id.discount_txt).getVisibility() == View.VISIBLE);
        assertEquals("Скидка 10%", text(my, R.id.discount_txt));

        menu(my).findViewById(R.id.redactor).performClick();
        Intent edit = next(my);
        assertEquals(RedactorAdActivity.class.getName(), edit.getComponent().getClassName());
        // 0 is only the default for a missing extra, so a missing id fails here as 0 against 3.
        assertEquals(3, edit.getIntExtra("id", 0));

        menu(my).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(my::isFinishing);
        assertNull(server.store.advert(3));
    }

    @Test
    public void raisesAnAdvertAtMostOnceInTwentyFourHours() throws Exception {
        MyAdActivity three = open(3).get();
        MyAdActivity four = open(4).get();

        raise(three);
        assertEquals("Объявление поднято", ShadowToast.getTextOfLatestToast());
        // top is the store's first advert, so raising 3 puts it ahead of 4, and raising 4 then
        // puts 4 ahead.
        assertEquals(3, top());
        raise(four);
        assertEquals(4, top());

        raise(three);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Поднять объявление можно раз в сутки"));
        // The second raise of 3 is refused; settling first means top still reading 4 shows no
        // raise was sent.
        settle();
        assertEquals(4, top());

        // a day later: the raise time the screen saved lies 24 hours back
        UpEntity last = App.database.upDao().getById(3);
        // Moving the saved time back by exactly RAISE_INTERVAL puts the last raise one full
        // interval in the past, which the screen then allows again.
        last.time -= MyAdActivity.RAISE_INTERVAL;
        App.database.upDao().update(last);
        raise(three);
        assertEquals("Объявление поднято", ShadowToast.getTextOfLatestToast());
        assertEquals(3, top());
    }

    private ActivityController<MyAdActivity> open(int id) {
        ActivityController<MyAdActivity> controller = Robolectric.buildActivity(MyAdActivity.class,
                new Intent(app, MyAdActivity.class).putExtra("id", id)).setup();
        waitUntil(() -> server.store.advert(id).title.equals(text(controller.get(), R.id.title_text)));
        return controller;
    }

    private void raise(MyAdActivity activity) {
        // Counting toasts before the click detects a new toast even when its text repeats the
        // previous one, as with two successful raises.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.up_btn).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
    }

    private int top() {
        // Takes index 0 of the unfiltered list; the assertions assume the store orders a raised
        // advert first.
        return server.store.adverts(a -> true).get(0).id;
    }

    private Dialog menu(MyAdActivity activity) {
        activity.findViewById(R.id.menu_btn).performClick();
        // Whatever dialog was shown last is taken as the menu, so this must run before any other
        // dialog opens.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(MyAdActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
