/*
 * Checks the first-run guide on the home screen. Two hint overlays, each with a tv_exit button,
 * appear one after another. A click on that button removes the current hint once its fade has been
 * drawn through. After a fresh MainActivity is built, no hint appears, which shows that the seen
 * state outlives the activity.
 */
package com.zalnorio.room;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import com.zalnorio.R;
import com.zalnorio.ui.activity.MainActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The first home screen shows its two hints in turn, each 知道了 fades one out, and they come once. */
@RunWith(RobolectricTestRunner.class)
public class HomeGuideTest extends RoomTestBase {
    @Test
    public void firstHomeShowsTwoHintsInTurnOnce() throws Exception {
        MainActivity main = openHome();
        View first = main.findViewById(R.id.tv_exit);
        assertNotNull(first);
        first.performClick();
        // Fades only advance while frames are drawn, so a second of frames is drawn before looking
        // for the next hint.
        frames(main);
        View second = main.findViewById(R.id.tv_exit);
        assertNotNull(second);
        // A different view instance proves the second hint replaced the first, rather than the
        // first staying on screen.
        assertNotSame(first, second);
        second.performClick();
        frames(main);
        assertNull(main.findViewById(R.id.tv_exit));

        // The first activity is torn down and the base class's home field is reassigned, so the
        // after-test cleanup destroys the new activity.
        home.pause().stop().destroy();
        home = Robolectric.buildActivity(MainActivity.class).setup();
        // 500 ms of looper time gives the new screen a chance to post a hint before its absence is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(home.get().findViewById(R.id.tv_exit));
    }

    /** Draws the screen for a second as the device does each frame, so the hints' fades run to their end. */
    private static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The canvas matches the decor's size, so the whole view tree is drawn each frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 50 steps of 20 ms make up the one second.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The attach info's drawing time is set to the current uptime before each draw.
            // Animations that step while drawing therefore see the clock move 20 ms per frame.
            ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            decor.draw(canvas);
        }
    }
}
