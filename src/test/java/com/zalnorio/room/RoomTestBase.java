/*
 * Gives each room test a freshly reset chat server, a home activity held in the home field, and
 * helpers that copy the app's inputs. These cover synthetic touches on the map view, direct
 * gateway calls for setup, and server queries for checking. After each test the home activity is
 * destroyed and any entered room is exited. Most helpers read views through home, so openHome must
 * run first. await is the one place where both the main looper and the worker threads get time.
 */
package com.zalnorio.room;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import chatservice.ChatServer;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.zalnorio.R;
import com.zalnorio.entity.IChannel;
import com.zalnorio.presenter.MapPresenter;
import com.zalnorio.service.ApiClient;
import com.zalnorio.service.ChatRoomGateway;
import com.zalnorio.service.ServiceLocator;
import com.zalnorio.service.response.ChatRoomInfo;
import com.zalnorio.ui.activity.MainActivity;
import com.zalnorio.utils.CoordinateUtils;
import java.time.Duration;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Shared set-up for the map and chat room tests: an empty backend, the home screen, the map's gestures. */
abstract class RoomTestBase {
    /** The stand-in location client's default fix (Tiananmen). */
    static final LatLng HERE = new LatLng(39.908722, 116.397499);
    /**
     * Set by openHome and by tests that rebuild the activity; the after-hook destroys whatever it
     * holds.
     */
    ActivityController<MainActivity> home;

    @Before
    public void emptyBackend() throws Exception {
        ChatServer.start();
        // reset follows start, so each test begins with no rooms or messages left over from
        // earlier tests.
        ChatServer.reset();
    }

    @After
    public void closeHome() {
        if (home != null) home.pause().stop().destroy();
        // Exiting the room after the activity is gone keeps a room entered in one test from
        // counting as occupied in the next.
        ServiceLocator.getService(ChatRoomGateway.class).exitChatRoom();
    }

    /** Runs the main looper and lets the io threads work until the condition holds (at most 20 s). */
    static void await(Callable<Boolean> condition) throws Exception {
        // Each of the 400 rounds idles the main looper by 100 ms of virtual time and sleeps 50 ms
        // of real time. At most 40 s of looper time and 20 s of real waiting can therefore pass.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) return;
            Thread.sleep(50);
        }
        // The condition is checked once more, so a timeout fails with a message instead of
        // returning silently.
        assertTrue("condition not reached", condition.call());
    }

    /** Creates a room through the app's own gateway as the signed-in user. */
    static ChatRoomInfo createRoom(String title, String type, LatLng at) {
        // The gateway takes the converted integer coordinates plus the raw longitude and latitude
        // as strings. The address parts are the same for every room created here.
        int[] xy = CoordinateUtils.convert(at);
        return ServiceLocator.getService(ChatRoomGateway.class).createChatRoom(xy[0], xy[1], title, "天安门", "中国", "北京市",
                "北京市", "东城区", "天安门", "" + at.longitude, "" + at.latitude, type).blockingFirst().getData().chatroom;
    }

    /** The room as the server now has it, or null when it is gone. */
    static ChatRoomInfo serverRoom(long id) {
        java.util.List<ChatRoomInfo> rooms = ApiClient.getInstance().fetchChatRoomsByIds(id).blockingFirst().getData().chatroomList;
        // A lookup by one id gives an empty list once the room has been deleted.
        return rooms.isEmpty() ? null : rooms.get(0);
    }

    /**
     * Opens the home screen and waits for the map's first location fix. The map asks for the rooms
     * around when a camera move ends and listens anew with each answer, so a move that ends while an
     * answer is on its way goes unasked; once the answers are in, a still drag asks again.
     */
    MainActivity openHome() throws Exception {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        // Zoom 15.9 is where the camera settles on a location fix, as LocateTest also expects.
        await(() -> map().getMap().getCameraPosition().zoom == 15.9f);
        // Ten rounds of 100 ms looper time and 100 ms real sleep let the answers already requested
        // arrive before the nudge below.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // A zero scroll ends a camera move without moving anything, so the map asks again for the
        // rooms around while no answer is pending.
        map().getMap().moveCamera(CameraUpdateFactory.scrollBy(0, 0));
        return home.get();
    }

    /** The map view MapPage shows (each rebuild of the map replaces it with a new one). */
    TextureMapView map() {
        ViewGroup container = home.get().findViewById(R.id.map);
        // The last child is the current map view, since a rebuild adds its new view after the old
        // one.
        return (TextureMapView) container.getChildAt(container.getChildCount() - 1);
    }

    /** The marker of the room with this title, once the map shows it, else null. */
    Marker roomMarker(String title) {
        for (Marker marker : map().getMap().getMapScreenMarkers()) {
            MapPresenter.MarkerData data = MapPresenter.getMarkerData(marker);
            // Only channel markers carry an IChannel, so other kinds are skipped before the cast.
            if (data != null && data.kind == MapPresenter.MarkerData.KIND_CHANNEL && title.equals(((IChannel) data.data).getTitle())) {
                return marker;
            }
        }
        return null;
    }

    /** Taps the room's bubble on the map and waits for the room panel. */
    void openRoom(String title) throws Exception {
        await(() -> roomMarker(title) != null);
        AMap aMap = map().getMap();
        // The tap lands 4 px right of and 4 px above the marker position as projected onto the
        // screen.
        Point p = aMap.getProjection().toScreenLocation(roomMarker(title).getPosition());
        touch(MotionEvent.ACTION_DOWN, p.x + 4, p.y - 4, 0);
        // DOWN followed by UP 50 ms later, with no movement, makes a tap.
        touch(MotionEvent.ACTION_UP, p.x + 4, p.y - 4, 50);
        await(() -> panel().getVisibility() == View.VISIBLE);
    }

    /** Long-presses the map at (x, y), drags the bubble by (dx, dy) and lifts it. */
    void drag(float x, float y, float dx, float dy) throws Exception {
        touch(MotionEvent.ACTION_DOWN, x, y, 0);
        // 800 ms of looper time between down and move holds the press long enough to count as a
        // long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy, 900);
        // The lift waits until the camera has reached the map's maximum zoom, which the drag
        // brings about.
        await(() -> map().getMap().getCameraPosition().zoom == map().getMap().getMaxZoomLevel());
        touch(MotionEvent.ACTION_UP, x + dx, y + dy, 1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Shared by the events of one gesture: it is set on DOWN and reused by every later event.
     */
    private long downTime;

    private void touch(int action, float x, float y, long at) {
        if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
        // Each event's time is downTime plus at, so a MOVE at 900 and an UP at 1000 fall 900 ms
        // and 1000 ms into the gesture.
        map().dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + at, action, x, y, 0));
    }

    View panel() {
        // The room panel is the container of the create-channel fragment.
        return home.get().findViewById(R.id.container_create_channel_fragment);
    }

    View view(int id) {
        return home.get().findViewById(id);
    }

    /** The latest shown dialog of this type (the update prompt may be shown too). */
    static <D extends Dialog> D dialog(Class<D> type) {
        D found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A later match overwrites an earlier one, so the newest showing dialog wins; null
            // comes back when no dialog of the type is showing.
            if (type.isInstance(d) && d.isShowing()) found = type.cast(d);
        }
        return found;
    }
}
