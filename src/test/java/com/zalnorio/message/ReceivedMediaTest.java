package com.zalnorio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import com.zalnorio.R;
import com.zalnorio.ui.activity.PreviewPicturesActivity;
import com.zalnorio.utils.FileUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 28, 29 and 30: a photo, a video and a voice message received in an open chat. */
@RunWith(RobolectricTestRunner.class)
public class ReceivedMediaTest extends OpenChatTestBase {
    @Test
    public void photoOpensFullScreenAndIsSaved() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 30x20 PNG is encoded in memory; its byte count is later compared with the saved
        // file's length.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        String url = bob.sendMedia(me, "picture", "image", png.toByteArray(), "imageWidth=30&imageHeight=20");
        Chats.row(chat, R.id.iv_img).performClick();
        Intent preview = shadowOf(chat).getNextStartedActivity();
        assertEquals(url, preview.getStringExtra(PreviewPicturesActivity.EXTRA_PATH));
        PreviewPicturesActivity screen = Chats.launch(PreviewPicturesActivity.class, preview);
        screen.findViewById(R.id.iv_download).performClick();
        // The saved name is the url's last path segment, joined directly to the download directory
        // string, so that string must end with a separator for this path to match.
        File saved = new File(FileUtils.getDownloadDirectory() + url.substring(url.lastIndexOf('/') + 1));
        Chats.await(() -> ShadowToast.getTextOfLatestToast() != null && saved.length() == png.size());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(saved.getAbsolutePath()));
    }

    @Test
    public void videoPlaysInThePlayer() throws Exception {
        String url = bob.sendMedia(me, "video", "video", new byte[64], "videoWidth=32&videoHeight=24&duration=3000");
        Chats.row(chat, R.id.iv_video_play).performClick();
        Intent play = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(url, play.getDataString());
    }

    @Test
    public void voicePlaysUntilItsEnd() throws Exception {
        String url = bob.sendMedia(me, "voice", "voice", new byte[64], "duration=2000");
        // Robolectric's media player needs info for a data source before it can play it;
        // registering 2000 ms under the url lets playback start and complete after two seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
        View bubble = Chats.row(chat, R.id.ll_voice_layout);
        // duration=2000 ms is expected to show as 2".
        assertEquals("2\"", ((android.widget.TextView) ((View) bubble.getParent()).findViewById(R.id.tv_voice_duration)).getText().toString());
        bubble.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View icon = ((View) bubble.getParent()).findViewById(R.id.iv_voice);
        assertTrue(icon.isSelected());
        // 2500 ms of looper time passes the 2000 ms length, so playback has completed and the icon
        // is deselected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(icon.isSelected());
    }
}
