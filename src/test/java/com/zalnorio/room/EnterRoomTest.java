/*
 * Sets up a room owned by one account that already holds a message, then visits it either as a
 * second signed-in account or as a guest. Contents are compared two ways: the texts the on-screen
 * message adapter holds, and the texts the server returns for the room. A signed-in visitor sees
 * no login prompt, can send through the composer and raises the room's total user count to two. A
 * guest sees the prompt, has no input area and a disabled send button, and leaves the count at
 * one.
 */
package com.zalnorio.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.amap.api.maps.model.LatLng;
import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.entity.ITextMsgItem;
import com.zalnorio.repo.entity.AliceSession;
import com.zalnorio.service.ApiClient;
import com.zalnorio.service.ChatRoomGateway;
import com.zalnorio.service.MessageService;
import com.zalnorio.service.ServiceLocator;
import com.zalnorio.service.response.AliceMsg;
import com.zalnorio.service.response.ChatRoomInfo;
import com.zalnorio.testing.TestAccounts;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;
import me.drakeet.multitype.MultiTypeAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Enter a room and read it; signed in the composer sends into the room, a guest only reads. */
@RunWith(RobolectricTestRunner.class)
public class EnterRoomTest extends RoomTestBase {
    /** Ann opens a room near here and says something in it, through the app. */
    static ChatRoomInfo annOpensARoom(String title) throws Exception {
        TestAccounts.signIn("ann");
        ChatRoomInfo room = createRoom(title, "CHAT", new LatLng(39.9093, 116.3979));
        // The enter request runs on an io thread while the test thread waits for its first result.
        // This way the message that follows is written as a member of the room.
        ServiceLocator.getService(ChatRoomGateway.class).enterChatRoom(room.getChannelId()).subscribeOn(Schedulers.io()).blockingFirst();
        ServiceLocator.getService(MessageService.class).createTextMessage(10, AliceSession.fromChannel(room), "welcome in");
        // The server is polled until the text is stored, rather than relying on the send having
        // finished when the call returns.
        await(() -> serverTexts(room.getChannelId()).contains("welcome in"));
        return room;
    }

    static List<String> serverTexts(long roomId) {
        List<String> texts = new ArrayList<>();
        // Reads the room's messages straight from the server, independent of what the screen
        // shows, and keeps only each message's content.
        for (AliceMsg m : ApiClient.getInstance().fetchMessages(roomId, null, 20).blockingFirst().getData()) texts.add(m.message.content);
        return texts;
    }

    List<String> shownTexts() {
        List<String> texts = new ArrayList<>();
        // Walks the adapter's items rather than the child views, so texts scrolled out of view
        // still count. Items that are not text messages are skipped.
        for (Object item : ((MultiTypeAdapter) ((RecyclerView) view(R.id.rl_msg_list)).getAdapter()).getItems()) {
            if (item instanceof ITextMsgItem) texts.add(((ITextMsgItem) item).getTextMsg());
        }
        return texts;
    }

    @Test
    public void signedInVisitorReadsAndWrites() throws Exception {
        ChatRoomInfo room = annOpensARoom("Ann's corner");
        TestAccounts.signIn("ben");
        openHome();
        openRoom("Ann's corner");
        // Waiting for the existing message confirms the history has loaded before the visitor
        // writes.
        await(() -> shownTexts().contains("welcome in"));
        assertEquals(View.GONE, view(R.id.tv_need_login).getVisibility());

        ((TextView) view(R.id.editTextMessage)).setText("hi ann");
        // With text in the composer, this button sends it; the text must then show both in the
        // list and on the server.
        view(R.id.iv_more_action).performClick();
        await(() -> shownTexts().contains("hi ann") && serverTexts(room.getChannelId()).contains("hi ann"));
        // Two total users means the owner plus this visitor, which shows the visitor really
        // entered the room.
        assertEquals(2, serverRoom(room.getChannelId()).getTotalUserCount());
    }

    @Test
    public void guestReadsOnly() throws Exception {
        ChatRoomInfo room = annOpensARoom("Open to everyone");
        AccountManager.getInstance().logout();
        // Logout finishes asynchronously, so it is awaited before home is opened as a guest.
        await(() -> !AccountManager.getInstance().isLoggedIn());
        openHome();
        openRoom("Open to everyone");
        await(() -> shownTexts().contains("welcome in"));
        assertEquals(View.VISIBLE, view(R.id.tv_need_login).getVisibility());
        assertEquals(View.GONE, view(R.id.fl_input_layout).getVisibility());
        assertFalse(view(R.id.iv_more_action).isEnabled());
        // the guest never entered: only Ann has been in the room
        assertEquals(1, serverRoom(room.getChannelId()).getTotalUserCount());
    }
}
