/*
 * One helper that closes any Closeable and swallows only IOException, so cleanup code needs no try
 * of its own.
 */
package com.zalnorio.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public class IoUtils {

    /**
     * Closes the stream if there is one. A failing close is ignored, so this is safe in a finally
     * block after an earlier error.
     */
    public static void closeQuietly(Closeable closeable) {
        // null stands for a stream that was never opened.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing left to do with a stream that cannot be closed
        }
    }
}
