/*
 * Tests for changing the nick and sex through MeEditInfoActivity while changes remain, earning
 * another change by sharing, and loading an over-long nick into the one-line editor. Each test
 * drives real activities under Robolectric against a signed-in test account. Because results
 * between activities are not delivered automatically, the test hands the share screen's result
 * back to the editor itself.
 */
package com.zalnorio.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.umeng.socialize.UMShareAPI;
import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.activity.MainActivity;
import com.zalnorio.ui.activity.MeEditInfoActivity;
import com.zalnorio.ui.activity.OnlyEditTextActivity;
import com.zalnorio.ui.activity.ReadyShareActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Change nick and sex while changes are left; a share earns one more. */
@RunWith(RobolectricTestRunner.class)
public class ChangeNickTest extends MeTestBase {
    @Test
    public void changeUntilRunOutThenShareForOneMore() throws Exception {
        // The counter starts at "1" for a fresh sign-in, so exactly one save is allowed before the
        // share path is needed.
        TestAccounts.signIn("amy");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        touch(main.findViewById(R.id.btn_mine));
        main.findViewById(R.id.btn_change_life).performClick();
        MeEditInfoActivity edit = next(main, MeEditInfoActivity.class).get();
        Button done = edit.findViewById(R.id.btn_done);
        assertEquals("1", ((TextView) edit.findViewById(R.id.tv_changeTimes)).getText().toString());

        ((TextView) edit.findViewById(R.id.et_name)).setText(" bella ");
        edit.findViewById(R.id.rb_woman).performClick();
        done.performClick();
        // The save finishes asynchronously, so the test waits for the success toast before reading
        // the account; rb_woman is stored as sex 2.
        await(() -> "太棒了,你有了一个新的身份!".equals(ShadowToast.getTextOfLatestToast()));
        UserInfo me = AccountManager.getInstance().getCurrentUser();
        assertEquals("bella", me.getNick());
        assertEquals(2, me.getSex());
        // Once the counter reaches "0", the done button's label switches to the share prompt, and
        // its next click opens ReadyShareActivity instead of saving.
        assertEquals("分享获得修改机会", done.getText().toString());
        assertEquals("0", ((TextView) edit.findViewById(R.id.tv_changeTimes)).getText().toString());

        // With none left, done opens the share screen; a completed share gives one change back.
        done.performClick();
        ReadyShareActivity share = next(edit, ReadyShareActivity.class).get();
        // The share answer is set before the tap so that the share reports success, which makes
        // the share screen finish with RESULT_OK.
        UMShareAPI.setShareAnswer(true);
        share.findViewById(R.id.tv_share_friends).performClick();
        await(share::isFinishing);
        assertEquals("感谢分享^_^", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        // Robolectric does not pass one built activity's result to another, so the share intent
        // and RESULT_OK are delivered by hand; the editor then restores the "ok" label and a count
        // of "1".
        shadowOf(edit).receiveResult(share.getIntent(), Activity.RESULT_OK, null);
        assertEquals("ok", done.getText().toString());
        assertEquals("1", ((TextView) edit.findViewById(R.id.tv_changeTimes)).getText().toString());
    }

    @Test
    public void nickOverTheLimitCanBeShortened() throws Exception {
        // The 20-character extra is loaded whole. Deleting the range 19 to 20 would throw if the
        // text had been cut on load; instead it removes the final "t" and leaves 19 characters.
        Intent intent = new Intent().putExtra(OnlyEditTextActivity.EXTRA_TEXT_VALUE, "abcdefghijklmnopqrst");
        OnlyEditTextActivity editor = Robolectric.buildActivity(OnlyEditTextActivity.class, intent).setup().get();
        EditText text = editor.findViewById(R.id.edit_text);
        text.getText().delete(19, 20);
        assertEquals("abcdefghijklmnopqrs", text.getText().toString());
    }
}
