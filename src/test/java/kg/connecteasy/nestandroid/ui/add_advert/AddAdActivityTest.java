/*
 * Walks the advert posting flow through AddCategoryActivity, AddSubCategoryActivity and
 * AddAdActivity, with user 1 signed in and country 1 saved before each test. The first test picks
 * the first category and subcategory rows and adds two gallery files and one camera photo. It then
 * fills the form, posts, checks what the server stored, and passes the results back up the chain
 * so the earlier screens finish. The second test first holds the store's lock to try the form
 * before its regions arrive, then recreates the screen during a camera capture. It then goes
 * through the title, description, region and phone checks before a successful post.
 */
package kg.connecteasy.nestandroid.ui.add_advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import kg.connecteasy.nestandroid.R;
import kg.connecteasy.nestandroid.ServerTest;
import kg.connecteasy.nestandroid.retrofit.CountrySaver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class AddAdActivityTest extends ServerTest {

    @Before
    public void signIn() throws Exception {
        signInAs(1);
        CountrySaver.INSTANCE.saveCountryId(app, 1);
    }

    @Test
    public void postsAnAdvertWithGalleryPhotosIntoTheChosenCategory() throws Exception {
        AddCategoryActivity categories = Robolectric.buildActivity(AddCategoryActivity.class).setup().get();
        // row waits until the server-filled list has a laid-out row 0; clicking it starts the
        // subcategory screen with id 11.
        row(categories.findViewById(R.id.rv), 0).performClick();
        Intent toSub = next(categories);
        assertEquals(11, toSub.getIntExtra("id", 0));
        // Each screen is built from the intent the previous one started, as Android would deliver
        // it.
        AddSubCategoryActivity sub = Robolectric.buildActivity(AddSubCategoryActivity.class, toSub).setup().get();
        row(sub.findViewById(R.id.rv), 0).performClick();
        Intent toAd = next(sub);
        AddAdActivity ad = Robolectric.buildActivity(AddAdActivity.class, toAd).setup().get();

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Two copies of the first seeded media file are written to the public Pictures folder so
        // the selector has two entries to offer.
        byte[] png = server.store.media.values().iterator().next();
        Files.write(new File(pictures, "a.png").toPath(), png);
        Files.write(new File(pictures, "b.png").toPath(), png);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Row 9 of the form's list holds the add-image button. The dialog's positive button leads
        // to the image selector, and the negative one to the camera (see capture).
        row(ad.findViewById(R.id.rv), 9).findViewById(R.id.add_image_btn).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        Intent toSelector = next(ad);
        ImagesSelectorActivity selector = Robolectric.buildActivity(ImagesSelectorActivity.class, toSelector).setup().get();
        // The selector's views are reached by position: child 0 of its root is the file list and
        // child 1 the confirm control.
        ViewGroup root = (ViewGroup) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(0);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        root.getChildAt(1).performClick();
        // The selector's result code and data are handed to the form the way the system returns a
        // result.
        shadowOf(ad).receiveResult(toSelector, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        row(ad.findViewById(R.id.rv), 9).findViewById(R.id.add_image_btn).performClick();
        takePhoto(ad, png);
        // After the two gallery files and the camera photo, row 2 reads 3.
        assertEquals("3", ((TextView) row(ad.findViewById(R.id.rv), 2).findViewById(R.id.text1)).getText().toString());

        fillForm(ad, "Квартира у парка", "Две комнаты, ремонт", "52000");
        // Dialog rows 0 and 2 are stored as region ids 1 and 3, and currency position 1 is stored
        // as currency id 2.
        chooseRegions(ad, 0, 2);
        ((Spinner) ad.findViewById(R.id.spinner_price)).setSelection(1);
        ad.findViewById(R.id.add_btn).performClick();
        // Posting answers asynchronously, and the form finishes only after the server accepts.
        waitUntil(ad::isFinishing);

        Store.Advert posted = posted("Квартира у парка");
        assertEquals(101, posted.category.id);
        assertEquals(Arrays.asList(1, 3), posted.regions);
        assertEquals(2, posted.currencyId);
        assertEquals("52000", posted.price);
        assertEquals(3, posted.images.size());

        // Passing RESULT_OK from the form to the subcategory screen, and its result on to the
        // category screen, must finish both.
        shadowOf(sub).receiveResult(toAd, Activity.RESULT_OK, null);
        shadowOf(categories).receiveResult(toSub, shadowOf(sub).getResultCode(), null);
        assertTrue(sub.isFinishing() && categories.isFinishing());

        // a category that the server does not have lists nothing
        AddSubCategoryActivity none = Robolectric.buildActivity(AddSubCategoryActivity.class,
                new Intent(app, AddSubCategoryActivity.class).putExtra("id", 999)).setup().get();
        // settle gives a late answer time to add rows, so the zero count is not read too early.
        settle();
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    @Test
    public void formChecksBeforeAndAfterTheServer() throws Exception {
        ActivityController<AddAdActivity> screen;
        // The comment below shows the purpose: holding the store's monitor delays server answers
        // that lock it, so the first click happens before the country's regions have come.
        synchronized (server.store) {
            // before the country's regions have come
            screen = Robolectric.buildActivity(AddAdActivity.class, new Intent(app, AddAdActivity.class)
                    .putExtra("id", 105)).setup();
            fillForm(screen.get(), "Кирпич красный", "Поддон 300 штук", "");
            screen.get().findViewById(R.id.add_btn).performClick();
            // With no regions loaded, the missing region is reported by toast.
            assertEquals("Выберите область", ShadowToast.getTextOfLatestToast());
        }
        // the screen is recreated while the camera app is open
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        row(screen.get().findViewById(R.id.rv), 9).findViewById(R.id.add_image_btn).performClick();
        // capture leaves the camera's intent pending. The activity is recreated before the result
        // arrives, so a new instance must accept the photo, and the post at the end carries 1
        // image.
        Intent camera = capture(screen.get(), server.store.media.values().iterator().next());
        AddAdActivity ad = screen.recreate().get();
        shadowOf(ad).receiveResult(camera, Activity.RESULT_OK, null);
        // regions2 turns visible once the regions have loaded on the new instance.
        waitUntil(() -> ad.findViewById(R.id.regions2).getVisibility() == View.VISIBLE);
        int before = server.store.adverts.size();

        // One click with an empty title and description must mark both fields.
        fillForm(ad, "", "", "");
        ad.findViewById(R.id.add_btn).performClick();
        assertNotNull(((EditText) ad.findViewById(R.id.title_txt)).getError());
        assertNotNull(((EditText) ad.findViewById(R.id.description)).getError());

        fillForm(ad, "Кирпич красный", "Поддон 300 штук", "");
        ad.findViewById(R.id.add_btn).performClick();
        assertEquals("Выберите область", ShadowToast.getTextOfLatestToast());

        chooseRegions(ad, 1);
        EditText phone = ad.findViewById(R.id.phone);
        phone.setText("12");
        ad.findViewById(R.id.add_btn).performClick();
        // The error on the two-digit phone arrives later, hence waitUntil. WhatsApp stays free of
        // errors, the form stays open and the store gains no advert.
        waitUntil(() -> phone.getError() != null);
        assertNull(((EditText) ad.findViewById(R.id.whatsapp)).getError());
        assertFalse(ad.isFinishing());
        assertEquals(before, server.store.adverts.size());

        phone.setText("555123456");
        ad.findViewById(R.id.add_btn).performClick();
        waitUntil(ad::isFinishing);
        Store.Advert posted = posted("Кирпич красный");
        // An empty price is stored as -1, the phone is stored with +996 in front, and the
        // untouched WhatsApp field is stored as +996700000001.
        assertEquals("-1", posted.price);
        assertEquals("+996555123456", posted.phone);
        assertEquals("+996700000001", posted.whatsapp);
        assertEquals(1, posted.images.size());
    }

    private Store.Advert posted(String title) {
        // The title must match exactly one stored advert, so a double post fails here.
        List<Store.Advert> found = server.store.adverts(a -> a.title.equals(title));
        assertEquals(1, found.size());
        return found.get(0);
    }

    private void fillForm(Activity ad, String title, String description, String price) {
        ((EditText) ad.findViewById(R.id.title_txt)).setText(title);
        ((EditText) ad.findViewById(R.id.description)).setText(description);
        ((EditText) ad.findViewById(R.id.price)).setText(price);
    }

    /** Opens the regions dialog, ticks the given rows and confirms. */
    private void chooseRegions(Activity ad, int... rows) {
        // The dialog list is laid out by hand because no frames run, and performItemClick gets
        // each row as both position and id.
        ad.findViewById(R.id.regions2).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        layOut(list);
        for (int row : rows) list.performItemClick(null, row, row);
        button(DialogInterface.BUTTON_POSITIVE);
    }
}
