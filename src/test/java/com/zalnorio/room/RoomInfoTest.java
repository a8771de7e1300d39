/*
 * Opens the information dialog of a room created by another account and checks what a visitor sees
 * there. It shows the title, a history count of two, the visitor list with the owner ahead of the
 * visitor, and no delete button.
 */
package com.zalnorio.room;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.zalnorio.R;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.dialog.ChatRoomInfoDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The room's title opens its information with the visitors; only the owner may delete it. */
@RunWith(RobolectricTestRunner.class)
public class RoomInfoTest extends RoomTestBase {
    private static String text(ChatRoomInfoDialog d, int id) {
        // Reads one of the dialog's text fields as a string for plain comparison.
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void infoShowsCountsAndVisitors() throws Exception {
        EnterRoomTest.annOpensARoom("Ann's corner");
        TestAccounts.signIn("ben");
        openHome();
        openRoom("Ann's corner");
        view(R.id.rl_room_title).performClick();
        ChatRoomInfoDialog info = dialog(ChatRoomInfoDialog.class);
        RecyclerView visitors = info.findViewById(R.id.rv_history_people);
        // The visitor list fills asynchronously, so both rows are awaited before any row is read.
        await(() -> visitors.getChildCount() == 2);
        assertEquals("Ann's corner", text(info, R.id.tv_title));
        // The count is shown as text, hence the string "2".
        assertEquals("2", text(info, R.id.tv_num_of_history));
        assertEquals("ann", ((TextView) visitors.getChildAt(0).findViewById(R.id.tv_people)).getText().toString());
        assertEquals("ben", ((TextView) visitors.getChildAt(1).findViewById(R.id.tv_people)).getText().toString());
        // Ben is a visitor, not the owner
        assertEquals(View.GONE, info.findViewById(R.id.btn_delete_room).getVisibility());
    }
}
