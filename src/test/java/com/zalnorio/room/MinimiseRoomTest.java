/*
 * Covers the ways a room panel leaves the screen. Pinning hides the panel but keeps the user in
 * the room, with a shortcut button to come back. Closing hides both the panel and the shortcut and
 * brings the online count to zero. The lifeline cases shorten the room lifetime through a system
 * property, then expect the countdown image and the automatic close.
 */
package com.zalnorio.room;

import static org.junit.Assert.assertEquals;

import android.view.View;
import com.zalnorio.R;
import com.zalnorio.service.response.ChatRoomInfo;
import com.zalnorio.testing.TestAccounts;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** Minimise a room and come back to it, close it, and the close when its lifeline runs out. */
@RunWith(RobolectricTestRunner.class)
public class MinimiseRoomTest extends RoomTestBase {
    @After
    public void defaultLifetime() {
        // Restores the default lifetime for later tests in the same JVM.
        System.clearProperty("chatservice.room.lifetime");
    }

    @Test
    public void pinReopenAndClose() throws Exception {
        TestAccounts.signIn();
        ChatRoomInfo room = createRoom("Kept for later", "CHAT", HERE);
        openHome();
        openRoom("Kept for later");

        view(R.id.iv_pin_room).performClick();
        await(() -> panel().getVisibility() == View.GONE && view(R.id.btn_current_chat_room).getVisibility() == View.VISIBLE);
        // still in the room while minimised
        assertEquals(1, serverRoom(room.getChannelId()).getOnlineUserCount());

        // The shortcut button brings back the same room's panel.
        view(R.id.btn_current_chat_room).performClick();
        await(() -> panel().getVisibility() == View.VISIBLE);

        view(R.id.iv_close_room).performClick();
        // After the close, the user must also have left on the server side, not just lost the
        // panel.
        await(() -> panel().getVisibility() == View.GONE && view(R.id.btn_current_chat_room).getVisibility() == View.GONE
                && serverRoom(room.getChannelId()).getOnlineUserCount() == 0);
    }

    @Test
    public void roomClosesWhenItsLifelineRunsOut() throws Exception {
        TestAccounts.signIn();
        openHome();
        // The lifetime is set before the room is created, so the new room is made with the value
        // 7.
        System.setProperty("chatservice.room.lifetime", "7");
        ChatRoomInfo room = createRoom("Short lived", "CHAT", HERE);
        view(R.id.btn_locate).performClick();
        openRoom("Short lived");
        // the heartbeat that reports no lifeline left starts the 3-2-1 countdown, then the room closes
        await(() -> panel().getVisibility() == View.GONE && view(R.id.btn_current_chat_room).getVisibility() == View.GONE
                && serverRoom(room.getChannelId()).getOnlineUserCount() == 0);
    }

    @Test
    public void countdownShowsWhenTheLifelineRunsOut() throws Exception {
        TestAccounts.signIn();
        openHome();
        System.setProperty("chatservice.room.lifetime", "7");
        // Unlike the test above, no room handle is kept, since only the countdown image is
        // checked.
        createRoom("Counting down", "CHAT", HERE);
        view(R.id.btn_locate).performClick();
        openRoom("Counting down");
        // frames wait for the clock, else the countdown's animation runs the clock through it at once
        ShadowChoreographer.setPaused(true);
        await(() -> view(R.id.countdown_image).getVisibility() == View.VISIBLE);
    }
}
