/*
 * Works in a chat room that bob creates and enters. amy enters it through ChatRoomGateway, which
 * gives the room every test uses, and leaves it after each test. MessageService then sends a
 * photo, a voice and a video to the room. It also reads room info while the local session row is
 * missing, and it prepares the room history before a room message arrives, which must raise a
 * notification leading to the main screen. The room's messages are read back from the server as
 * bob.
 */
package com.zalnorio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.google.gson.JsonArray;
import com.zalnorio.App;
import com.zalnorio.repo.Repos;
import com.zalnorio.repo.entity.AliceSession;
import com.zalnorio.service.ChatRoomGateway;
import com.zalnorio.service.MessageService;
import com.zalnorio.service.ServiceLocator;
import com.zalnorio.service.response.ChatRoomInfo;
import com.zalnorio.testing.Peer;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.activity.MainActivity;
import io.reactivex.schedulers.Schedulers;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 24-26 and 35 in a chat room: photo, voice and video reach the room; a room message is notified. */
@RunWith(RobolectricTestRunner.class)
public class RoomMessageTest {
    private Peer bob;
    private ChatRoomInfo room;
    private MessageService messages;

    @Before
    public void inTheRoom() throws Exception {
        // Called directly because this class does not extend MessageTestBase; exitChatRoom in
        // close is the only cleanup after each test.
        Chats.start();
        bob = Peer.register("bob");
        TestAccounts.signIn("amy");
        long id = bob.post("api/chatroom/create", "x=100&y=200&title=corner&type=CHAT&lng=116.39&lat=39.9")
                .getAsJsonObject("data").getAsJsonObject("chatroom").get("chatroomId").getAsLong();
        bob.post("api/chatroom/enter", "chatroomId=" + id);
        // enterChatRoom runs on io, and blockingFirst waits for its first result, so room is set
        // before any test starts.
        room = ServiceLocator.getService(ChatRoomGateway.class).enterChatRoom(id).subscribeOn(Schedulers.io()).blockingFirst().chatroom;
        messages = ServiceLocator.getService(MessageService.class);
    }

    @After
    public void close() {
        ServiceLocator.getService(ChatRoomGateway.class).exitChatRoom();
    }

    private JsonArray roomMessages() throws Exception {
        return bob.get("api/chatroom/message/list?chatroomId=" + room.getChannelId() + "&size=20").getAsJsonArray("data");
    }

    @Test
    public void photoVoiceAndVideoReachTheRoom() throws Exception {
        File png = new File(App.getAppContext().getCacheDir(), "room.png");
        ImageIO.write(new BufferedImage(12, 9, BufferedImage.TYPE_INT_RGB), "png", png);
        File voice = new File(App.getAppContext().getCacheDir(), "room.amr");
        // An empty file is used as the voice recording and again as the video; only the message
        // types and the voice url are checked.
        new FileOutputStream(voice).close();
        AliceSession session = AliceSession.fromChannel(room);
        messages.createImageMessage(10, session, png.getPath());
        messages.createVoiceMessage(10, session, voice.getPath(), 1500);
        messages.createVideoMessage(10, session, voice.getPath());
        // The tests wait for three messages, then fetch the list once more for the checks.
        Chats.await(() -> roomMessages().size() == 3);
        JsonArray list = roomMessages();
        for (int i = 0; i < 3; i++) {
            // The messages were created image, voice, video, and the assertions expect the list
            // newest first: types 204, 203 and 202, with index 1 the voice message whose voiceUrl
            // is checked below.
            assertEquals(204 - i, list.get(i).getAsJsonObject().getAsJsonObject("message").get("messageType").getAsInt());
        }
        SendMediaTest.assertServed(list.get(1).getAsJsonObject().getAsJsonObject("message").getAsJsonObject("ext")
                .get("voiceUrl").getAsString());
    }

    @Test
    public void roomMessageWithoutLocalRowSparesLaterOnes() throws Exception {
        AliceSession row = AliceSession.fromChannel(room); // gone, as between the IM entry and its insert
        // The room's local session row is deleted on another thread and joined, so it is gone
        // before the room info is observed.
        Thread delete = new Thread(() -> Repos.getInstance().sessionDao().delete(row));
        delete.start();
        delete.join();
        AtomicReference<ChatRoomInfo> info = new AtomicReference<>();
        messages.getChatRoomInfo().subscribe(info::set);
        ChatRoomInfo before = info.get(); // what an earlier room left, if any
        bob.post("api/chatroom/message/add/text", "chatroomId=" + room.getChannelId() + "&content=early&distance=0.1km");
        Peer.register("carl").post("api/chatroom/enter", "chatroomId=" + room.getChannelId()); // a room update follows
        // The check compares by identity. A new ChatRoomInfo object that counts three online users
        // (bob, amy and carl) shows that room updates still arrive after the message for the
        // missing row.
        Chats.await(() -> info.get() != before && info.get().getOnlineUserCount() == 3);
    }

    @Test
    public void roomMessageIsNotified() throws Exception {
        // blockingFirst waits until the history is prepared, so the room message sent next arrives
        // only after that.
        messages.prepareMessages(10, room.getChannelId()).subscribeOn(Schedulers.io()).blockingFirst(); // the room's history shown
        bob.post("api/chatroom/message/add/text", "chatroomId=" + room.getChannelId() + "&content=hi+room&distance=0.1km");
        NotificationManager manager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 1020; the form-encoded content hi+room arrives as
        // "hi room" and is shown after the sender's name.
        Notification shown = Chats.await(() -> shadowOf(manager).getNotification(1020));
        assertEquals("bob: hi room", shadowOf(shown).getContentText().toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("chat_room_notification", false));
    }
}
