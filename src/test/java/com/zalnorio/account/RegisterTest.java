/*
 * Robolectric tests of phone registration against the ChatServer backend, reset before each test,
 * using the view helpers from LoginTest. RegisterActivity swaps its steps in place: number, verify
 * code, password, then nick and sex, then a success page that starts MainActivity after a delay;
 * tests wait for the next step's view id to appear before using it. Toasts the app raises itself
 * are asserted at once, those needing the server are waited for.
 */
package com.zalnorio.account;

import static com.zalnorio.account.LoginTest.tap;
import static com.zalnorio.account.LoginTest.text;
import static com.zalnorio.account.LoginTest.type;
import static com.zalnorio.account.LoginTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import chatservice.ChatServer;
import com.netease.nimlib.sdk.ImServer;
import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.account.RegisterSuccessFragment;
import com.zalnorio.ui.activity.MainActivity;
import com.zalnorio.ui.activity.RegisterActivity;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @Before
    public void server() throws Exception {
        ChatServer.start();
        ChatServer.reset();
    }

    /** Enters the number on the first step; returns the screen. */
    static RegisterActivity enterPhone(String mobile) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_phone_number, mobile);
        // Returns without waiting, so callers wait for the code field or a toast themselves.
        tap(register, R.id.btn_next_step);
        return register;
    }

    @Test
    public void registerByPhone() {
        String mobile = TestAccounts.newMobile();
        RegisterActivity register = enterPhone(mobile);
        // Both the code being recorded for the number and the code field being shown must hold
        // before the code is read.
        TestAccounts.waitFor(() -> TestAccounts.codeSentTo(mobile) != null && register.findViewById(R.id.et_verify_code) != null);
        // Five digits are refused at once with toast_verify_code, asserted right after the tap.
        type(register, R.id.et_verify_code, "12345");
        tap(register, R.id.btn_next_step);
        assertEquals(text(R.string.toast_verify_code), ShadowToast.getTextOfLatestToast());
        String code = TestAccounts.codeSentTo(mobile);
        // Picks a six-digit code that surely differs from the real one: 000001 when the real code
        // is 000000, else 000000; the server refuses it.
        type(register, R.id.et_verify_code, code.equals("000000") ? "000001" : "000000");
        tap(register, R.id.btn_next_step);
        waitForToast(R.string.toast_verify_code_error);
        type(register, R.id.et_verify_code, code);
        tap(register, R.id.btn_next_step);
        TestAccounts.waitFor(() -> register.findViewById(R.id.btn_register) != null);

        // A three-letter password is refused at once with toast_password_incorrect.
        type(register, R.id.et_password, "abc");
        tap(register, R.id.btn_register);
        assertEquals(text(R.string.toast_password_incorrect), ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_password, "abc123");
        // A valid password moves on to the profile step; next with no nick gives the empty-name
        // toast, and with no sex chosen the empty-sex toast.
        tap(register, R.id.btn_register);
        tap(register, R.id.btn_next_step);
        assertEquals(text(R.string.toast_user_name_empty), ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_nick, "Lily");
        tap(register, R.id.btn_next_step);
        assertEquals(text(R.string.toast_user_sex_empty), ShadowToast.getTextOfLatestToast());
        tap(register, R.id.rb_female);
        tap(register, R.id.btn_next_step);
        // Waits until the user is logged in and also carries a non-zero birthday.
        TestAccounts.waitFor(() -> AccountManager.getInstance().isLoggedIn() && AccountManager.getInstance().getCurrentUser().getBirthday() != 0);
        // Advances virtual time by 1600 ms so the success page's delayed start of MainActivity
        // runs; leavingTheSuccessPageEarlyStaysOnRegister relies on the same delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertEquals(String.valueOf(AccountManager.getInstance().getCurrentUser().getUserId()), ImServer.signedInAccount());
        assertEquals("Lily", AccountManager.getInstance().getCurrentUser().getNick());
        // Choosing rb_female is stored as sex 2.
        assertEquals(2, AccountManager.getInstance().getCurrentUser().getSex());
        assertEquals(AccountManager.getInstance().getCurrentUser().getUserId(), TestAccounts.login(mobile, "abc123"));
    }

    @Test
    public void backFromPasswordStepCanAskForAnotherCode() {
        String mobile = TestAccounts.newMobile();
        RegisterActivity register = enterPhone(mobile);
        TestAccounts.waitFor(() -> TestAccounts.codeSentTo(mobile) != null && register.findViewById(R.id.et_verify_code) != null);
        type(register, R.id.et_verify_code, TestAccounts.codeSentTo(mobile));
        tap(register, R.id.btn_next_step);
        TestAccounts.waitFor(() -> register.findViewById(R.id.btn_register) != null);
        // Popping the back stack returns from the password step to the code step.
        register.getFragmentManager().popBackStackImmediate(); // what back does on a device
        tap(register, R.id.tv_reacquire);
        // After the tap tv_reacquire is expected to be disabled, so the button still acts after
        // coming back from the password step.
        assertFalse(register.findViewById(R.id.tv_reacquire).isEnabled());
    }

    @Test
    public void leavingTheSuccessPageEarlyStaysOnRegister() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Shows the success page directly, with 0 as the second argument, then pops it before its
        // delay ends.
        register.replaceFragment(new RegisterSuccessFragment(), 0);
        register.getFragmentManager().popBackStackImmediate(); // what back does on a device
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // With the page gone, running past the 1600 ms delay starts no activity.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void badOrTakenNumberStaysOnFirstStep() {
        String mobile = TestAccounts.newMobile();
        // Registers the number first so it is taken; the signOut leaves the following attempts
        // signed out.
        TestAccounts.register(mobile, "amy");
        TestAccounts.signOut();
        // A number with letters is refused at once with toast_incorrect_phone.
        enterPhone("12ab");
        assertEquals(text(R.string.toast_incorrect_phone), ShadowToast.getTextOfLatestToast());
        RegisterActivity register = enterPhone(mobile);
        // The taken number is refused only after the server answers, and the code step never
        // appears.
        waitForToast(R.string.toast_user_already_exists);
        assertNull(register.findViewById(R.id.et_verify_code));
    }
}
