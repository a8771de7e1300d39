/*
 * Ignores all touch input, so pages move only through fake drags driven from code. animateFakeDrag
 * spreads a drag over 200 ms with one reused ValueAnimator, and it moves only while a fake drag is
 * in progress.
 */
package com.zalnorio.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * viewpager不响应滑动
 *
 */
public class NoScrollViewPager extends ViewPager {
    private static final long scrollDuration = 200;//滚动动画时间
    private ValueAnimator animator = new ValueAnimator();

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning false here and from onInterceptTouchEvent leaves swipes unhandled, so they never
     * change the page.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * 渐进式地进行模拟拖动（仅在fake drag进行中生效）
     * @param percent 拖动的总距离（像素）
     */
    public void animateFakeDrag(final int percent) {
        // A run that is still going is ended, which jumps it to its final value, before its
        // listeners are dropped.
        if(animator.isRunning())
            animator.end();
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();

        animator.setIntValues(0, 100);
        animator.setDuration(scrollDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            int lastOffset;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if(isFakeDragging()) {
                    int offsetSoFar = ((Integer) animation.getAnimatedValue()).intValue();
                    // Scales the 0 to 100 animated value to pixels; with percent 300, a value of
                    // 50 gives offset 150, and only the change since lastOffset is dragged,
                    // negated.
                    offsetSoFar = (int) (offsetSoFar * (percent / 100.0f));
                    int dx = offsetSoFar - lastOffset;
                    fakeDragBy(-1 * dx);
                    lastOffset = offsetSoFar;
                }
            }
        });
        animator.start();
    }
}
