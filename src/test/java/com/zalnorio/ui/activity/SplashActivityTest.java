/*
 * Checks where the splash screen routes. A fresh install must open WelcomeActivity within 2 s of
 * looper time, and with isAliceFirst set to false it must open AccountActivity within 800 ms.
 */
package com.zalnorio.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.zalnorio.App;
import com.zalnorio.utils.PreferenceUtils;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void newProcess() {
        // debugEnabled is static and outlives a single test, so it is set to false before each
        // one.
        App.debugEnabled = false;
    }

    private String routeAfter(long ms) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // getNextStartedActivity returns null if nothing started in the idled time, and the next
        // line then fails the test with a NullPointerException.
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void freshInstallOpensWelcome() {
        assertEquals(WelcomeActivity.class.getName(), routeAfter(2000));
    }

    @Test
    public void signedOutAfterFirstLaunchOpensAccount() {
        PreferenceUtils.putBoolean("isAliceFirst", false);
        assertEquals(AccountActivity.class.getName(), routeAfter(800));
    }
}
