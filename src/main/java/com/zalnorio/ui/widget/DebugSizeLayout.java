/*
 * Builds a blue ImageView sized from the display, passes the display's pixel width and height to
 * Logger.debug, and registers the layout as its own click listener, all during construction. Each
 * of the three constructors runs its super constructor first and then initViews, so getContext()
 * and getResources() are ready by then.
 */
package com.zalnorio.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalnorio.utils.Logger;

public class DebugSizeLayout extends RelativeLayout implements View.OnClickListener{
    private Rect clipRect;
    private Rect tempRect;
    private Paint paint;
    private ImageView imageView;
    public DebugSizeLayout(Context context) {
        super(context);
        initViews();
    }

    public DebugSizeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DebugSizeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        imageView = new ImageView(getContext());
        // The child is a fifth of the display's width and a ninth of its height (this layout has
        // no layout params yet); for example, 1000 x 900 gives 200 x 100.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDisplayMetrics().widthPixels/5, getResources().getDisplayMetrics().heightPixels/9));
        imageView.setBackgroundColor(Color.BLUE);

        // These are the same display metrics used above; both values are logged again on every
        // construction.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Logger.debug("宽：" + displayMetrics.widthPixels);
        Logger.debug("高： " + displayMetrics.heightPixels);

        // Registering a click listener also marks this layout clickable, so it takes taps, which
        // onClick then ignores.
        setOnClickListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    public void onClick(View v) {
    }
}
