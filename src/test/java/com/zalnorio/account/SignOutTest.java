/*
 * Robolectric tests of the two ways a session ends, against the ChatServer backend: the user's
 * exit in MineSettingsActivity, and ImServer kicking the account, after which MainActivity is sent
 * a re-login intent whose dialog leads to AccountActivity. Each test checks AccountManager,
 * ImServer and the activities started.
 */
package com.zalnorio.account;

import static com.zalnorio.account.LoginTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import cn.pedant.SweetAlert.SweetAlertDialog;
import chatservice.ChatServer;
import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.StatusCode;
import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.service.ApiClient;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.activity.AccountActivity;
import com.zalnorio.ui.activity.MainActivity;
import com.zalnorio.ui.activity.MineSettingsActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignOutTest {
    @Before
    public void server() throws Exception {
        ChatServer.start();
        ChatServer.reset();
    }

    @Test
    public void logOutFromSettings() {
        TestAccounts.signIn();
        MineSettingsActivity settings = Robolectric.buildActivity(MineSettingsActivity.class).setup().get();
        tap(settings, R.id.exit);
        // Polled because isLoggedIn may turn false only after the tap returns.
        TestAccounts.waitFor(() -> !AccountManager.getInstance().isLoggedIn());
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // MainActivity is started with from_logout set, and the settings screen finishes.
        assertTrue(home.getBooleanExtra("from_logout", false));
        assertTrue(settings.isFinishing());
        assertNull(ImServer.signedInAccount());
        // Once signed out, the bind-info request through ApiClient answers with code 521.
        assertEquals(521, ApiClient.getInstance().getAccountBindInfo().blockingFirst().getCode());
    }

    @Test
    public void kickedOutThenSignInAgain() {
        String mobile = TestAccounts.newMobile();
        long id = TestAccounts.register(mobile, "amy");
        // The controller is kept so the re-login intent can be handed to this MainActivity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ImServer.kick(String.valueOf(id), StatusCode.KICKOUT);
        TestAccounts.waitFor(() -> !AccountManager.getInstance().isLoggedIn());
        Intent relogin = null;
        // Drains every started intent and keeps the last one carrying login_for_relogin; any
        // others are dropped.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (next.getBooleanExtra("login_for_relogin", false)) relogin = next;
        }
        assertEquals(MainActivity.class.getName(), relogin.getComponent().getClassName());
        // Delivering the intent to the running MainActivity shows a SweetAlertDialog; its confirm
        // button starts AccountActivity for a result.
        controller.newIntent(relogin);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(AccountActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // AccountActivity is not driven; the test signs in itself and checks the same id is back
        // on ImServer.
        assertEquals(id, TestAccounts.login(mobile, TestAccounts.PASSWORD));
        assertEquals(String.valueOf(id), ImServer.signedInAccount());
    }
}
