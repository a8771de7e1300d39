/*
 * Checks two ways room creation is refused. Dragging a new bubble onto an existing room's marker
 * shows the overlap toast and opens no create dialog. A create dialog placed a tiny step from an
 * existing room reports the server's refusal through its listener.
 */
package com.zalnorio.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;
import com.amap.api.maps.model.LatLng;
import com.zalnorio.R;
import com.zalnorio.entity.IChannel;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.dialog.CreateChannelDialog;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Room creation's refusals: a bubble dropped on a room, and a spot the server finds taken. */
@RunWith(RobolectricTestRunner.class)
public class CreateRoomChecksTest extends RoomTestBase {
    @Test
    public void droppingOntoARoomIsRefused() throws Exception {
        TestAccounts.signIn();
        createRoom("Already here", "CHAT", HERE);
        openHome();
        await(() -> roomMarker("Already here") != null);
        // the room's bubble starts at the centre of the map and reaches up and right
        drag(map().getWidth() / 2f, map().getHeight() / 2f, 20, -20);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.prompt_overlapping), ShadowToast.getTextOfLatestToast());
        // The refusal must come before any create dialog is shown.
        assertNull(dialog(CreateChannelDialog.class));
    }

    @Test
    public void aSpotTakenOnTheServerIsRefused() throws Exception {
        TestAccounts.signIn();
        createRoom("Already here", "CHAT", HERE);
        openHome();
        // Written by the listener callback and read by await. It starts at 0, so only a reported
        // error ends the wait.
        AtomicInteger refused = new AtomicInteger();
        CreateChannelDialog create = new CreateChannelDialog(home.get(), new LatLng(HERE.latitude + 0.00001, HERE.longitude), new CreateChannelDialog.ChannelCreateListener() {
            @Override
            public void onError(int code) {
                refused.set(code);
            }

            @Override
            public void onCreated(IChannel channel) {
            }
        });
        create.show();
        // Waits for the address field to be filled before filling in the rest of the form.
        await(() -> ((TextView) create.findViewById(R.id.tv_address)).length() > 0);
        create.findViewById(R.id.rb_ask).performClick();
        ((TextView) create.findViewById(R.id.et_channel_name)).setText("Second room on the spot");
        create.findViewById(R.id.tv_create).performClick();
        // The wait ends only when onError delivers exactly 10000.
        await(() -> refused.get() == 10000);
    }
}
