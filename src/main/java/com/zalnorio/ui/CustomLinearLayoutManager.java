/*
 * Subclasses LinearLayoutManager without changing its behaviour. Its only constructor passes the
 * context, orientation and reverse-layout flag straight to the parent.
 */
package com.zalnorio.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Layout manager of the message lists (one-to-one chat and chat room); they set stackFromEnd on
 * it so new messages appear at the bottom.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
