/*
 * Turns epoch milliseconds into display text: a date text that narrows to the clock alone for
 * today, a raw pattern formatter, and a duration text. All date text goes through SimpleDateFormat
 * in the device's default locale and time zone.
 */
package com.zalnorio.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Texts for message and session times and for durations. format(Context, long, boolean) and
 * formatTime(Context, long, boolean) are the same.
 */
public class TimeFormatter {

    /**
     * Today's times show only the clock; earlier days of this year "MM-dd", older ones
     * "yyyy-MM-dd". With withClock the clock is added to dates as well, e.g. "03-08 14:05". The
     * clock follows the device's 12/24-hour setting.
     */
    public static String format(Context context, long time, boolean withClock) {
        // In 12-hour mode the clock reads like "2:05 PM", with the marker taken from the default
        // locale.
        String clock = DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a";
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern;
        // Comparing YEAR and DAY_OF_YEAR in local time makes "today" begin at local midnight, so a
        // time late yesterday already shows as a date.
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            pattern = clock;
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            pattern = withClock ? "MM-dd " + clock : "MM-dd";
        } else {
            pattern = withClock ? "yyyy-MM-dd " + clock : "yyyy-MM-dd";
        }
        return format(time, pattern);
    }

    public static String formatTime(Context context, long time, boolean withClock) {
        return format(context, time, withClock);
    }

    /**
     * time in milliseconds, pattern as for SimpleDateFormat, e.g. "yyyy年MM月dd日".
     */
    public static String format(long time, String pattern) {
        // A new formatter per call, so nothing is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * A duration in milliseconds as "mm:ss", or "hh:mm:ss" from one hour on (see
     * SystemUtils.formatDuration); 90500 gives "01:30".
     */
    public static String formatDuration(long millis) {
        // Integer division drops leftover milliseconds, so 59999 counts as 59 seconds.
        return SystemUtils.formatDuration((int) (millis / 1000));
    }
}
