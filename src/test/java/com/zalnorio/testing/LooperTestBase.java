/*
 * Polling helper for the test bases. await alternates 50 ms of main-looper time with 50 ms of real
 * sleep so io threads can progress, for up to 100 rounds.
 */
package com.zalnorio.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Base of the test classes that wait on the app's main looper and io threads together. */
public abstract class LooperTestBase {
    /** Runs the main looper and lets the io threads work until the condition holds (at most 5 s). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            Thread.sleep(50);
        }
        // Checks once more after the last round, then fails with this message if the condition
        // still does not hold.
        assertTrue("condition not reached in 5 s", condition.call());
    }
}
