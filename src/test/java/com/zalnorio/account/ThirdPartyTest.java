/*
 * Robolectric tests of third-party sign-in and account binding through UMShareAPI, whose sign-in
 * answers are set per platform with handIn and cleared after every test. A third-party account not
 * yet known must give an invitation code, issued by a phone account that issuedCode signs in and
 * out again; a known one signs straight in. Binding is checked on AccountBindActivity, whose rows
 * report state by a fixed suffix, and binding a phone runs RegisterActivity in its bind mode, with
 * the result handed back by the test.
 */
package com.zalnorio.account;

import static com.zalnorio.account.LoginTest.tap;
import static com.zalnorio.account.LoginTest.text;
import static com.zalnorio.account.LoginTest.type;
import static com.zalnorio.account.LoginTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import chatservice.ChatServer;
import com.netease.nimlib.sdk.ImServer;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.service.ApiClient;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.activity.AccountActivity;
import com.zalnorio.ui.activity.AccountBindActivity;
import com.zalnorio.ui.activity.RegisterActivity;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {
    @Before
    public void server() throws Exception {
        ChatServer.start();
        ChatServer.reset();
    }

    @After
    public void noSignIn() {
        // UMShareAPI keeps these answers in static state, so each platform is reset to null; a
        // sign-in with a null answer is cancelled, as the SINA tap in
        // thirdPartyLoginSignsInKnownAccountOrIsCancelled shows.
        for (SHARE_MEDIA p : new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA}) {
            UMShareAPI.setSignInAccount(p, null);
        }
        TestAccounts.awaitSync();
    }

    /**
     * Makes later sign-ins with the platform answer with this uid and name, a fixed gender value
     * and an empty icon url; the name becomes a new account's nick.
     */
    private static void handIn(SHARE_MEDIA platform, String uid, String name) {
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("name", name);
        data.put("gender", "女");
        data.put("iconurl", "");
        UMShareAPI.setSignInAccount(platform, data);
    }

    /** An invitation code issued to a phone account, which is then signed out. */
    private static String issuedCode() {
        TestAccounts.signIn("host");
        // blockingFirst waits for the request; the signOut after it means callers start signed
        // out.
        String code = ApiClient.getInstance().generateInvitationCode().blockingFirst().getData().result;
        TestAccounts.signOut();
        return code;
    }

    @Test
    public void invitationCodeRegistersNewThirdPartyAccount() {
        String code = issuedCode();
        handIn(SHARE_MEDIA.WEIXIN, "wx-1", "Wei");
        AccountActivity hub = Robolectric.buildActivity(AccountActivity.class).setup().get();
        tap(hub, R.id.tv_login_wechat);
        TestAccounts.waitFor(() -> hub.findViewById(R.id.et_invitation_code) != null);
        // While the invitation step shows, the block of sign-in buttons is hidden.
        assertEquals(View.GONE, hub.findViewById(R.id.ll_account_hub).getVisibility());
        tap(hub, R.id.btn_next_step);
        // An empty code is refused at once; NOPE42 needs the server's answer, hence waitForToast.
        assertEquals(text(R.string.toast_invitation_empty_error), ShadowToast.getTextOfLatestToast());
        type(hub, R.id.et_invitation_code, "NOPE42");
        tap(hub, R.id.btn_next_step);
        waitForToast(R.string.toast_invitation_code_error);
        type(hub, R.id.et_invitation_code, code);
        tap(hub, R.id.btn_next_step);
        // The activity finishing marks success; the nick comes from the name handed in.
        TestAccounts.waitFor(hub::isFinishing);
        assertEquals("Wei", AccountManager.getInstance().getCurrentUser().getNick());
        assertEquals(String.valueOf(AccountManager.getInstance().getCurrentUser().getUserId()), ImServer.signedInAccount());
    }

    @Test
    public void thirdPartyLoginSignsInKnownAccountOrIsCancelled() {
        // The first QQ sign-in creates the account with a code, so the second one, after signing
        // out, meets a known uid.
        String code = issuedCode();
        handIn(SHARE_MEDIA.QQ, "qq-7", "Qi");
        AccountActivity first = Robolectric.buildActivity(AccountActivity.class).setup().get();
        tap(first, R.id.tv_login_qq);
        TestAccounts.waitFor(() -> first.findViewById(R.id.et_invitation_code) != null);
        type(first, R.id.et_invitation_code, code);
        tap(first, R.id.btn_next_step);
        TestAccounts.waitFor(first::isFinishing);
        long id = AccountManager.getInstance().getCurrentUser().getUserId();
        TestAccounts.signOut();

        AccountActivity hub = Robolectric.buildActivity(AccountActivity.class).setup().get();
        tap(hub, R.id.tv_login_weibo);
        // SINA has no account handed in, so its sign-in is cancelled with this literal toast text
        // and nobody is signed in.
        assertEquals("登录已取消", ShadowToast.getTextOfLatestToast());
        assertFalse(AccountManager.getInstance().isLoggedIn());
        tap(hub, R.id.tv_login_qq);
        // The known QQ uid signs in without the invitation step and restores the same user id.
        TestAccounts.waitFor(hub::isFinishing);
        assertEquals(id, AccountManager.getInstance().getCurrentUser().getUserId());
    }

    /**
     * Row text ends with a bound or unbound suffix, which the tests match with endsWith.
     */
    private static String row(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void bindThirdPartyAccountAndPhone() {
        // ann is a phone account, so once the rows load its mobile row shows bound and QQ unbound.
        TestAccounts.signIn("ann");
        handIn(SHARE_MEDIA.QQ, "qq-9", "Ann");
        AccountBindActivity bind = Robolectric.buildActivity(AccountBindActivity.class).setup().get();
        TestAccounts.waitFor(() -> row(bind, R.id.tv_bind_mobile).endsWith("已绑定") && row(bind, R.id.tv_bind_qq).endsWith("未绑定"));
        tap(bind, R.id.tv_bind_qq);
        TestAccounts.waitFor(() -> row(bind, R.id.tv_bind_qq).endsWith("已绑定"));
        // No dialog the binding showed is left on screen.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        // ben tries to bind the same qq-9 uid, which ann already holds, and gets
        // account_bind_exist.
        TestAccounts.signIn("ben");
        AccountBindActivity other = Robolectric.buildActivity(AccountBindActivity.class).setup().get();
        tap(other, R.id.tv_bind_qq);
        waitForToast(R.string.account_bind_exist);

        String code = issuedCode();
        // A SINA account made through an invitation code has no phone, so its mobile row is
        // unbound.
        handIn(SHARE_MEDIA.SINA, "wb-3", "Cat");
        AccountActivity hub = Robolectric.buildActivity(AccountActivity.class).setup().get();
        tap(hub, R.id.tv_login_weibo);
        TestAccounts.waitFor(() -> hub.findViewById(R.id.et_invitation_code) != null);
        type(hub, R.id.et_invitation_code, code);
        tap(hub, R.id.btn_next_step);
        TestAccounts.waitFor(hub::isFinishing);
        AccountBindActivity cat = Robolectric.buildActivity(AccountBindActivity.class).setup().get();
        TestAccounts.waitFor(() -> row(cat, R.id.tv_bind_weibo).endsWith("已绑定") && row(cat, R.id.tv_bind_mobile).endsWith("未绑定"));
        tap(cat, R.id.tv_bind_mobile);
        ShadowActivity.IntentForResult phone = shadowOf(cat).getNextStartedActivityForResult();
        // Binding a phone starts a for-result intent flagged bind_account, which the test passes
        // to RegisterActivity itself.
        assertTrue(phone.intent.getBooleanExtra("bind_account", false));
        String mobile = TestAccounts.newMobile();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, phone.intent).setup().get();
        type(register, R.id.et_phone_number, mobile);
        tap(register, R.id.btn_next_step);
        TestAccounts.waitFor(() -> TestAccounts.codeSentTo(mobile) != null && register.findViewById(R.id.et_verify_code) != null);
        type(register, R.id.et_verify_code, TestAccounts.codeSentTo(mobile));
        tap(register, R.id.btn_next_step);
        // In bind mode RegisterActivity finishes after the verify code, with no password or
        // profile step.
        TestAccounts.waitFor(register::isFinishing);
        Intent result = shadowOf(register).getResultIntent();
        // The register result is handed to the binding screen with receiveResult, as the system
        // would hand it.
        shadowOf(cat).receiveResult(phone.intent, shadowOf(register).getResultCode(), result);
        TestAccounts.waitFor(() -> row(cat, R.id.tv_bind_mobile).endsWith("已绑定"));
    }
}
