/*
 * Each call builds a new CallbackSnapScroller set to one speed on both axes; nothing is cached, so
 * every scroll gets its own instance.
 */
package com.zalnorio.ui.widget;

import android.content.Context;

/**
 * Builds the smooth scrollers the message and session lists scroll with. createScroller and
 * create are the same.
 */
public class SmoothScrollerFactory {
    private final Context context;

    public SmoothScrollerFactory(Context context) {
        this.context = context;
    }

    /**
     * A scroller moving at millisPerInch in both directions; larger values scroll more slowly
     * (SnapSmoothScroller.DEFAULT_MILLIS_PER_INCH is 25).
     */
    public SnapSmoothScroller createScroller(float millisPerInch) {
        CallbackSnapScroller scroller = new CallbackSnapScroller(context);
        // Example: 50 gives twice the time per inch of 25, so the same distance takes twice as
        // long.
        scroller.setVerticalMillisPerInch(millisPerInch);
        scroller.setHorizontalMillisPerInch(millisPerInch);
        return scroller;
    }

    public SnapSmoothScroller create(float millisPerInch) {
        return createScroller(millisPerInch);
    }
}
