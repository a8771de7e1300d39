/*
 * Drives one MediaRecorder through a press-and-hold voice message, with recording and
 * cancelPending as the state the button's events move between. startRecording opens the file and
 * recorder and starts a main-looper tick reporting time and level; stopRecording ends the tick,
 * decides from cancelPending, the result of stop and the duration whether the file is kept, then
 * reports the outcome. stopRecording leaves the recorder allocated, so releaseRecorder must follow
 * it. Fields are unsynchronised and the tick runs on the main looper, so calls belong on the main
 * thread.
 */
package com.zalnorio.utils.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zalnorio.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records voice messages for the press-and-hold button. The button's states arrive as:
 * startRecording (pressed), cancelRecording (finger slid off: releasing will cancel),
 * prepareRecording (finger back on: releasing will send), then stopRecording and releaseRecorder
 * (released). The button repeats cancelRecording / prepareRecording on every move; only changes
 * are reported to the callback.
 */
public class AudioRecorderManager {
    /**
     * Measured on the elapsedRealtime clock, so changing the wall clock mid-recording does not
     * affect it.
     */
    public static final int MIN_DURATION_MILLIS = 1000;
    public static final int TICK_MILLIS = 200;
    /**
     * How long the "too short" prompt stays before the overlay is dismissed.
     */
    private static final int TOO_SHORT_PROMPT_MILLIS = 500;
    private static final int MAX_VOLUME_LEVEL = 7;

    /**
     * Created lazily under the class lock and never cleared.
     */
    private static AudioRecorderManager instance;

    /**
     * Bound to the main looper, so the tick and the delayed dismiss run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String audioDir;
    private RecorderCallback callback;
    private MediaRecorder recorder;
    private File audioFile;
    /**
     * The recording's file, opened here and handed to the recorder as a descriptor, so the file
     * exists from the start and is closed with the recorder.
     */
    private FileOutputStream output;
    private long startTime;
    private boolean recording;
    private boolean cancelPending;

    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            // A tick already queued when recording ends stops here without rescheduling itself.
            if (!recording) {
                return;
            }
            if (callback != null) {
                callback.onTick(elapsedMillis());
                // getMaxAmplitude returns the peak since its previous call, so each tick reports
                // the loudest sample in its own window.
                int amplitude = recorder.getMaxAmplitude();
                // Scales the peak to 0 to 7: 4096 * 8 / 32768 = 1, and 32767 gives 7; min caps the
                // result at MAX_VOLUME_LEVEL.
                callback.onVolumeChanged(Math.min(MAX_VOLUME_LEVEL, amplitude * (MAX_VOLUME_LEVEL + 1) / 32768));
            }
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    private AudioRecorderManager() {
    }

    /**
     * One recorder for the whole app; the context is not kept.
     */
    public static synchronized AudioRecorderManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioRecorderManager();
        }
        return instance;
    }

    /**
     * Folder the recordings are written to.
     */
    public void setAudioDir(String audioDir) {
        // Must be set before startRecording; with a null folder new File(null, name) resolves the
        // name against the working directory.
        this.audioDir = audioDir;
    }

    public void setRecorderCallback(RecorderCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts a new recording into a new AMR file in the audio folder. Does nothing while one is
     * running. If the microphone cannot be opened the overlay is dismissed again.
     */
    public void startRecording() {
        if (recording) {
            return;
        }
        // Cleared so a cancel left from an earlier recording cannot apply to this one.
        cancelPending = false;
        if (callback != null) {
            // onStart comes before the microphone is opened, so every failure below is followed by
            // onDismiss.
            callback.onStart();
        }
        audioFile = new File(audioDir, System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // Opening the stream creates the file at once; the recorder writes through its
            // descriptor, so the stream stays open until the recorder stops.
            output = new FileOutputStream(audioFile);
            recorder.setOutputFile(output.getFD());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Logger.logException(e);
            // recording is still false here, so releaseRecorder frees the recorder without
            // deleting; the next line removes the file.
            releaseRecorder();
            audioFile.delete();
            if (callback != null) {
                callback.onDismiss();
            }
            return;
        }
        // Set only after start succeeded; every other method checks it before touching the
        // recorder.
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        if (callback != null) {
            callback.onStartAnimation();
            callback.onRecording();
        }
        handler.postDelayed(tickTask, TICK_MILLIS);
    }

    /**
     * The finger left the button: the recording goes on, but releasing now cancels it.
     */
    public void cancelRecording() {
        if (recording && !cancelPending) {
            cancelPending = true;
            if (callback != null) {
                callback.onWillCancel();
            }
        }
    }

    /**
     * The finger is back on the button: releasing now sends the recording again.
     */
    public void prepareRecording() {
        if (recording && cancelPending) {
            cancelPending = false;
            if (callback != null) {
                callback.onRecording();
            }
        }
    }

    /**
     * Ends the recording. A cancelled or too short one (under MIN_DURATION_MILLIS) is deleted;
     * otherwise onComplete gets the file and its length.
     */
    public void stopRecording() {
        if (!recording) {
            return;
        }
        // Cleared first so a tick still queued stops itself.
        recording = false;
        handler.removeCallbacks(tickTask);
        int duration = elapsedMillis();
        boolean written = true;
        try {
            // The recorder is not released here; releaseRecorder must still be called.
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() right after start() throws: nothing was recorded
            written = false;
        }
        // Closed after stop so the recorder has finished writing through the descriptor.
        closeOutput();
        if (cancelPending || !written) {
            audioFile.delete();
            if (callback != null) {
                callback.onDismiss();
            }
        } else if (duration < MIN_DURATION_MILLIS) {
            audioFile.delete();
            if (callback != null) {
                callback.onTooShort();
                // Captured so the delayed dismiss reaches this callback even if
                // setRecorderCallback replaces it meanwhile.
                final RecorderCallback shortCallback = callback;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shortCallback.onDismiss();
                    }
                }, TOO_SHORT_PROMPT_MILLIS);
            }
        } else if (callback != null) {
            callback.onDismiss();
            callback.onComplete(Uri.fromFile(audioFile), duration);
        }
    }

    /**
     * Frees the microphone. A recording still running is dropped, file included, without a
     * report.
     */
    public void releaseRecorder() {
        handler.removeCallbacks(tickTask);
        // After stopRecording, recording is already false, so a kept file survives this call.
        if (recording) {
            recording = false;
            audioFile.delete();
        }
        if (recorder != null) {
            // Nulled so a second call leaves the recorder alone.
            recorder.release();
            recorder = null;
        }
        closeOutput();
    }

    private void closeOutput() {
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                Logger.logException(e);
            }
            // Nulled even when close failed, so the stream is never closed twice.
            output = null;
        }
    }

    private int elapsedMillis() {
        // An int holds about 24 days of milliseconds.
        return (int) (SystemClock.elapsedRealtime() - startTime);
    }
}
