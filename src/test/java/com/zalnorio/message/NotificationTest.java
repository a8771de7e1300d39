/*
 * Checks the notifications raised for one-to-one messages. In the first test bob writes to amy
 * while only the main screen is open; the notification must show the text and use the app's raw
 * msg sound on its channel. Its saved intent must open bob's chat with the message in it. In the
 * second test an IM text with no app message arrives; the chat opened from its notification must
 * finish at once.
 */
package com.zalnorio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import com.netease.nimlib.sdk.ImServer;
import com.zalnorio.App;
import com.zalnorio.R;
import com.zalnorio.testing.Peer;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.activity.ChatActivity;
import com.zalnorio.ui.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A message while not chatting with its sender is notified; the notification opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends MessageTestBase {
    @Test
    public void notificationOpensTheChat() throws Exception {
        Peer bob = Peer.register("bob");
        long me = TestAccounts.signIn("amy");
        // The main screen is launched and no chat, so amy is not chatting with bob when his
        // message arrives.
        Chats.launch(MainActivity.class, new Intent(App.getAppContext(), MainActivity.class));
        bob.sendText(me, "are you there");
        NotificationManager manager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = Chats.await(() -> shadowOf(manager).getAllNotifications().isEmpty() ? null
                : shadowOf(manager).getAllNotifications().get(0));
        assertEquals("are you there", shadowOf(shown).getContentText().toString());
        assertEquals("android.resource://com.zalnorio/" + R.raw.msg,
                manager.getNotificationChannel(shown.getChannelId()).getSound().toString());
        // The pending intent is not sent; its saved intent is launched directly, which is the
        // intent a tap would deliver.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        ChatActivity chat = Chats.launch(ChatActivity.class, tap);
        assertEquals("bob", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
        Chats.await(() -> Chats.find(chat.findViewById(R.id.rl_msg_list), "are you there"));
    }

    @Test
    public void notificationOfAPlainImTextClosesTheChat() throws Exception {
        long me = TestAccounts.signIn("amy");
        ImServer.deliverToAccount("10999", "eve", String.valueOf(me), "plain", null); // no app message attached
        NotificationManager manager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = Chats.await(() -> shadowOf(manager).getAllNotifications().isEmpty() ? null
                : shadowOf(manager).getAllNotifications().get(0));
        // Only create is run, not setup, because the screen is expected to finish inside onCreate.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).create();
        assertTrue(chat.get().isFinishing());
        chat.destroy(); // as the system does after a finish in onCreate
    }
}
