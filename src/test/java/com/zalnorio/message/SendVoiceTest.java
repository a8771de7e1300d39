/*
 * Switches an open chat to voice input and simulates a press-and-hold on the talk button, timed on
 * Robolectric's main-looper clock. A long hold must produce a voice message whose duration covers
 * the hold and whose file the server serves. A short hold must send nothing.
 */
package com.zalnorio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import com.google.gson.JsonObject;
import com.zalnorio.R;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Hold the talk button, record, release: the voice is uploaded and sent. */
@RunWith(RobolectricTestRunner.class)
public class SendVoiceTest extends OpenChatTestBase {
    private View talk;

    @Before
    public void voiceInput() throws Exception {
        chat.findViewById(R.id.iv_switch_keyboard).performClick();
        talk = chat.findViewById(R.id.tv_tap_to_speech);
    }

    /**
     * Sends down and up at the same point, with the main looper advanced by ms in between, so the
     * recorder sees a hold of exactly that simulated length while no real time passes.
     */
    private void hold(long ms) {
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void heldRecordingIsUploadedAndSent() throws Exception {
        hold(2500);
        JsonObject voice = Chats.await(() -> Chats.lastMessage(bob, me));
        assertEquals(203, voice.get("messageType").getAsInt());
        assertTrue(voice.getAsJsonObject("ext").get("duration").getAsInt() >= 2500);
        SendMediaTest.assertServed(voice.getAsJsonObject("ext").get("voiceUrl").getAsString());
    }

    @Test
    public void tooShortRecordingIsNotSent() throws Exception {
        hold(400);
        // After the short hold, both the looper clock and real time are advanced. Any send queued
        // on the main thread, or running on another thread, would then have landed before the
        // absence check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Thread.sleep(1000);
        assertNull(Chats.lastMessage(bob, me));
    }
}
