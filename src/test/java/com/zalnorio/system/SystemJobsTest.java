package com.zalnorio.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import chatservice.ChatServer;
import chatservice.SystemRoutes;
import cn.jpush.android.api.JPushInterface;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.umeng.message.PushAgent;
import com.zalnorio.AccountManager;
import com.zalnorio.AppInitializer;
import com.zalnorio.R;
import com.zalnorio.prefs.PreferenceUtil;
import com.zalnorio.repo.Repos;
import com.zalnorio.service.FetchAreaService;
import com.zalnorio.testing.Peer;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.activity.LoginActivity;
import com.zalnorio.ui.activity.MainActivity;
import com.zalnorio.ui.onepixel.HooliganActivity;
import com.zalnorio.ui.service.LocationTimerService;
import io.reactivex.subscribers.TestSubscriber;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test starts from the fresh backend and the cleared request log that
 * SystemTestBase.emptyBackend sets up. Looper time passes only when a test moves it through idle
 * or await.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest extends SystemTestBase {

    /** After a login the contacts and the sessions are synced into the local database. */
    @Test
    public void syncsContactsAndSessionsAfterLogin() throws Exception {
        Peer bob = Peer.register("bob");
        // Amy's number is kept so the test can log in as her later with the shared password. Bob
        // gets a generated number.
        String amyMobile = TestAccounts.newMobile();
        Peer amy = Peer.register(amyMobile, "amy");
        // Amy now has bob in her contact book on the server, and after the text she has one
        // session with him, both before the app has signed in as anyone.
        amy.post("api/contactBook/add", "userId=" + bob.id);
        bob.sendText(amy.id, "hi amy");
        // Clears local users and sessions so anything the assertions find can only come from the
        // sync. The lambda returns 0 only to fit Callable.
        offMain(() -> {
            Repos.getInstance().userDao().deleteAll();
            Repos.getInstance().sessionDao().deleteAll();
            return 0;
        });

        // Subscribes before the login so the repo-ready signal cannot be missed. The test ends by
        // waiting for that signal to terminate.
        TestSubscriber<Integer> repoReady = AppInitializer.observeRepoReady().test();
        TestAccounts.login(amyMobile, TestAccounts.PASSWORD);
        // The sync runs on io threads, so each check polls through await. blockingFirst takes the
        // list the DAO currently emits, which must be exactly bob.
        await(() -> offMain(() -> Repos.getInstance().userDao().getUsersByRelation(1).blockingFirst().size() == 1));
        assertEquals("bob", offMain(() -> Repos.getInstance().userDao().getUsersByRelation(1).blockingFirst().get(0).getNick()));
        // The session is keyed by bob's id and must carry his text as its last message.
        await(() -> offMain(() -> Repos.getInstance().sessionDao().getSessionById(bob.id) != null));
        assertEquals("hi amy", offMain(() -> Repos.getInstance().sessionDao().getSessionById(bob.id)).lastMessage);
        await(repoReady::isTerminated);
    }

    /** The device report is answered with a newer version, which prompts the update. */
    @Test
    public void newerVersionPromptsUpdate() throws Exception {
        // Announces a version one above the installed versionCode, so installed 5 gives 6 and the
        // app sees the server's version as newer. The last argument is the text the dialog must
        // show.
        int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        SystemRoutes.setLatestVersion(installed + 1, "9.9", false, "faster maps");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog appears only after the device report is answered asynchronously, so it is
        // polled for and not read at once.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("faster maps", dialog.getContentView().getText().toString());
        // The positive button must close the dialog and open the download url, built from the base
        // url and the version name "9.9".
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatServer.baseUrl() + "download/apk/9.9", browser.getDataString());
    }

    /** Without the phone-state permission the device report still goes out, without the device id. */
    @Test
    public void deviceReportWithoutPhoneStatePermission() throws Exception {
        // Revokes the phone-state permission in Robolectric's TelephonyManager shadow. The test
        // then requires exactly one upload request to be served anyway.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> served("api/buriedPoint/ota/upload") == 1);
    }

    /** My position is reported at once, then again at the time the server names. */
    @Test
    public void reportsPositionOnItsTimer() throws Exception {
        TestAccounts.signIn("amy");
        // Creates the service and delivers one start command with no intent and start id 1. The
        // first report must be served at once.
        ServiceController<LocationTimerService> service = Robolectric.buildService(LocationTimerService.class).create();
        service.startCommand(0, 1);
        await(() -> served("api/user/reportCurrentPosition") == 1);
        // REQUESTS holds the logged params, so the reported latitude appears as a list element
        // inside the log line.
        assertTrue(REQUESTS.toString().contains("lat=[39.908722]"));
        // Each poll moves the main looper on by 10 s, so the second report must arrive within the
        // timer interval the server named.
        await(() -> {
            idle(10_000);
            return served("api/user/reportCurrentPosition") == 2;
        });
        // After logout the service gets four minutes of looper time. In that time it must stop
        // itself and send no third report.
        AccountManager.getInstance().logout();
        await(() -> !AccountManager.getInstance().isLoggedIn());
        idle(4 * 60 * 1000);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(2, served("api/user/reportCurrentPosition"));
    }

    /** Both area lists are fetched and stored; the map refuses rooms where they say so. */
    @Test
    public void fetchesStoresAndDrawsAreas() throws Exception {
        // Runs the intent service synchronously with no type extra, which must store both lists,
        // area_list_0 and area_list_1, and the area_stamp preference.
        Robolectric.buildIntentService(FetchAreaService.class, new Intent()).create().handleIntent();
        assertTrue(new File(app.getFilesDir(), "area_list_0").exists());
        assertTrue(new File(app.getFilesDir(), "area_list_1").exists());
        assertNotNull(PreferenceUtil.getString("area_stamp", null));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextureMapView map = mapView(main.findViewById(R.id.fl_map_container));
        // Waits for the camera to settle at zoom 15.9 so the projection longPress uses maps the
        // coordinates to the right pixels.
        await(() -> map.getMap().getCameraPosition().zoom == 15.9f);
        // The first two points must be refused with the prohibit toast and the third accepted with
        // no toast. The toast is reset between presses so an old text cannot pass the next check.
        longPress(map, new LatLng(39.9125, 116.382));
        assertEquals(main.getString(R.string.toast_area_prohibit), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        longPress(map, new LatLng(40.05, 116.40));
        assertEquals(main.getString(R.string.toast_area_prohibit), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        longPress(map, new LatLng(39.87, 116.35));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** With only the refused areas stored, the map still takes rooms outside them. */
    @Test
    public void onlyRefusedAreasStoredLeavesTheRestOpen() throws Exception {
        // With type "1" only one list is fetched and stored. A point outside the refused areas
        // must still raise no toast.
        Robolectric.buildIntentService(FetchAreaService.class, new Intent().putExtra("type", "1")).create().handleIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextureMapView map = mapView(main.findViewById(R.id.fl_map_container));
        await(() -> map.getMap().getCameraPosition().zoom == 15.9f);
        longPress(map, new LatLng(39.87, 116.35));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** While no area list is stored, each return to the map rebuilds it in place of the old one. */
    @Test
    public void mapRebuiltWithoutAreasReplacesTheOld() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.vp_container);
        // Moving the pager to page 0 and back to page 1 brings the map page back. The map
        // container must then hold one child, not an old map and a new one.
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.map)).getChildCount());
    }

    /** A "room created" JPush message posts a notification whose tap opens that room. */
    @Test
    public void roomCreatedPushOpensTheRoom() throws Exception {
        Peer bob = Peer.register("bob");
        // Bob creates a room on the server. Its id is read from data.chatroom.chatroomId and is
        // also the notification id looked up below.
        long room = bob.post("api/chatroom/create", "x=1000&y=1000&title=Tea&lng=116.398&lat=39.8966&type=CHAT")
                .getAsJsonObject("data").getAsJsonObject("chatroom").get("chatroomId").getAsLong();
        TestAccounts.signIn("amy");
        String push = "{\"chatroomId\":\"" + room + "\",\"chatroomTitle\":\"Tea\"}";
        // Delivers custom message type "2018" with the room's id and title. The test requires the
        // delivery call to return true.
        assertTrue(JPushInterface.deliverCustomMessage("2018", "", push));
        idle(100);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is found by the room id cast to int. Sending its content intent must
        // start MainActivity.
        shadowOf(nm).getNotification((int) room).contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Opening MainActivity with that intent must enter the room: exactly one enter request and
        // a visible current-room button.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        await(() -> main.findViewById(R.id.btn_current_chat_room).getVisibility() == View.VISIBLE);
        assertEquals(1, served("api/chatroom/enter"));
    }

    /** The server's push commands refresh the areas, flag the ban and sign the user out. */
    @Test
    public void obeysServerCommands() throws Exception {
        TestAccounts.signIn("amy");
        // Clears the started services first, so getNextStartedService returns the one the push
        // command starts.
        shadowOf(app).clearStartedServices();
        // Command 1001 with open_region true and prohibit_region false must start FetchAreaService
        // with type "0".
        JPushInterface.deliverCustomMessage("1001", "", "{\"open_region\":true,\"prohibit_region\":false}");
        idle(100);
        Intent fetch = shadowOf(app).getNextStartedService();
        assertEquals(FetchAreaService.class.getName(), fetch.getComponent().getClassName());
        assertEquals("0", fetch.getStringExtra("type"));
        // Command 2002 must set user_banned in the default shared preferences, and command 2001
        // must end the session.
        JPushInterface.deliverCustomMessage("2002", "", "{}");
        idle(100);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("user_banned", false));
        JPushInterface.deliverCustomMessage("2001", "", "{}");
        await(() -> !AccountManager.getInstance().isLoggedIn());
    }

    /** Push is registered at start, and a login ties the device to the user. */
    @Test
    public void loginTiesPushToUser() throws Exception {
        String mobile = TestAccounts.newMobile();
        long amy = TestAccounts.register(mobile, "amy");
        // A push registration id must already exist before any login.
        assertNotNull(PushAgent.getInstance(app).getRegistrationId());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_phone_number)).setText(mobile);
        ((TextView) login.findViewById(R.id.et_password)).setText(TestAccounts.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // After the login through the screen, the alias of type ALICE_USERID must become the user
        // id and the JPush tags must include it.
        await(() -> String.valueOf(amy).equals(PushAgent.getInstance(app).getAlias("ALICE_USERID")));
        assertTrue(JPushInterface.getTags().contains(String.valueOf(amy)));
    }

    /** Screen off starts the one-pixel activity, screen on closes it. */
    @Test
    public void onePixelActivityWhileScreenOff() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Drops the activities MainActivity's setup started, so the next started activity is the
        // one caused by the broadcast.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(10);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HooliganActivity.class.getName(), started.getComponent().getClassName());
        HooliganActivity pixel = Robolectric.buildActivity(HooliganActivity.class, started).setup().get();
        // The one-pixel activity's window must be 1 px wide, and the screen-on broadcast must
        // finish it.
        assertEquals(1, pixel.getWindow().getAttributes().width);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(10);
        assertTrue(pixel.isFinishing());
    }

    /**
     * Searches the view tree depth first and returns the first TextureMapView, or null if there is
     * none. The instanceof check in the loop condition means a plain View runs no iteration.
     */
    static TextureMapView mapView(View v) {
        if (v instanceof TextureMapView) return (TextureMapView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextureMapView found = mapView(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Presses on the map at the position long enough to start dragging a new room there. */
    static void longPress(View map, LatLng at) {
        // Projects the position to screen pixels with the map's current camera, so the camera must
        // have settled first.
        android.graphics.Point p = ((TextureMapView) map).getMap().getProjection().toScreenLocation(at);
        long t = SystemClock.uptimeMillis();
        // Sends a down event, one second of looper time so the press counts as long, then an up
        // event at the same point. Both events share the down time t, so they form one gesture.
        // The last idle lets the result, such as a toast, be posted.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        idle(1000);
        map.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y, 0));
        idle(100);
    }
}
