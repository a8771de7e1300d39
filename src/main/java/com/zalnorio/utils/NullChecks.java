/*
 * Null guards that return their argument, so the check can sit inline, for example inside a
 * builder chain; the second overload puts the message into the exception.
 */
package com.zalnorio.utils;

public class NullChecks {

    public static <T> T requireNonNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    public static <T> T requireNonNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }
}
