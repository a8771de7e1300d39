/*
 * Tests for the full profile editor reached from settings and for the avatar preview screen
 * reached from the Mine tab. Each test signs in, edits through the UI, then checks both the cached
 * current user from AccountManager and, for avatars, the bytes at the returned media URL. The
 * shared helpers open the editor, fill one-line edit screens, and answer the gallery pick with a
 * freshly written PNG. Results between activities are always delivered by hand through
 * receiveResult, in the order a real device would deliver them.
 */
package com.zalnorio.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;
import chatservice.ChatServer;
import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.service.ApiClient;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.activity.EditInfoActivity;
import com.zalnorio.ui.activity.MainActivity;
import com.zalnorio.ui.activity.MineSettingsActivity;
import com.zalnorio.ui.activity.OnlyEditTextActivity;
import com.zalnorio.ui.activity.ProfilePreviewActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The full profile editor (settings' edit entry) and the own-avatar screen from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest extends MeTestBase {
    @Test
    public void editNickIntroSexBirthdayAndAvatar() throws Exception {
        // `me` is the cached user object, and each later await polls its getters; this only works
        // if the editor updates that same instance in place.
        EditInfoActivity edit = openEditor();
        final UserInfo me = AccountManager.getInstance().getCurrentUser();

        editText(edit, R.id.nick, "bella");
        await(() -> "bella".equals(me.getNick()));
        editText(edit, R.id.desc, "hello there");
        await(() -> "hello there".equals(me.getDesc()));

        // The sex row opens a dialog, and rb_female in it is saved as sex 2, the same value the
        // nick screen's woman option stores.
        edit.findViewById(R.id.sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_female).performClick();
        await(() -> me.getSex() == 2);

        edit.findViewById(R.id.birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MARCH is month 2 counting from zero, yet the label reads "2000-3-7", so the
        // editor shows months counting from one.
        picker.updateDate(2000, Calendar.MARCH, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The birthday is stored as epoch milliseconds, so a value other than 0 means it has been
        // saved; the year is then read back through a Calendar rather than compared as a raw
        // number.
        await(() -> me.getBirthday() != 0);
        assertEquals("2000-3-7", ((TextView) edit.findViewById(R.id.birthday_value)).getText().toString());
        Calendar born = Calendar.getInstance();
        born.setTimeInMillis(me.getBirthday());
        assertEquals(2000, born.get(Calendar.YEAR));
        assertTrue(me.getAge() >= 25);

        edit.findViewById(R.id.profile).performClick();
        File photo = pick(edit);
        // An upload counts as done once the avatar is non-empty. The URL must start with the
        // zalnorio.media.url system property plus "/", and it must serve exactly the PNG bytes
        // that were picked.
        await(() -> me.getAvatar() != null && !me.getAvatar().isEmpty());
        assertTrue(me.getAvatar(), me.getAvatar().startsWith(System.getProperty("zalnorio.media.url") + "/"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), download(me.getAvatar()));
    }

    @Test
    public void avatarPickedFromMineTabIsSavedAndShown() throws Exception {
        TestAccounts.signIn("amy");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        touch(main.findViewById(R.id.btn_mine));
        main.findViewById(R.id.profile).performClick();
        // The preview is started for a result, so the test keeps that intent both to cancel it and
        // to build the preview from it.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // Left without picking: nothing is saved.
        String before = AccountManager.getInstance().getCurrentUser().getAvatar();
        // A cancelled result with no data must leave the avatar untouched; settle gives any
        // asynchronous handling time to run before the avatar is compared.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(before, AccountManager.getInstance().getCurrentUser().getAvatar());

        ProfilePreviewActivity preview = Robolectric.buildActivity(ProfilePreviewActivity.class, opened.intent).setup().get();
        preview.findViewById(R.id.btn_edit).performClick();
        File photo = pick(preview);
        await(() -> shadowOf(preview).getResultCode() == Activity.RESULT_OK);
        // The preview returns the uploaded URL in the "url" extra, and it sets RESULT_OK only
        // after the upload succeeds.
        String url = shadowOf(preview).getResultIntent().getStringExtra("url");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), download(url));
        // Passing the preview's result intent on to main triggers the profile update. The check
        // against fetchUser confirms the server stored the URL as well as the local cache, and the
        // nick check shows the avatar update left the other fields alone.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        long id = AccountManager.getInstance().getCurrentUser().getUserId();
        await(() -> url.equals(AccountManager.getInstance().getCurrentUser().getAvatar()));
        assertEquals(url, ApiClient.getInstance().fetchUser(id).blockingFirst().getData().user.getAvatar());
        assertEquals("amy", AccountManager.getInstance().getCurrentUser().getNick());
    }

    @Test
    public void refusedAvatarUploadIsReported() throws Exception {
        EditInfoActivity edit = openEditor();
        String before = AccountManager.getInstance().getCurrentUser().getAvatar();
        ChatServer.reset(); // the server no longer knows the login, so it refuses an upload token
        edit.findViewById(R.id.profile).performClick();
        pick(edit);
        // A refused upload token yields the failure toast, and the cached avatar keeps its value
        // from before the attempt.
        await(() -> "更新失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, AccountManager.getInstance().getCurrentUser().getAvatar());
    }

    @Test
    public void refusedAvatarUploadFromMineTabIsReported() throws Exception {
        TestAccounts.signIn("amy");
        ProfilePreviewActivity preview = Robolectric.buildActivity(ProfilePreviewActivity.class, new Intent()).setup().get();
        ChatServer.reset(); // the server no longer knows the login, so it refuses an upload token
        preview.findViewById(R.id.btn_edit).performClick();
        pick(preview);
        await(() -> "更新失败!".equals(ShadowToast.getTextOfLatestToast()));
        // The preview never sets a result on failure, so its code stays at the Activity default,
        // RESULT_CANCELED, and the Mine tab would ignore it.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
    }

    /** Signs amy in and opens the full profile editor from settings' edit entry. */
    private static EditInfoActivity openEditor() throws Exception {
        TestAccounts.signIn("amy");
        MineSettingsActivity settings = Robolectric.buildActivity(MineSettingsActivity.class).setup().get();
        settings.findViewById(R.id.edit_info).performClick();
        return next(settings, EditInfoActivity.class).get();
    }

    /** Opens the one-line editor from the row, types text and goes back, handing its result over. */
    private static void editText(EditInfoActivity edit, int row, String text) throws Exception {
        // Each row opens OnlyEditTextActivity; the new text only reaches the editor through the
        // result the child sets when back is pressed.
        edit.findViewById(row).performClick();
        OnlyEditTextActivity editor = next(edit, OnlyEditTextActivity.class).get();
        ((TextView) editor.findViewById(R.id.edit_text)).setText(text);
        editor.onBackPressed();
        // The child's own result code and intent are forwarded unchanged, so a child that set no
        // result would be seen as cancelled.
        shadowOf(edit).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** Taps the sheet's pick-photo row, then answers the gallery with a new PNG file. */
    private static File pick(Activity activity) throws Exception {
        // The photo sheet appears asynchronously and lives in the window's decor view rather than
        // the content view, so the helper polls until action_row can be found there.
        await(() -> activity.getWindow().getDecorView().findViewById(R.id.action_row) != null);
        activity.getWindow().getDecorView().findViewById(R.id.action_row).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The 8×8 bitmap is encoded as PNG, which is lossless and ignores the quality value of
            // 100, so the uploaded file can be compared byte for byte.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery is answered with a file URI in the cache directory, the same shape of data a
        // real picker returns.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return photo;
    }

    /**
     * Reads a URL fully into memory so that uploaded bytes can be compared with the local file.
     */
    private static byte[] download(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream and never 0 for a 4096-byte buffer, so the
            // loop stops only at the end.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
