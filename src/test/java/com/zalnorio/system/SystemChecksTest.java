/*
 * Checks app-wide behaviour away from the map. It covers the update prompt against the installed
 * version code, what a signed-out state stops, how push messages of different types are handled,
 * and two routes by which a notification click opens a room. It also checks that the screen-off
 * receiver does not outlive MainActivity. Server answers are set through SystemRoutes and pushes
 * are delivered through the JPushInterface and PushAgent calls. Assertions look at dialogs,
 * started intents and services, and how often a server path was hit, using the inherited served,
 * idle and await.
 */
package com.zalnorio.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import chatservice.SystemRoutes;
import cn.jpush.android.api.JPushInterface;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.umeng.message.PushAgent;
import com.zalnorio.AccountManager;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.activity.MainActivity;
import com.zalnorio.ui.service.LocationTimerService;
import com.zalnorio.umpush.UpushActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SystemChecksTest extends SystemTestBase {

    @Test
    public void updateDialogOnlyForNewerVersionAndForcedOneStays() throws Exception {
        // The installed version code is read from the package manager, so the latest version can
        // be set equal to it and then one above it.
        int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        SystemRoutes.setLatestVersion(installed, "same", false, "nothing new");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting for that path to be served once gives startup's requests time to run before the
        // dialog's absence is checked.
        await(() -> served("api/buriedPoint/ota/upload") == 1);
        idle(500);
        assertNull(ShadowDialog.getLatestDialog());

        SystemRoutes.setLatestVersion(installed + 1, "9.9", true, "must have");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // A forced update keeps its dialog showing after the positive button, while a view intent
        // is started.
        assertTrue(dialog.isShowing());
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void positionTimerStopsWhenSignedOut() throws Exception {
        // Logs out only if signed in; the helper returns true, so the assertion passes either way.
        assertTrue(!AccountManager.getInstance().isLoggedIn() || logout());
        ServiceController<LocationTimerService> service = Robolectric.buildService(LocationTimerService.class).create();
        service.startCommand(0, 1);
        idle(100);
        // With no account the service stops itself on its first command, and no position report
        // reaches the server.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(0, served("api/user/reportCurrentPosition"));
    }

    @Test
    public void roomCreatedPushIgnoredWhenSignedOut() throws Exception {
        assertTrue(!AccountManager.getInstance().isLoggedIn() || logout());
        // A push of type "2018" carrying a room id and title must post no notification while
        // signed out.
        JPushInterface.deliverCustomMessage("2018", "", "{\"chatroomId\":\"5\",\"chatroomTitle\":\"Tea\"}");
        idle(100);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void areaRefreshCommandPicksTheListType() throws Exception {
        // Each case pairs a push payload with the type extra expected on the started service. A
        // prohibited region gives "1", neither flag gives "10", and unparseable text also gives
        // "10".
        String[][] cases = {{"{\"open_region\":false,\"prohibit_region\":true}", "1"},
                {"{\"open_region\":false,\"prohibit_region\":false}", "10"}, {"not json", "10"}};
        for (String[] c : cases) {
            // Cleared each round, so getNextStartedService returns this round's service.
            shadowOf(app).clearStartedServices();
            JPushInterface.deliverCustomMessage("1001", "", c[0]);
            idle(100);
            assertEquals(c[1], shadowOf(app).getNextStartedService().getStringExtra("type"));
        }
    }

    @Test
    public void umengAndVendorClicksOpenTheRoom() throws Exception {
        String data = new JSONObject().put("chatroomId", "7").put("chatroomTitle", "Tea").toString();
        // The room data is nested as a JSON string inside the custom message. For the vendor
        // route, the custom message is nested again as a string under body.
        String custom = new JSONObject().put("type", 2018).put("data", data).toString();
        idle(100);
        // clickNotification must report the click as handled.
        assertTrue(PushAgent.clickNotification(custom));
        idle(100);
        assertRoomIntent(shadowOf(app).getNextStartedActivity());

        String body = new JSONObject().put("body", new JSONObject().put("custom", custom).toString()).toString();
        Intent click = new Intent(app, UpushActivity.class).putExtra("body", body);
        UpushActivity upush = Robolectric.buildActivity(UpushActivity.class, click).setup().get();
        idle(100);
        // The vendor activity only forwards the click: it starts MainActivity and finishes itself.
        assertTrue(upush.isFinishing());
        assertRoomIntent(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void screenReceiverGoesWithMainActivity() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop().destroy();
        // Clearing earlier starts means any activity started by the broadcast shows up on its own.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(10);
        // Nothing started means the receiver went away with the destroyed activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void assertRoomIntent(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The room intent must target MainActivity with the create-room flag and carry the room id
        // and title as extras.
        assertTrue(intent.getBooleanExtra("notify_createRoom", false));
        assertEquals("7", intent.getStringExtra("notify_chatroomId"));
        assertEquals("Tea", intent.getStringExtra("chatroomTitle"));
    }

    private static boolean logout() throws Exception {
        AccountManager.getInstance().logout();
        // Logout finishes asynchronously, so the helper waits until the account is really signed
        // out.
        await(() -> !AccountManager.getInstance().isLoggedIn());
        return true;
    }
}
