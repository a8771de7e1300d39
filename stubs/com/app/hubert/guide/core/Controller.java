// Stand-in for NewbieGuide's Controller: lays each guide page over the activity's window in turn
// (dimmed background with the highlights cut out, the page's layout on top); a click on one of
// the page's ids, or anywhere if the page allows it, moves to the next page. Unless alwaysShow is
// set, a label's guide is shown only once, as recorded in SharedPreferences.
package com.app.hubert.guide.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;

/**
 * No resetLabel here, so the recorded count can only be cleared through the SharedPreferences file
 * named NewbieGuide, and there is no OnPageChangedListener either.
 */
public class Controller {

    private final Builder builder;
    private final SharedPreferences prefs;
    private FrameLayout current;
    private int index = -1;

    Controller(Builder builder) {
        this.builder = builder;
        this.prefs = builder.activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
    }

    public void show() {
        if (!builder.alwaysShow && prefs.getInt(builder.label, 0) > 0) {
            return;
        }
        if (builder.guidePages.isEmpty()) {
            return;
        }
        final ViewGroup decor = (ViewGroup) builder.activity.getWindow().getDecorView();
        // Posted so the highlighted views are laid out before their places are read.
        decor.post(new Runnable() {
            @Override
            public void run() {
                showPage(0);
                if (builder.onGuideChangedListener != null) {
                    builder.onGuideChangedListener.onShowed(Controller.this);
                }
                prefs.edit().putInt(builder.label, prefs.getInt(builder.label, 0) + 1).apply();
            }
        });
    }

    public void remove() {
        if (current != null) {
            ((ViewGroup) current.getParent()).removeView(current);
            current = null;
        }
        if (builder.onGuideChangedListener != null) {
            builder.onGuideChangedListener.onRemoved(this);
        }
    }

    /**
     * Private here, so callers cannot jump to a page as NewbieGuide's public showPage allows;
     * there is no going back to a previous page either.
     */
    private void showPage(int i) {
        index = i;
        GuidePage page = builder.guidePages.get(i);
        Activity activity = builder.activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        GuideLayout layout = new GuideLayout(activity, page);
        if (page.getLayoutResId() != 0) {
            layout.addView(LayoutInflater.from(activity).inflate(page.getLayoutResId(), layout, false));
        }
        View.OnClickListener next = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage();
            }
        };
        for (int id : page.getClickToDismissIds()) {
            View view = layout.findViewById(id);
            if (view != null) {
                view.setOnClickListener(next);
            }
        }
        // The overlay takes every touch, so the screen below it cannot be used meanwhile.
        layout.setClickable(true);
        if (page.isEverywhereCancelable()) {
            layout.setOnClickListener(next);
        }
        decor.addView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        current = layout;
        if (page.getEnterAnimation() != null) {
            layout.startAnimation(page.getEnterAnimation());
        }
    }

    private void nextPage() {
        final FrameLayout leaving = current;
        if (leaving == null) {
            return;
        }
        final boolean last = index + 1 >= builder.guidePages.size();
        Animation exit = builder.guidePages.get(index).getExitAnimation();
        if (exit == null) {
            goOn(leaving, last);
            return;
        }
        exit.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animation.setAnimationListener(null);
                // Removal is posted: a view must not leave its parent while it is being drawn.
                leaving.post(new Runnable() {
                    @Override
                    public void run() {
                        goOn(leaving, last);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        leaving.startAnimation(exit);
    }

    private void goOn(FrameLayout leaving, boolean last) {
        if (leaving != current) {
            return;
        }
        if (last) {
            remove();
        } else {
            ((ViewGroup) leaving.getParent()).removeView(leaving);
            current = null;
            showPage(index + 1);
        }
    }

    @SuppressLint("ViewConstructor")
    private static final class GuideLayout extends FrameLayout {
        private final GuidePage page;
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int[] self = new int[2];
        private final int[] target = new int[2];

        GuideLayout(Context context, GuidePage page) {
            super(context);
            this.page = page;
            setWillNotDraw(false);
            // A software layer lets the cleared circles show the screen below.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(page.getBackgroundColor());
            getLocationInWindow(self);
            for (HighLight highLight : page.getHighLights()) {
                View view = highLight.getView();
                view.getLocationInWindow(target);
                float cx = target[0] - self[0] + view.getWidth() / 2f;
                float cy = target[1] - self[1] + view.getHeight() / 2f;
                float radius = Math.max(view.getWidth(), view.getHeight()) / 2f + highLight.getPadding();
                canvas.drawCircle(cx, cy, radius, clearPaint);
            }
        }
    }
}
