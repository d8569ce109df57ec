/*
 * Drives RedactorAdActivity, the advert editor, on seeded advert 3 with user 1 signed in. The
 * first test adds a gallery file and a camera photo, replaces one image and deletes another. After
 * each step it waits until the server's image list for advert 3 and the screen's list hold the
 * same names. It then changes the texts, regions and currency and checks the stored advert. The
 * second test saves country 9 and checks that saving is refused with the region toast and the
 * screen left open.
 */
package kg.connecteasy.nestandroid.ui.add_advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import kg.connecteasy.nestandroid.R;
import kg.connecteasy.nestandroid.ServerTest;
import kg.connecteasy.nestandroid.retrofit.CountrySaver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RedactorAdActivityTest extends ServerTest {

    @Test
    public void editsTextsRegionsCurrencyAndImagesOfAnAdvert() throws Exception {
        signInAs(1);
        CountrySaver.INSTANCE.saveCountryId(app, 1);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // The generated photo is large enough for the selector to list it, and it is reused as the
        // camera's bytes and as the single gallery pick.
        File photo = photo(new File(pictures, "photo.png"));
        // images is the store's own list for advert 3, so the waits below see the server's changes
        // as they happen.
        List<String> images = server.store.advert(3).images;
        // The first image's name is kept to show later that replacing it removed it.
        String replaced = images.get(0);

        RedactorAdActivity edit = Robolectric.buildActivity(RedactorAdActivity.class,
                new Intent(app, RedactorAdActivity.class).putExtra("id", 3)).setup().get();
        // regions2 shows once the advert and its regions have loaded, so editing starts on a
        // filled form.
        waitUntil(() -> edit.findViewById(R.id.regions2).getVisibility() == View.VISIBLE);
        EditText title = edit.findViewById(R.id.title_txt);
        assertEquals("Дом с участком 6 соток", title.getText().toString());
        RecyclerView rv = edit.findViewById(R.id.rv);

        // add from the gallery selector
        row(rv, 9).findViewById(R.id.add_image_btn).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        Intent toSelector = next(edit);
        ImagesSelectorActivity selector = Robolectric.buildActivity(ImagesSelectorActivity.class, toSelector).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) root.getChildAt(0)).performItemClick(null, 0, 0);
        root.getChildAt(1).performClick();
        shadowOf(edit).receiveResult(toSelector, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // The two seeded images plus one pick make 3, and the screen must list the same names.
        waitUntil(() -> images.size() == 3 && shown(edit, images));

        // add a photo taken with the camera
        row(rv, 9).findViewById(R.id.add_image_btn).performClick();
        // takePhoto writes the photo into the Uri the editor handed the camera, which makes a
        // fourth image.
        takePhoto(edit, Files.readAllBytes(photo.toPath()));
        waitUntil(() -> images.size() == 4 && shown(edit, images));

        // replace the first image with a single gallery pick
        row(rv, 0).findViewById(R.id.image1).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        // The single pick returns the photo file's Uri as the result data, not as an extra.
        shadowOf(edit).receiveResult(next(edit), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitUntil(() -> !images.contains(replaced) && shown(edit, images));

        // delete the second image
        String deleted = edit.getImages().get(1);
        row(rv, 1).findViewById(R.id.image1).performClick();
        // The neutral button starts deletion and the positive one confirms, taking the count from
        // 4 to 3.
        button(DialogInterface.BUTTON_NEUTRAL);
        button(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> images.size() == 3 && !images.contains(deleted));

        title.setText("Дом с участком 8 соток");
        ((EditText) edit.findViewById(R.id.price)).setText("99000");
        edit.findViewById(R.id.regions2).performClick();
        ListView regions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        layOut(regions);
        // Clicking rows 0 and 2 leaves the advert stored with regions 2 and 3.
        regions.performItemClick(null, 0, 0);
        regions.performItemClick(null, 2, 2);
        button(DialogInterface.BUTTON_POSITIVE);
        Spinner currency = edit.findViewById(R.id.spinner_price);
        // The editor preselects the advert's USD currency; position 0 is stored as currency id 1.
        assertEquals("USD", currency.getSelectedItem());
        currency.setSelection(0);
        edit.findViewById(R.id.add_btn).performClick();
        waitUntil(edit::isFinishing);

        assertEquals("Дом с участком 8 соток", server.store.advert(3).title);
        assertEquals("99000", server.store.advert(3).price);
        assertEquals(Arrays.asList(2, 3), server.store.advert(3).regions);
        assertEquals(1, server.store.advert(3).currencyId);
        // WhatsApp was never touched and keeps its stored value.
        assertEquals("+996700000001", server.store.advert(3).whatsapp);
    }

    @Test
    public void savingBeforeTheCountryCameAsksForARegion() throws Exception {
        signInAs(1);
        // Country 9 is saved instead of 1 before the editor opens.
        CountrySaver.INSTANCE.saveCountryId(app, 9);
        RedactorAdActivity edit = Robolectric.buildActivity(RedactorAdActivity.class,
                new Intent(app, RedactorAdActivity.class).putExtra("id", 3)).setup().get();
        EditText title = edit.findViewById(R.id.title_txt);
        waitUntil(() -> title.getText().length() > 0);
        // The click waits for the title and then for late answers, so the refusal is checked
        // against the settled screen.
        settle();
        edit.findViewById(R.id.add_btn).performClick();
        assertEquals("Выберите область", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    /** The screen shows the images the server holds for the advert (in its own order). */
    private static boolean shown(RedactorAdActivity edit, List<String> images) {
        // The comparison ignores order and repeated names.
        return new HashSet<>(edit.getImages()).equals(new HashSet<>(images));
    }

    /** A photo-sized picture (the editor's selector lists files of 100 kB and more). */
    private static File photo(File file) throws Exception {
        // 300 by 300 pixels of random colour compress poorly, so the PNG stays near the 270,000
        // raw bytes, above 100 kB. Seed 1 makes the same file on every run.
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) image.setRGB(x, y, random.nextInt());
        ImageIO.write(image, "png", file);
        return file;
    }
}
