/*
 * Covers two failed sends in amy's chat with bob. Once bob adds amy through the backlist endpoint,
 * a text she sends shows the state icon and never reaches bob on the server. That text is stored
 * locally with state 300 and marked blocked. A gallery pick of a missing file fails to upload and
 * shows the icon; after the file is written, the resend option in the icon's dialog sends it again
 * and the icon disappears.
 */
package com.zalnorio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import com.zalnorio.App;
import com.zalnorio.R;
import com.zalnorio.repo.Repos;
import com.zalnorio.service.response.AliceMsg;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The resend and the blocked send: a failed upload is resent; a message to someone who blocked me stays with me. */
@RunWith(RobolectricTestRunner.class)
public class ResendTest extends OpenChatTestBase {
    private View stateIcon(boolean shown) throws Exception {
        // The icon is looked up again on every poll because the rows can change between polls; it
        // is returned only once its visibility matches shown.
        return Chats.await(() -> {
            View icon = Chats.row(chat, R.id.iv_msg_state);
            return (icon.getVisibility() == View.VISIBLE) == shown ? icon : null;
        });
    }

    @Test
    public void messageToWhoBlockedMeIsMarkedBlocked() throws Exception {
        assertEquals(200, bob.post("api/backlist/addBackListToBack", "userid=" + bob.id + "&touserid=" + me + "&statu=1")
                .get("code").getAsInt());
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText("hello");
        chat.findViewById(R.id.iv_more_action).performClick();
        stateIcon(true);
        // A short real sleep gives any late send time to reach the server before the test checks
        // that bob has no message.
        Thread.sleep(500);
        assertNull(Chats.lastMessage(bob, me));
    }

    @Test
    public void messageToWhoBlockedMeIsStoredBlocked() throws Exception {
        bob.post("api/backlist/addBackListToBack", "userid=" + bob.id + "&touserid=" + me + "&statu=1");
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText("hello");
        chat.findViewById(R.id.iv_more_action).performClick();
        stateIcon(true);
        AliceMsg stored = Single.fromCallable(() -> Repos.getInstance().msgDao().getLatestMessage(bob.id))
                .subscribeOn(Schedulers.io()).blockingGet();
        assertEquals(300, stored.state);
        assertTrue(stored.message.isBlocked);
    }

    @Test
    public void failedUploadIsResent() throws Exception {
        File png = new File(App.getAppContext().getCacheDir(), "later.png");
        // The file is deleted first, so the first upload always fails, even if an earlier run left
        // it behind.
        png.delete();
        Chats.pickFromGallery(chat, png); // the file is not there yet: the upload fails
        View icon = stateIcon(true);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        icon.performClick();
        // The resend entry is in the dialog the state icon opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_resend_msg).performClick();
        assertEquals(202, Chats.await(() -> Chats.lastMessage(bob, me)).get("messageType").getAsInt());
        stateIcon(false);
    }
}
