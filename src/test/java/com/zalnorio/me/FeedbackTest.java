/*
 * Checks that feedback text is sent to the server and the screen closes, while confirming with an
 * empty field sends nothing and keeps the screen open. MeRoutes.feedbackTexts is the server-side
 * record of what actually arrived.
 */
package com.zalnorio.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;
import chatservice.MeRoutes;
import com.zalnorio.R;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.activity.FeedbackActivity;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feedback reaches the server; an empty text sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends MeTestBase {
    @Test
    public void sendsFeedbackButNotAnEmptyOne() throws Exception {
        TestAccounts.signIn("amy");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        TextView text = feedback.findViewById(R.id.edit_text);
        // Confirming with the field still empty must neither finish the activity nor record
        // anything on the server, even after pending work settles.
        feedback.findViewById(R.id.btn_confirm).performClick();
        settle();
        assertFalse(feedback.isFinishing());
        assertEquals(Collections.emptyList(), MeRoutes.feedbackTexts());

        text.setText("map is great");
        // The counter shows "288" once the 12 characters of "map is great" are typed, so it
        // changes as the text changes.
        assertEquals("288", ((TextView) feedback.findViewById(R.id.tv_count)).getText().toString());
        feedback.findViewById(R.id.btn_confirm).performClick();
        await(feedback::isFinishing);
        assertEquals("感谢你的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("map is great"), MeRoutes.feedbackTexts());
    }
}
