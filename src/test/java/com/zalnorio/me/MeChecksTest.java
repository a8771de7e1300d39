/*
 * Tests the refusal rules of the nick editor and the share screen. A nick of only spaces is
 * refused, leaving both the nick and the change counter as they were. A cancelled or failed share
 * keeps the screen open and leaves the stored "correct_num" preference untouched.
 */
package com.zalnorio.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;
import com.umeng.socialize.UMShareAPI;
import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.activity.MeEditInfoActivity;
import com.zalnorio.ui.activity.ReadyShareActivity;
import com.zalnorio.utils.PreferenceUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules of the nick editor and the share screen. */
@RunWith(RobolectricTestRunner.class)
public class MeChecksTest extends MeTestBase {
    @Test
    public void emptyNickIsRefusedAndKeepsTheChange() throws Exception {
        TestAccounts.signIn("amy");
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // The editor is opened through its static start from a bare Activity, which isolates it
        // from the Mine tab.
        MeEditInfoActivity.start(launcher, AccountManager.getInstance().getCurrentUser());
        MeEditInfoActivity edit = next(launcher, MeEditInfoActivity.class).get();
        ((TextView) edit.findViewById(R.id.et_name)).setText("   ");
        // Three spaces still count toward the length shown in tv_surplus, even though the save
        // treats them as empty.
        assertEquals("剩余 27 字", ((TextView) edit.findViewById(R.id.tv_surplus)).getText().toString());
        edit.findViewById(R.id.btn_done).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals("amy", AccountManager.getInstance().getCurrentUser().getNick());
        // The counter stays at "1" because the refused save did not use up the change.
        assertEquals("1", ((TextView) edit.findViewById(R.id.tv_changeTimes)).getText().toString());
    }

    @Test
    public void cancelledOrFailedShareEarnsNothing() throws Exception {
        // "correct_num" is set to 0 first, so any reward from the share would show up as a change.
        PreferenceUtils.putInt("correct_num", 0);
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        ReadyShareActivity.start(launcher);
        ReadyShareActivity share = next(launcher, ReadyShareActivity.class).get();
        // With no answer set yet in this test, the share reports a cancel.
        share.findViewById(R.id.tv_share_friends).performClick();
        await(() -> "分享被取消啦!".equals(ShadowToast.getTextOfLatestToast()));
        UMShareAPI.setShareAnswer(false);
        share.findViewById(R.id.tv_share_circle).performClick();
        await(() -> "分享失败了,反馈给Alice,帮助我们做的更好!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(share.isFinishing());
        // The default of 1 differs from the stored 0, so this check also fails if the key were
        // removed rather than left at 0.
        assertEquals(0, PreferenceUtils.getIntWithDefault("correct_num", 1));
    }
}
