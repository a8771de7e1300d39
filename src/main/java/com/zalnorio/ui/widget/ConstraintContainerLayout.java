/*
 * Works exactly like a ConstraintLayout: each constructor forwards to the matching super
 * constructor, and the drawing override adds nothing.
 */
package com.zalnorio.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

/**
 * 作为外层容器使用的ConstraintLayout，重写了dispatchDraw
 */
public class ConstraintContainerLayout extends ConstraintLayout {
    public ConstraintContainerLayout(Context context) {
        super(context);
    }

    public ConstraintContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstraintContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only delegates, so children draw in the usual ConstraintLayout order; any drawing over or
     * under them would wrap this call.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
}
