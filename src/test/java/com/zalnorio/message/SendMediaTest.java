/*
 * Sends media from amy to bob through the composer menu and checks what bob then reads on the
 * server. A gallery PNG is uploaded together with its width. Without the storage permission no
 * picker opens and a toast appears instead. The camera screen records a video and then takes a
 * photo, and each result is passed back to the chat. assertServed, which the room tests also use,
 * checks that a media url lies under the configured media base and answers 200.
 */
package com.zalnorio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import com.google.gson.JsonObject;
import com.zalnorio.App;
import com.zalnorio.R;
import com.zalnorio.ui.activity.CameraActivity;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 25 and 26: a photo from the gallery, a video and a photo shot with the camera. */
@RunWith(RobolectricTestRunner.class)
public class SendMediaTest extends OpenChatTestBase {
    @Test
    public void galleryPhotoIsUploadedAndSent() throws Exception {
        File png = new File(App.getAppContext().getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        Chats.pickFromGallery(chat, png);
        JsonObject image = Chats.await(() -> Chats.lastMessage(bob, me));
        assertEquals(202, image.get("messageType").getAsInt());
        // The PNG's 40-pixel width must come back in the message's ext.
        assertEquals(40, image.getAsJsonObject("ext").get("imageWidth").getAsInt());
        assertServed(image.getAsJsonObject("ext").get("imageUrl").getAsString());
    }

    @Test
    public void galleryNeedsStoragePermission() {
        chat.findViewById(R.id.iv_more_action).performClick();
        Chats.clickMenu(chat, R.string.pick_image);
        // pickFromGallery is not used here because it grants the permission; with none granted, no
        // activity may be started for a result.
        assertNull(shadowOf(chat).getNextStartedActivityForResult());
        assertEquals("没有存储权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraVideoThenPhotoAreSent() throws Exception {
        File video = new File(App.getAppContext().getCacheDir(), "clip.mp4");
        new FileOutputStream(video).close();
        Intent shot = shoot(R.id.tv_record_video, new Intent().setData(Uri.fromFile(video)));
        assertEquals(204, Chats.await(() -> Chats.lastMessage(bob, me)).get("messageType").getAsInt());
        // The photo comes back as a bitmap in the data extra rather than as a file uri.
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
        shoot(R.id.tv_take_photo, data);
        JsonObject photo = Chats.await(() -> {
            JsonObject last = Chats.lastMessage(bob, me);
            // The newest message stays the video (204) until the photo arrives, so the poll waits
            // for the type to become 202.
            return last.get("messageType").getAsInt() == 202 ? last : null;
        });
        assertServed(photo.getAsJsonObject("ext").get("imageUrl").getAsString());
    }

    /** Opens the camera from the menu, takes with the button and hands the capture back. */
    private Intent shoot(int button, Intent captured) {
        chat.findViewById(R.id.iv_more_action).performClick();
        Chats.clickMenu(chat, R.string.pick_video);
        ShadowActivity.IntentForResult open = shadowOf(chat).getNextStartedActivityForResult();
        // 802 is the request code the chat screen is expected to use when it opens the camera
        // screen.
        assertEquals(802, open.requestCode);
        CameraActivity camera = Chats.launch(CameraActivity.class, open.intent);
        camera.findViewById(button).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        // Either capture action is accepted, because this helper serves both the video button and
        // the photo button.
        assertTrue(capture.intent.getAction().equals(MediaStore.ACTION_VIDEO_CAPTURE)
                || capture.intent.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE));
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, captured);
        // The camera screen must finish after the capture; its result code and intent are then fed
        // to the chat as the answer to the 802 request.
        assertTrue(camera.isFinishing());
        shadowOf(chat).receiveResult(open.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        return capture.intent;
    }

    static void assertServed(String url) throws Exception {
        // The url must begin with the zalnorio.media.url system property, and a plain GET to it
        // must answer 200, which shows the file was stored and is served.
        assertTrue(url, url.startsWith(System.getProperty("zalnorio.media.url")));
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }
}
