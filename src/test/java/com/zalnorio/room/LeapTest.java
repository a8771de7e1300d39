/*
 * Seeds three rooms near the default position: two question rooms at different distances and a
 * chat room. It then taps the leap button and waits until the camera is centred exactly on the
 * nearer question room at zoom 17.9.
 */
package com.zalnorio.room;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.zalnorio.R;
import com.zalnorio.testing.TestAccounts;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The leap button takes the map to a spot the server recommends near my position. */
@RunWith(RobolectricTestRunner.class)
public class LeapTest extends RoomTestBase {
    @Test
    public void leapMovesToTheRecommendedRoom() throws Exception {
        TestAccounts.signIn();
        // the first leap asks for type 1 (a question room): the nearest one is recommended
        createRoom("Which way to the museum", "ASK", new LatLng(39.9163, 116.3972));
        // A second question room further away checks that distance decides between rooms of the
        // requested type.
        createRoom("Far question", "ASK", new LatLng(39.95, 116.44));
        // This chat room sits closer than the expected one, so landing on it would mean the room
        // type was ignored.
        createRoom("Just chatting here", "CHAT", new LatLng(39.9090, 116.3980));
        openHome();
        view(R.id.fl_leap_btn).performClick();
        await(() -> {
            CameraPosition c = map().getMap().getCameraPosition();
            return c.target.latitude == 39.9163 && c.target.longitude == 116.3972 && c.zoom == 17.9f;
        });
    }
}
