/*
 * Checks room deletion from both sides. The owner goes through the title bar, the delete button in
 * the info dialog and a confirming alert; the panel then closes and the server no longer returns
 * the room. A second account that calls the delete endpoint directly gets code 403, and the room
 * still exists afterwards.
 */
package com.zalnorio.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import com.zalnorio.R;
import com.zalnorio.service.FriendService;
import com.zalnorio.service.ServiceLocator;
import com.zalnorio.service.response.ChatRoomInfo;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.dialog.ChatRoomInfoDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The owner deletes the room from its information; the server refuses anybody else. */
@RunWith(RobolectricTestRunner.class)
public class DeleteRoomTest extends RoomTestBase {
    @Test
    public void ownerDeletesTheRoom() throws Exception {
        TestAccounts.signIn("ann");
        ChatRoomInfo room = createRoom("Closing soon", "CHAT", HERE);
        openHome();
        openRoom("Closing soon");
        view(R.id.rl_room_title).performClick();
        View delete = dialog(ChatRoomInfoDialog.class).findViewById(R.id.btn_delete_room);
        // The button is visible here because the signed-in account created the room; RoomInfoTest
        // shows it hidden for a visitor.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Deletion only happens once the alert's positive button is pressed. serverRoom returning
        // null shows the room is gone on the server.
        dialog(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> panel().getVisibility() == View.GONE && serverRoom(room.getChannelId()) == null);
    }

    @Test
    public void onlyTheOwnerMayDelete() throws Exception {
        TestAccounts.signIn("ann");
        ChatRoomInfo room = createRoom("Not yours", "CHAT", HERE);
        // Switching accounts after creating the room makes the following request come from an
        // account that does not own it.
        TestAccounts.signIn("ben");
        // The id is sent as a string, and the response code is awaited directly without going
        // through the UI.
        assertEquals(403, ServiceLocator.getService(FriendService.class).deleteChatRoom("" + room.getChannelId()).blockingFirst().getCode());
        assertNotNull(serverRoom(room.getChannelId()));
    }
}
