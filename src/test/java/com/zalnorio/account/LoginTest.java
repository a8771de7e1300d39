/*
 * Robolectric tests that drive the login and password-retrieval screens through their views
 * against the ChatServer backend, which every test starts and resets first. Each test gets a
 * freshly registered, signed-out number, types into fields by view id and taps buttons, then
 * checks toasts, started activities and who ends up signed in to AccountManager and ImServer.
 * Checks the app makes on the device are asserted right after a tap, while those needing a server
 * answer are polled for. The static helpers type, tap, text and waitForToast are shared with the
 * other account tests.
 */
package com.zalnorio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;
import chatservice.ChatServer;
import com.netease.nimlib.sdk.ImServer;
import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.activity.LoginActivity;
import com.zalnorio.ui.activity.MainActivity;
import com.zalnorio.ui.activity.RetrievePwdActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Set anew before every test; registered with the name amy and, as logInWithPhoneAndPassword
     * relies on, with TestAccounts.PASSWORD.
     */
    private String mobile;
    private long userId;

    @Before
    public void signedOutAccount() throws Exception {
        ChatServer.start();
        ChatServer.reset();
        mobile = TestAccounts.newMobile();
        userId = TestAccounts.register(mobile, "amy");
        // Registering is followed by signing out, so any sign-in a test sees comes from the screen
        // under test.
        TestAccounts.signOut();
    }

    @After
    public void loginSyncEnds() {
        // Waits on TestAccounts.awaitSync after every test, before the next test's setup calls
        // ChatServer.reset.
        TestAccounts.awaitSync();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idles after the click so work the click posted has run before the caller asserts on the
        // latest toast.
        TestAccounts.idle();
    }

    static String text(int resId) {
        // Resolves the string from the app's own resources, so assertions compare with the very
        // text the app puts in its toast.
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** Toasts until the expected one shows, or fails after 10 s. */
    static void waitForToast(int resId) {
        // Compares only the latest toast, so an earlier toast with the same text that is still the
        // latest passes at once.
        TestAccounts.waitFor(() -> text(resId).equals(ShadowToast.getTextOfLatestToast()));
    }

    private LoginActivity tryLogin(String phone, String password) {
        // setup takes the activity through create, start and resume, so its views can be found and
        // clicked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone_number, phone);
        type(login, R.id.et_password, password);
        tap(login, R.id.btn_login);
        return login;
    }

    @Test
    public void logInWithPhoneAndPassword() {
        LoginActivity login = tryLogin(mobile, TestAccounts.PASSWORD);
        TestAccounts.waitFor(login::isFinishing);
        // ImServer holds the account as the decimal string of the user id: id 42 is held as "42".
        assertEquals(String.valueOf(userId), ImServer.signedInAccount());
        assertEquals(userId, AccountManager.getInstance().getCurrentUser().getUserId());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginChecksShowTheirToasts() {
        // A short number with a dash is refused with toast_incorrect_phone, asserted without
        // waiting.
        tryLogin("138-0000", TestAccounts.PASSWORD);
        assertEquals(text(R.string.toast_incorrect_phone), ShadowToast.getTextOfLatestToast());
        // A three-letter password is refused in the same way, before any server answer.
        tryLogin(mobile, "abc");
        assertEquals(text(R.string.toast_password_incorrect), ShadowToast.getTextOfLatestToast());
        // A well-formed but unregistered number and a wrong password both need the server's
        // answer, hence waitForToast.
        tryLogin("13999999999", TestAccounts.PASSWORD);
        waitForToast(R.string.toast_user_not_found);
        tryLogin(mobile, "wrong-pass");
        waitForToast(R.string.toast_authorize_fail);
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void retrievePasswordRefusesABadNumber() {
        RetrievePwdActivity reset = Robolectric.buildActivity(RetrievePwdActivity.class).setup().get();
        type(reset, R.id.et_phone_number, "12ab");
        tap(reset, R.id.btn_next_step);
        assertEquals(text(R.string.toast_incorrect_phone), ShadowToast.getTextOfLatestToast());
        // The code step's field never appears, so a bad number stops the flow on its first step.
        assertNull(reset.findViewById(R.id.et_verify_code));
    }

    @Test
    public void resetForgottenPasswordThenLogInWithIt() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Under Robolectric the tap only records the for-result intent; the test checks its target
        // and builds RetrievePwdActivity itself.
        tap(login, R.id.btn_retrieve_pwd);
        assertEquals(RetrievePwdActivity.class.getName(),
                shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
        RetrievePwdActivity reset = Robolectric.buildActivity(RetrievePwdActivity.class).setup().get();
        // The code recorded for the number so far, from registration, lets the wait below tell a
        // newly sent code from the old one.
        String used = TestAccounts.codeSentTo(mobile);
        type(reset, R.id.et_phone_number, mobile);
        tap(reset, R.id.btn_next_step);
        TestAccounts.waitFor(() -> !used.equals(TestAccounts.codeSentTo(mobile)) && reset.findViewById(R.id.et_verify_code) != null);
        // A three-digit code is refused at once with toast_verify_code.
        type(reset, R.id.et_verify_code, "123");
        tap(reset, R.id.btn_next_step);
        assertEquals(text(R.string.toast_verify_code), ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_verify_code, TestAccounts.codeSentTo(mobile));
        tap(reset, R.id.btn_next_step);
        TestAccounts.waitFor(() -> reset.findViewById(R.id.et_password_again) != null);
        type(reset, R.id.et_password, "newpass1");
        type(reset, R.id.et_password_again, "newpass1");
        tap(reset, R.id.btn_confirm);
        TestAccounts.waitFor(reset::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        // Setting the new password leaves the account signed in to ImServer.
        assertEquals(String.valueOf(userId), ImServer.signedInAccount());

        // After signing out, the old password is refused by the server while TestAccounts.login
        // with the new one returns the same user id.
        TestAccounts.signOut();
        tryLogin(mobile, TestAccounts.PASSWORD);
        waitForToast(R.string.toast_authorize_fail);
        assertEquals(userId, TestAccounts.login(mobile, "newpass1"));
    }
}
