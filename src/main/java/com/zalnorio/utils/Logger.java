/*
 * Sends each message to logcat at once and queues a copy for one background thread that appends
 * it, with a timestamp and a level letter, to a file. Every public method is a thin entry into
 * write, which fixes the priority; throwables are first turned into their full stack trace text.
 * The file location is looked up again for each entry, so entries logged before a cache folder
 * exists reach logcat only. The single-thread executor keeps file order equal to call order.
 */
package com.zalnorio.utils;

import android.util.Log;

import com.zalnorio.service.CacheDirectories;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * App log. Every entry goes to logcat and is also appended, on one background thread, to
 * LOG_FILE_NAME under CacheDirectories.getLoggerPath(); that file is what ShareFileUtils.getLogFile
 * hands to the share sheet. Several method names mean the same level: log, logMessage, logInfo,
 * print, info are info; debug and debugTagged are debug; error, errorTagged, logError,
 * logThrowable and logException are errors.
 */
public class Logger {
    /**
     * Default tag for calls without one, and the tag of the warning when the file cannot be
     * written.
     */
    public static final String TAG = "Alice";
    public static final String LOG_FILE_NAME = "alice.log";

    /**
     * One thread keeps appends in call order and never writes the file from two threads; the
     * daemon flag lets the process end without waiting for queued entries.
     */
    private static final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Logger");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void log(String msg) {
        write(Log.INFO, TAG, msg);
    }

    public static void log(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void log(Throwable t) {
        write(Log.ERROR, TAG, stackTraceOf(t));
    }

    public static void logMessage(String msg) {
        write(Log.INFO, TAG, msg);
    }

    public static void logInfo(String msg) {
        write(Log.INFO, TAG, msg);
    }

    public static void print(String msg) {
        write(Log.INFO, TAG, msg);
    }

    public static void info(String msg) {
        write(Log.INFO, TAG, msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void debug(String msg) {
        write(Log.DEBUG, TAG, msg);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void debugTagged(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void error(String msg) {
        write(Log.ERROR, TAG, msg);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void error(Throwable t) {
        write(Log.ERROR, TAG, stackTraceOf(t));
    }

    public static void errorTagged(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void logError(String msg) {
        write(Log.ERROR, TAG, msg);
    }

    public static void logError(Throwable t) {
        write(Log.ERROR, TAG, stackTraceOf(t));
    }

    public static void logThrowable(Throwable t) {
        write(Log.ERROR, TAG, stackTraceOf(t));
    }

    public static void logException(Throwable t) {
        write(Log.ERROR, TAG, stackTraceOf(t));
    }

    /**
     * The log file, or null while CacheDirectories has no cache directory (before
     * AppInitializer.initialize, and in the app's other processes): the logger path is then
     * relative and nothing is written to disk.
     */
    public static File getLogFile() {
        File dir = new File(CacheDirectories.getLoggerPath());
        // A relative path would resolve against the working directory, so it is treated as having
        // no log file.
        if (!dir.isAbsolute()) {
            return null;
        }
        return new File(dir, LOG_FILE_NAME);
    }

    private static String stackTraceOf(Throwable t) {
        // A null throwable is logged as the text "null" instead of failing.
        if (t == null) {
            return "null";
        }
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    private static void write(final int priority, final String tag, String msg) {
        final String text = msg == null ? "null" : msg;
        Log.println(priority, tag, text);
        // Taken at the call, so a line queued behind slow writes still shows when it was logged.
        final long time = System.currentTimeMillis();
        writer.execute(new Runnable() {
            @Override
            public void run() {
                append(time, priority, tag, text);
            }
        });
    }

    private static void append(long time, int priority, String tag, String text) {
        // Checked per entry on the writer thread; an entry logged before the folder is known loses
        // only its file copy.
        File file = getLogFile();
        if (file == null) {
            return;
        }
        File dir = file.getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        FileWriter out = null;
        try {
            out = new FileWriter(file, true);
            out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time)));
            // Maps priority to one letter: Log.INFO is 4 and Log.VERBOSE 2, so index 2 gives 'I';
            // values outside VERBOSE to ERROR are clamped, so ASSERT (7) gives 'E'.
            out.write(" " + "VDIWE".charAt(Math.max(0, Math.min(4, priority - Log.VERBOSE))) + "/" + tag + ": ");
            out.write(text);
            out.write("\n");
        } catch (IOException e) {
            // Goes straight to logcat, since logging it through write would queue another append
            // to the same file.
            Log.w(TAG, "cannot write log file " + file, e);
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
