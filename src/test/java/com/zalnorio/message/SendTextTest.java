/*
 * Signs amy in, opens her chat with a freshly registered bob, types a text ending in an emoji and
 * sends it, then reads bob's copy back from the server to check that the text arrived unchanged.
 */
package com.zalnorio.message;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import com.zalnorio.R;
import com.zalnorio.testing.Peer;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.activity.ChatActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Send a text with emoji. */
@RunWith(RobolectricTestRunner.class)
public class SendTextTest extends MessageTestBase {
    @Test
    public void textWithEmojiReachesThePeer() throws Exception {
        Peer bob = Peer.register("bob");
        long me = TestAccounts.signIn("amy");
        ChatActivity chat = Chats.open(bob.id, "bob");
        chat.findViewById(R.id.iv_emoji).performClick(); // the emoji panel opens over the keyboard
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText("hi \uD83D\uDE00");
        chat.findViewById(R.id.iv_more_action).performClick();
        // Polls until a message from me shows up for bob. The UTF-16 surrogate pair must come back
        // intact, so any lossy encoding along the way fails here.
        assertEquals("hi \uD83D\uDE00", Chats.await(() -> Chats.lastMessage(bob, me)).get("content").getAsString());
    }
}
