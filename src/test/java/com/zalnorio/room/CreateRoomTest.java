/*
 * Exercises room creation through map gestures. A long-press drag at the map's centre opens the
 * create dialog, and the test waits until the dialog's address has resolved before giving it any
 * input. The title "abc" is refused with the title error toast and the dialog stays open. A valid
 * title closes the dialog into the room panel, and the server then reports the creator as the one
 * user online.
 */
package com.zalnorio.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.zalnorio.R;
import com.zalnorio.entity.IChannel;
import com.zalnorio.presenter.MapPresenter;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.dialog.CreateChannelDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Drag a bubble onto the map, name and type the room, create it and land in it. */
@RunWith(RobolectricTestRunner.class)
public class CreateRoomTest extends RoomTestBase {
    @Test
    public void dragNameAndCreate() throws Exception {
        TestAccounts.signIn("ann");
        openHome();
        drag(map().getWidth() / 2f, map().getHeight() / 2f, 10, -10);
        await(() -> dialog(CreateChannelDialog.class) != null);
        CreateChannelDialog create = dialog(CreateChannelDialog.class);
        // The address is awaited first, so the clicks that follow act on a dialog that has been
        // filled in.
        await(() -> ((TextView) create.findViewById(R.id.tv_address)).getText().toString().contains("天安门"));

        create.findViewById(R.id.rb_chat).performClick();
        TextView name = create.findViewById(R.id.et_channel_name);
        name.setText("abc");
        create.findViewById(R.id.tv_create).performClick();
        // The error is compared against the app's own string resource, so the check does not
        // depend on the wording of the message.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_chat_room_title_max), ShadowToast.getTextOfLatestToast());
        assertTrue(create.isShowing());

        name.setText("Lunch near the gate");
        create.findViewById(R.id.tv_create).performClick();
        await(() -> panel().isShown() && "Lunch near the gate".equals(((TextView) view(R.id.tv_title)).getText().toString()));
        // The room's id is not shown on screen, so it is read from the map bubble's marker data.
        // An online count of 1 shows that creating the room also entered it.
        IChannel created = (IChannel) MapPresenter.getMarkerData(roomMarker("Lunch near the gate")).data;
        assertEquals(1, serverRoom(created.getChannelId()).getOnlineUserCount());
    }
}
