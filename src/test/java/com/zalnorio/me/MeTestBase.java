/*
 * Gives the Mine-tab tests a common start and three helpers. Before each test the chat server is
 * started and reset, and the share answer is cleared. settle lets queued work run when a test
 * checks that nothing happens. touch sends a tap as raw touch events. next checks which activity
 * was started last and builds it from a parcelled copy of its intent. The Robolectric main looper
 * is driven by hand, so the helpers idle it themselves instead of relying on time passing.
 */
package com.zalnorio.me;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import chatservice.ChatServer;
import com.umeng.socialize.UMShareAPI;
import com.zalnorio.testing.LooperTestBase;
import java.time.Duration;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Shared set-up for the Mine-tab tests: an empty backend, shares cancelled, a bounded wait. */
abstract class MeTestBase extends LooperTestBase {
    @Before
    public void emptyBackend() throws Exception {
        // The server is started before it is reset, and both run before every test, so no test
        // sees data left by an earlier one.
        ChatServer.start();
        ChatServer.reset();
        UMShareAPI.setShareAnswer(null);
    }

    /** Lets queued main-thread and io work run for a moment (for checks that nothing happens). */
    static void settle() throws Exception {
        // The main looper is idled on both sides of a real sleep. The first pass runs queued
        // main-thread work, the sleep gives io threads time to finish, and the second pass
        // delivers whatever they posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A finger tap (down, up) on the view, for the tabs that react to touches rather than clicks. */
    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Both events land at (1,1) inside the view, with the up 50 ms after the down, so a
        // handler that reacts on touch-up sees a short tap and not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Opens the activity that from started last, its intent passed through a Parcel as the system
     * passes it (a Parcelable extra arrives as a copy).
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) throws Exception {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", started);
        assertTrue(started.getComponent().getClassName(), started.getComponent().getClassName().equals(expected.getName()));
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        // The read position must be rewound to 0, or createFromParcel would start reading at the
        // end of the written data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Robolectric.buildActivity(expected, copy).setup();
    }
}
