package com.zalnorio.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Animatable;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.zalnorio.ui.UiConfig;

/**
 * 在圆形底色上连续水平滚动位图的视图，
 * 实现了Animatable，可通过start()和stop()控制滚动
 */
public class ScrollImageView extends AppCompatImageView implements Animatable {

    private boolean running = false;//是否正在滚动
    private float cycleDuration = 1000;//1个滚动循环时长
    private long startTime;//起始时间
    private Paint paint = null;
    private PaintFlagsDrawFilter drawFilter = null;
    private PorterDuffXfermode xfermode = null;

    /**
     * Instantiates a new Scroll image view.
     *
     * @param context the context
     */
    public ScrollImageView(Context context) {
        super(context);
        initPaints();
    }

    /**
     * Instantiates a new Scroll image view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public ScrollImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Instantiates a new Scroll image view.
     *
     * @param context  the Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    the attributes of the XML tag that is inflating the view
     * @param defStyle the default style to apply to this view. If 0, no style
     *                 will be applied (beyond what is included in the theme).
     */
    public ScrollImageView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints(){
        // A software layer is used so the MULTIPLY transfer mode blends the bitmap with the circle
        // drawn just before it.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        int flags = Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG;
        drawFilter = new PaintFlagsDrawFilter(0, flags);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(startTime <= 0)//首次绘制时初始化起始时间，从半个周期处开始
            startTime = (long) (SystemClock.uptimeMillis() - cycleDuration/2);
        int width = canvas.getWidth();
        int restoreFrom = canvas.save();
        /** Calculate left boundary for drawing
         * NOTE: Left boundary is calculated as a fraction of the bitmap width
         */
        long currentTime = SystemClock.uptimeMillis();
        // Fraction of the current cycle in [0, 1). For example, 1250 ms elapsed with a 1000 ms
        // cycle gives 0.25, which shifts the bitmap left by a quarter of its width.
        float timePercent = ((currentTime - startTime) % (cycleDuration)) / cycleDuration;
        int resourceWidth = UiConfig.leapBitmap.getWidth();
        float left = timePercent * resourceWidth;
        float cirX = width / 2;
        float cirY = canvas.getHeight() / 2;
        // The larger half-dimension is used, so on a non-square view the circle overflows the
        // shorter side.
        float radius = Math.max(cirX, cirY);
        canvas.drawCircle(cirX, cirY, radius, paint);

        canvas.setDrawFilter(drawFilter);
        paint.setXfermode(xfermode);
        // Positive when the shifted bitmap ends before the right edge; a second copy is then drawn
        // after it to fill the gap.
        float rightBorder = width + left - resourceWidth;
        canvas.drawBitmap(UiConfig.leapBitmap, (-left), 0, paint);
        canvas.restoreToCount(restoreFrom);
        // Once stopped, redraws continue until the offset reaches at least half the bitmap width,
        // so the strip comes to rest at or past the midpoint of its cycle.
        if(isRunning() || left < resourceWidth/2){
            invalidate();//保持刷新
        }
        if(rightBorder > 0){
            int saveCount = canvas.save();
            canvas.translate(resourceWidth - left, 0);
            canvas.drawBitmap(UiConfig.leapBitmap, 0, 0, paint);
            canvas.restoreToCount(saveCount);
        }

        // Cleared so the next frame draws its circle with a plain fill rather than MULTIPLY.
        paint.setXfermode(null);
    }

    @Override
    public void start() {
        if (running)
            stop();//每次开始滚动都是从头开始
        running = true;
        // Unlike the first draw, which starts half a cycle in, start() restarts at offset zero.
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    public void stop() {
        invalidate();
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
