/*
 * Drives amy's home screen against the backend, with bob as the sender. A contact's message lights
 * the unread badge and becomes a row that a long press and confirm delete, both on screen and on
 * the server. The delete stays bound to the pressed session even after the list reorders. A
 * stopped home screen leaves its badge alone until it is restarted. A non-contact's message is
 * filed under a single stranger row that leads to a separate inbox.
 */
package com.zalnorio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import com.zalnorio.App;
import com.zalnorio.R;
import com.zalnorio.service.ApiClient;
import com.zalnorio.testing.Peer;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.activity.ChatActivity;
import com.zalnorio.ui.activity.MainActivity;
import com.zalnorio.ui.activity.StrangerActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 31, 33 and 34: the conversation list with its badge, deleting a conversation, the stranger inbox. */
@RunWith(RobolectricTestRunner.class)
public class SessionListTest extends MessageTestBase {
    private Peer bob;
    private long me;
    private MainActivity main;
    private View list;

    @Before
    public void homeScreen() throws Exception {
        bob = Peer.register("bob");
        me = TestAccounts.signIn("amy");
        main = Chats.launch(MainActivity.class, new Intent(App.getAppContext(), MainActivity.class));
        list = main.findViewById(R.id.rl_chat_list);
    }

    /**
     * Delivers a tap as raw touch events at (5, 5): down at time 0 and up at time 10.
     */
    private void openMessageTab() {
        View tab = main.findViewById(R.id.btn_message);
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Walks up from the matched text view to the nearest ancestor with a click listener, which is
     * the clickable row. Precondition: such an ancestor exists; otherwise the walk leaves the view
     * tree and the cast or the getParent call fails.
     */
    private static View row(View inside) {
        while (!inside.hasOnClickListeners()) inside = (View) inside.getParent();
        return inside;
    }

    @Test
    public void contactMessageShowsBadgeAndRowThatDeletes() throws Exception {
        ApiClient.getInstance().addContact(bob.id).blockingFirst(); // amy adds bob to her contacts
        assertEquals(200, bob.sendText(me, "hello amy"));
        View badge = main.findViewById(R.id.iv_unread);
        Chats.await(() -> badge.getVisibility() == View.VISIBLE);
        openMessageTab();
        // The long press opens the delete confirmation, which the next line accepts.
        row(Chats.await(() -> Chats.find(list, "hello amy"))).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Chats.await(() -> main.getString(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()));
        Chats.await(() -> Chats.find(list, "hello amy") == null);
        // The server's session list for amy must be empty as well, so the delete reached the
        // backend and not just the adapter.
        assertEquals(0, ApiClient.getInstance().fetchSessions(false, null, 20).blockingFirst().getData().size());
    }

    @Test
    public void deleteConfirmedAfterTheListReordersDeletesTheLongPressedSession() throws Exception {
        Peer carol = Peer.register("carol");
        ApiClient.getInstance().addContact(bob.id).blockingFirst();
        ApiClient.getInstance().addContact(carol.id).blockingFirst();
        bob.sendText(me, "hello amy");
        carol.sendText(me, "hi from carol");
        openMessageTab();
        Chats.await(() -> Chats.find(list, "hello amy") != null && Chats.find(list, "hi from carol") != null);
        // Bob's row is long-pressed at its current position, and the next message then moves it. A
        // delete tied to the adapter position rather than to the pressed session would remove
        // carol's session instead.
        row(Chats.find(list, "hello amy")).performLongClick();
        bob.sendText(me, "still there?"); // bob's session moves to the top while the dialog is open
        Chats.await(() -> Chats.find(list, "still there?"));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Chats.await(() -> Chats.find(list, "still there?") == null);
        // Carol's session must survive, and it is now first on the server.
        assertEquals(carol.id, ApiClient.getInstance().fetchSessions(false, null, 20).blockingFirst().getData().get(0).getWithUser().getUserId());
    }

    @Test
    public void stoppedHomeLeavesItsBadgeUntilStartedAgain() throws Exception {
        // Builds a second MainActivity, set up and then paused and stopped, while the field main
        // stays the foreground screen that receives updates.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        try {
            ApiClient.getInstance().addContact(bob.id).blockingFirst(); // amy adds bob to her contacts
            assertEquals(200, bob.sendText(me, "hello amy"));
            Chats.await(() -> main.findViewById(R.id.iv_unread).getVisibility() == View.VISIBLE);
            // The stopped screen's badge is checked right after the live one shows, so it must
            // still be hidden.
            assertEquals(View.GONE, home.get().findViewById(R.id.iv_unread).getVisibility());
            home.restart();
            Chats.await(() -> home.get().findViewById(R.id.iv_unread).getVisibility() == View.VISIBLE);
        } finally {
            // Runs even when an assertion fails, so the extra activity is always stopped and
            // destroyed.
            home.stop().destroy();
        }
    }

    @Test
    public void strangerMessageWaitsInStrangerInbox() throws Exception {
        // Bob is never added as a contact in this test, so his message must not get a row of its
        // own.
        openMessageTab();
        bob.sendText(me, "hi stranger");
        View strangers = Chats.await(() -> Chats.find(list, main.getString(R.string.stranger_name)));
        assertNull(Chats.find(list, "hi stranger"));
        row(strangers).performClick();
        // The stranger row only starts an intent; Chats.launch builds the inbox from that intent
        // so the test can look inside it.
        StrangerActivity inbox = Chats.launch(StrangerActivity.class, shadowOf(main).getNextStartedActivity());
        row(Chats.await(() -> Chats.find(inbox.findViewById(R.id.rl_chat_list), "hi stranger"))).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(inbox).getNextStartedActivity().getComponent().getClassName());
    }
}
