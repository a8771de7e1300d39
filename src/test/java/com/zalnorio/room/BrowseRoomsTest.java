/*
 * Creates rooms at fixed points, then launches from the splash screen as a signed-in user and
 * checks that it hands off to MainActivity. On the home map both rooms get markers. After one room
 * is deleted on the server, its marker disappears while the other stays. A second test puts two
 * rooms close together and expects at most one bubble.
 */
package com.zalnorio.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.amap.api.maps.model.LatLng;
import com.zalnorio.App;
import com.zalnorio.service.FriendService;
import com.zalnorio.service.ServiceLocator;
import com.zalnorio.service.response.ChatRoomInfo;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.activity.MainActivity;
import com.zalnorio.ui.activity.SplashActivity;
import com.zalnorio.utils.PreferenceUtils;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A signed-in launch lands on the map, which shows the rooms around and keeps them live. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRoomsTest extends RoomTestBase {
    @Test
    public void signedInLaunchShowsRoomsNearbyAndDropsClosedOnes() throws Exception {
        TestAccounts.signIn("ann");
        ChatRoomInfo coffee = createRoom("Coffee by the gate", "CHAT", new LatLng(39.9095, 116.3985));
        createRoom("Lunch in the square", "ASK", new LatLng(39.9050, 116.3960));
        // The splash screen reads these values; set this way, a signed-in launch must start
        // MainActivity.
        App.debugEnabled = false;
        PreferenceUtils.putBoolean("isAliceFirst", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper so the splash screen's scheduled start runs without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        openHome();
        await(() -> roomMarker("Coffee by the gate") != null && roomMarker("Lunch in the square") != null);

        // the owner closes one room: the map's 5 s refresh drops its bubble, the other stays
        assertTrue(ServiceLocator.getService(FriendService.class).deleteChatRoom("" + coffee.getChannelId()).blockingFirst().isOk());
        await(() -> roomMarker("Coffee by the gate") == null);
        assertTrue(roomMarker("Lunch in the square") != null);
    }

    @Test
    public void overlappingRoomsShowOneBubble() throws Exception {
        TestAccounts.signIn("ann");
        createRoom("Coffee by the gate", "CHAT", HERE);
        // Places the second room 0.0007 degrees of longitude east of HERE, close enough that the
        // map must show only one of the two.
        createRoom("Tea by the gate", "CHAT", new LatLng(HERE.latitude, HERE.longitude + 0.0007));
        openHome();
        await(() -> roomMarker("Coffee by the gate") != null || roomMarker("Tea by the gate") != null);
        // Together with the wait above: at least one bubble shows, and not both.
        assertTrue(roomMarker("Coffee by the gate") == null || roomMarker("Tea by the gate") == null);
    }
}
