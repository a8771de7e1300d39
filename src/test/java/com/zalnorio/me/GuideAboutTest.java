/*
 * Tests the feature guide pager and the About screen reached from settings. The guide test drives
 * the pager through its dot indicators, where the enabled dot marks the current page. It then
 * leaves through the enter button, which is shown only on the last page.
 */
package com.zalnorio.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.zalnorio.R;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.activity.AboutActivity;
import com.zalnorio.ui.activity.FeedbackActivity;
import com.zalnorio.ui.activity.FunctionGuideActivity;
import com.zalnorio.ui.activity.MineSettingsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The four-page feature guide, and About from the settings. */
@RunWith(RobolectricTestRunner.class)
public class GuideAboutTest extends MeTestBase {
    @Test
    public void guidePagesThenEnter() throws Exception {
        FunctionGuideActivity guide = Robolectric.buildActivity(FunctionGuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        ViewGroup dots = guide.findViewById(R.id.ll_dot);
        View enter = guide.findViewById(R.id.iv_coming);
        assertEquals(4, pager.getAdapter().getCount());
        // Only the dot for the current page is enabled, so dot 0 is enabled on opening.
        assertTrue(dots.getChildAt(0).isEnabled());
        // Tapping the fourth dot jumps straight to index 3, the last of the four pages. The move
        // is awaited because the pager changes page asynchronously.
        dots.getChildAt(3).performClick();
        await(() -> pager.getCurrentItem() == 3);
        assertEquals(View.VISIBLE, enter.getVisibility());
        // After the jump, the enabled state moves from dot 0 to dot 3.
        assertTrue(dots.getChildAt(3).isEnabled() && !dots.getChildAt(0).isEnabled());
        enter.performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void aboutFromSettings() throws Exception {
        TestAccounts.signIn("amy");
        MineSettingsActivity settings = Robolectric.buildActivity(MineSettingsActivity.class).setup().get();
        // The share_feedback row is the one that opens AboutActivity.
        settings.findViewById(R.id.share_feedback).performClick();
        AboutActivity about = next(settings, AboutActivity.class).get();
        assertEquals("v0.7.7", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.tv_feedback).performClick();
        // The returned activity is not built any further; the test only needs the feedback screen
        // to be the one About starts.
        next(about, FeedbackActivity.class);
    }
}
