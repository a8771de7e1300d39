/*
 * Extends AppCompatTextView so that the view always reports itself as focused.
 */
package com.zalnorio.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 用于展示走马灯文本
 *
 */
public class MarqueeTextView extends AppCompatTextView {
    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 让textview总是获取焦点
     */
    @Override
    public boolean isFocused() {
        // TextView scrolls marquee-ellipsized text only while focused or selected, so answering
        // true keeps it scrolling without real focus.
        return true;
    }
}
