package com.zalnorio.utils.audio;

import android.net.Uri;

/**
 * What AudioRecorderManager reports while a voice message is being recorded. All calls come on
 * the main thread.
 */
public interface RecorderCallback {
    /**
     * Recording is about to start; the recording overlay should appear.
     */
    void onStart();

    /**
     * About every TICK_MILLIS while recording, with the time recorded so far.
     */
    void onTick(int millis);

    /**
     * The input level, 0 to 7, at each tick.
     */
    void onVolumeChanged(int volume);

    /**
     * The finger is (back) on the button: releasing will send.
     */
    void onRecording();

    /**
     * The recording was shorter than the minimum and is dropped.
     */
    void onTooShort();

    /**
     * The finger has left the button: releasing will cancel.
     */
    void onWillCancel();

    /**
     * The recording is over; the overlay should go.
     */
    void onDismiss();

    /**
     * The recorder is running; the level animation may start.
     */
    void onStartAnimation();

    /**
     * A finished recording: its file and its length in milliseconds.
     */
    void onComplete(Uri path, int millis);
}
