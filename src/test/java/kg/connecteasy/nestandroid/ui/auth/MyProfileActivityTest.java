/*
 * Exercises MyProfileActivity: editing fields, country, region and a gallery photo, and the
 * change-password dialog. openProfile signs in and returns once the region spinner has entries,
 * which is the point where the form has loaded. Each test edits views through field and checks the
 * result in the server store, the toasts and the locally saved user. The FdImageDecoder shadow is
 * registered for the whole class so that the picked photo file can be decoded when the screen
 * shows it.
 */
package kg.connecteasy.nestandroid.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import kg.connecteasy.nestandroid.R;
import kg.connecteasy.nestandroid.ServerTest;
import kg.connecteasy.nestandroid.retrofit.UserToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@Config(shadows = MyProfileActivityTest.FdImageDecoder.class)
public class MyProfileActivityTest extends ServerTest {

    /**
     * Robolectric's image decoding (legacy graphics) lacks SDK 31+'s file descriptor source, the one
     * ImageView.setImageURI takes for a file Uri; this reads that descriptor as a stream, as its stream source does.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FdImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) {
            // Wraps the descriptor in a FileInputStream and passes it, with an 8192-byte buffer,
            // to the stream-based constructor. length and preferAnimation are not used.
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], source);
        }
    }

    /**
     * Set by openProfile, which each test must call before field or any other view lookup.
     */
    private MyProfileActivity activity;

    /** The profile of a seed user, once its fields, countries and regions have loaded. */
    private void openProfile(int user) throws Exception {
        signInAs(user);
        activity = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        // The wait checks only that regions exist, not which one is selected.
        waitUntil(() -> ((Spinner) activity.findViewById(R.id.region_spinner)).getCount() > 0);
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void editedFieldsRegionAndACompressedGalleryPhotoAreSaved() throws Exception {
        // Both storage permissions are granted before the activity is built, ahead of the photo
        // pick.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openProfile(1);
        assertEquals(server.store.user(1).fullName, field(R.id.set_name_edit_text).getText().toString());
        assertEquals("+996700000001", field(R.id.phone_number_edit_text).getText().toString());
        field(R.id.set_name_edit_text).setText("Новое имя");
        field(R.id.phone_whatsapp_number_edit_text).setText("+996555000111");
        field(R.id.instagram).setText("insta");
        ((Spinner) activity.findViewById(R.id.country_spinner)).setSelection(1);
        Spinner region = activity.findViewById(R.id.region_spinner);
        // Choosing another country reloads the regions. Waiting for exactly 3 makes sure the
        // selection of index 2 lands in the new list.
        waitUntil(() -> region.getCount() == 3);
        region.setSelection(2);

        activity.findViewById(R.id.edit_photo).performClick();
        // The same intent is later passed to receiveResult, so the activity sees the result of the
        // request it made.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 2160 by 3840 picture at quality 100. The check below expects the uploaded avatar
            // at 1080 by 1920, exactly half on each side.
            Bitmap.createBitmap(2160, 3840, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Hands back a file Uri as the gallery result; showing this Uri needs FdImageDecoder.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        activity.findViewById(R.id.apply_changes).performClick();
        waitUntil(() -> "Профиль обновлен".equals(ShadowToast.getTextOfLatestToast()));

        Store.User user = server.store.user(1);
        // Country 2 and region 8 are what the server stored for spinner positions 1 and 2.
        assertEquals(Arrays.asList("Новое имя", "+996555000111", "insta", 2, 8),
                Arrays.asList(user.fullName, user.whatsapp, user.insta, user.countryId, user.regionId));
        BufferedImage avatar = ImageIO.read(new ByteArrayInputStream(
                server.store.media.get(user.avatar.substring(user.avatar.lastIndexOf('/') + 1))));
        assertEquals(Arrays.asList(1080, 1920), Arrays.asList(avatar.getWidth(), avatar.getHeight()));
        // Checks that the locally cached user also got the new name, not only the server.
        assertEquals("Новое имя", UserToken.INSTANCE.getUser(app).getFull_name());
    }

    @Test
    public void theUsersOwnCountryAndRegionAreShownAndKeptBySavingOtherFields() throws Exception {
        openProfile(3);
        // Seed user 3 already has a country and region, which the spinners preselect by name.
        assertEquals("Казахстан", ((Spinner) activity.findViewById(R.id.country_spinner)).getSelectedItem());
        assertEquals("Алматы", ((Spinner) activity.findViewById(R.id.region_spinner)).getSelectedItem());
        field(R.id.instagram).setText("ivan.p");
        activity.findViewById(R.id.apply_changes).performClick();
        waitUntil(() -> "Профиль обновлен".equals(ShadowToast.getTextOfLatestToast()));
        Store.User user = server.store.user(3);
        // Saving only instagram still sends the preselected country 2 and region 6, so they are
        // not lost.
        assertEquals(Arrays.asList("ivan.p", 2, 6), Arrays.asList(user.insta, user.countryId, user.regionId));
    }

    @Test
    public void changePasswordChecksOneFieldAtATimeThenTheOldPasswordOnTheServer() throws Exception {
        openProfile(1);
        activity.findViewById(R.id.password_edit_text).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText old = dialog.findViewById(R.id.old_password), password = dialog.findViewById(R.id.new_password),
                password2 = dialog.findViewById(R.id.new_password2);
        // Only the last field is filled. Each click below then shows the error for the first
        // failing field in the order old, new, match, and clears the earlier ones, as the null
        // checks show.
        password2.setText("x");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Пароль не может быть пустым", String.valueOf(old.getError()));
        assertNull(password.getError());
        old.setText("wrong");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNull(old.getError());
        assertEquals("Пароль не может быть пустым", String.valueOf(password.getError()));
        password.setText("newpass1");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Пароли не совпадают", String.valueOf(password2.getError()));

        password2.setText("newpass1");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Every local check passes now, so the server judges the old password. The refusal keeps
        // the dialog open for another try.
        waitUntil(() -> "Старый пароль введен не верно".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        old.setText("password1");
        // The seed password succeeds: the dialog closes and the server stores the new password.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Пароль успешно изменен".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        assertEquals("newpass1", server.store.user(1).password);
    }
}
