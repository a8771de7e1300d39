/*
 * Pairs an integer resource id with a click listener; both are set only in the constructor and
 * read through getters, with no setters.
 */
package com.zalnorio.ui.anim;

import android.view.View;

public class ActionItem {
    private int resId;
    private final View.OnClickListener clickListener;

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public ActionItem(int resId, View.OnClickListener clickListener) {
        this.resId = resId;
        this.clickListener = clickListener;
    }

    public int getResId() {
        return resId;
    }
}
