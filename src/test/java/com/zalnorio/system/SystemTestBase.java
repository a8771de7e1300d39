/*
 * Shared base for the system tests. A java.util.logging handler on the chatservice logger copies
 * every message into REQUESTS. emptyBackend starts and resets the backend and clears that list
 * before each test, so counts from served cover one test only.
 */
package com.zalnorio.system;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import chatservice.ChatServer;
import com.zalnorio.testing.LooperTestBase;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Shared set-up for the background-job tests: an empty backend, the requests it served, a bounded wait. */
abstract class SystemTestBase extends LooperTestBase {
    /** Each request the backend stand-in served, as it logs it: "METHOD /path {params} -> reply". */
    static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

    static {
        // Added once when the class loads. Every message of the chatservice logger lands in
        // REQUESTS, not only request lines.
        Logger.getLogger("chatservice").addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                REQUESTS.add(String.valueOf(record.getMessage()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    Application app;

    @Before
    public void emptyBackend() throws Exception {
        ChatServer.start();
        ChatServer.reset();
        REQUESTS.clear();
        app = RuntimeEnvironment.getApplication();
    }

    /** How many served requests went to the path. */
    static int served(String path) {
        int n = 0;
        // The path must sit between spaces, so "api/user/report" is not counted for a line about "
        // /api/user/reportCurrentPosition ".
        for (String r : REQUESTS) if (r.contains(" /" + path + " ")) n++;
        return n;
    }

    /** Runs database work on an io thread, as the app does (Room refuses the main thread). */
    static <T> T offMain(Callable<T> work) {
        // blockingGet waits on the calling thread for the io result and rethrows its failure.
        return Single.fromCallable(work).subscribeOn(Schedulers.io()).blockingGet();
    }

    static void idle(long millis) {
        // Moves the main looper's clock on by millis and runs the tasks that fall due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
