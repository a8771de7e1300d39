package com.zalnorio.ui.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * 基于 {@link RecyclerView.SmoothScroller} 的吸附式平滑滚动器。
 * <p>先以匀速插值器滚向目标位置，找到目标view后再以减速插值器吸附到指定的位置；
 * 水平和垂直方向的速度与吸附偏好可分别设置。</p>
 */
public abstract class SnapSmoothScroller extends RecyclerView.SmoothScroller {

    public static final float DEFAULT_MILLIS_PER_INCH = 25f;
    /**
     * Each search step asks for this many pixels along the direction vector. Once the scrolled
     * amount uses the step up, another step is issued.
     */
    public static final int REFERENCE_DISTANCE = 10000;
    /**
     * Lies outside the SNAP_ range, so resolve*Direction can tell "no preference" apart from
     * SNAP_TO_ANY (0).
     */
    public static final int UNSET = -99;
    /**
     * START and END equal the directions computed from targetVector (-1 and 1), so a computed
     * direction is used directly as a snap preference.
     */
    public static final int SNAP_TO_START = -1, SNAP_TO_END = 1, SNAP_TO_ANY = 0, SNAP_TO_CENTER = 2;
    private int horizontalSnapPreference = UNSET;
    private int verticalSnapPreference = UNSET;
    protected Interpolator interpolator;
    protected Interpolator finalInterpolator;
    protected PointF targetVector;
    protected int remainingDx = 0, remainingDy = 0;
    protected int densityDpi;//屏幕密度dpi
    private float horizontalMillisPerInch, verticalMillisPerInch;//移动1英寸所需的毫秒数
    private float horizontalTimePerPixel, verticalTimePerPixel;//移动1像素所需的毫秒数

    //初速度倍率
    private static final float SCROLL_BOOST = 1.2f;

    public SnapSmoothScroller(Context context) {
        // default is 25 milliseconds per inch
        densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        horizontalMillisPerInch = DEFAULT_MILLIS_PER_INCH;
        verticalMillisPerInch = DEFAULT_MILLIS_PER_INCH;
        // For example, 25 ms per inch at 420 dpi is about 0.0595 ms per pixel. Both axes start
        // from the horizontal value.
        verticalTimePerPixel = horizontalTimePerPixel = calculateTimePerPixel(horizontalMillisPerInch);
        interpolator = new LinearInterpolator();
        finalInterpolator = new DecelerateInterpolator();
    }

    /**
     * @return The milliseconds it takes for the SmoothScroller to move 1 inch horizontally.
     */
    public float getHorizontalMillisPerInch() {
        return horizontalMillisPerInch;
    }

    /**
     * Sets the speed in milliseconds it takes for the snap to move 1 inch horizontal.
     * Default value is {@link #DEFAULT_MILLIS_PER_INCH}.
     *
     * @param horizontalMillisPerInch The speed in milliseconds to scroll 1 inch horizontal.
     * @return this
     */
    public SnapSmoothScroller setHorizontalMillisPerInch(float horizontalMillisPerInch) {
        this.horizontalMillisPerInch = horizontalMillisPerInch;
        this.horizontalTimePerPixel = calculateTimePerPixel(horizontalMillisPerInch);
        return this;
    }

    /**
     * @return The milliseconds it takes for the SmoothScroller to move 1 pixel horizontally.
     */
    public float getHorizontalTimePerPixel() {
        return this.horizontalTimePerPixel;
    }

    /**
     * 单独设置水平移动1个像素的时间
     */
    public SnapSmoothScroller setHorizontalTimePerPixel(float horizontalTimePerPixel) {
        // Sets only the per-pixel time; horizontalMillisPerInch keeps its old value and no longer
        // matches it.
        this.horizontalTimePerPixel = horizontalTimePerPixel;
        return this;
    }

    /**
     * @return The milliseconds it takes for the SmoothScroller to move 1 inch vertically.
     */
    public float getVerticalMillisPerInch() {
        return verticalMillisPerInch;
    }

    /**
     * Sets the time in mills it takes for the SmoothScroller to move 1 inch vertically.
     * Default value is {@link #DEFAULT_MILLIS_PER_INCH}.
     *
     * @param verticalMillisPerInch The speed in milliseconds to scroll 1 inch vertically.
     * @return this
     */
    public SnapSmoothScroller setVerticalMillisPerInch(float verticalMillisPerInch) {
        this.verticalMillisPerInch = verticalMillisPerInch;
        this.verticalTimePerPixel = calculateTimePerPixel(verticalMillisPerInch);
        return this;
    }

    /**
     * @return The milliseconds it takes for the SmoothScroller to move 1 pixel vertically.
     */
    public float getVerticalTimePerPixel() {
        return verticalTimePerPixel;
    }

    /**
     * 单独设置垂直移动1个像素的时间
     */
    public SnapSmoothScroller setVerticalTimePerPixel(float verticalTimePerPixel) {
        // Sets only the per-pixel time; verticalMillisPerInch keeps its old value and no longer
        // matches it.
        this.verticalTimePerPixel = verticalTimePerPixel;
        return this;
    }

    /**
     * @return Where the scroll snap should happen when scrolling horizontally.
     */
    public int getHorizontalSnapPreference() {
        return horizontalSnapPreference;
    }

    /**
     * Sets the horizontal snap preference.
     * <p>
     * Default value is {@link #UNSET}, in which case the preference follows the scroll direction.
     *
     * @param horizontalSnapPreference The horizontal snap preference, one of the SNAP_ constants.
     * @return this
     */
    public SnapSmoothScroller setHorizontalSnapPreference(int horizontalSnapPreference) {
        this.horizontalSnapPreference = horizontalSnapPreference;
        return this;
    }

    public int getVerticalSnapPreference() {
        return verticalSnapPreference;
    }

    /**
     * Sets the vertical snap preference.
     * <p>
     * Default value is {@link #UNSET}, in which case the preference follows the scroll direction.
     *
     * @param verticalSnapPreference The vertical snap preference, one of the SNAP_ constants.
     * @return this
     */
    public SnapSmoothScroller setVerticalSnapPreference(int verticalSnapPreference) {
        this.verticalSnapPreference = verticalSnapPreference;
        return this;
    }

    /**
     * @return The interpolator used to make scrolls animations feel more natural.
     */
    public Interpolator getInterpolator() {
        return interpolator;
    }

    /**
     * Sets the interpolator used while scrolling towards the target position.
     * <p>
     * Default value is {@link LinearInterpolator}.
     *
     * @param interpolator The interpolator to be used
     * @return this
     */
    public SnapSmoothScroller setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public Interpolator getFinalInterpolator() {
        return finalInterpolator;
    }

    /**
     * Sets the interpolator that is used to slow down the snap scrolling towards the item when
     * it has been found.
     * <p>
     * Default value is {@link DecelerateInterpolator}.
     *
     * @param finalInterpolator The interpolator to be used to slow down the scroll
     * @return this
     */
    public SnapSmoothScroller setFinalInterpolator(Interpolator finalInterpolator) {
        this.finalInterpolator = finalInterpolator;
        return this;
    }

    @Override
    protected void onStart() {

    }

    /**
     * Runs once the target view is found. It measures the snap offset on each axis and hands it to
     * the action with finalInterpolator. The offsets are negated because calculateSnapDistance
     * returns how far the child must move, while the action takes a scroll distance.
     */
    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
        int dx = calculateDxForSnap(targetView, resolveHorizontalDirection());
        int dy = calculateDyForSnap(targetView, resolveVerticalDirection());
        // Length of the combined move; for example, dx 30 and dy 40 give 50. The time uses the
        // per-pixel rate of the axis the list scrolls on. With positive rates, a time of 0 means
        // nothing is left to move, so the action is left as it is.
        int distance = (int) Math.sqrt(dx * dx + dy * dy);
        final int time = calculateTimeForDeceleration(distance);
        if (time > 0) {
            action.update(-dx, -dy, time, finalInterpolator);
        }
    }

    /**
     * Called as the scroll advances by dx and dy. If getChildCount() is 0 it calls stop() and returns. Otherwise
     * it subtracts the progress from the remaining step and issues a new search step once both
     * axes are used up.
     */
    @Override
    protected void onSeekTargetStep(int dx, int dy, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
        if (getChildCount() == 0) {
            stop();
            return;
        }

        remainingDx = computeDelta(remainingDx, dx);
        remainingDy = computeDelta(remainingDy, dy);
        if (remainingDx == 0 && remainingDy == 0) {
            startScrolling(action);
        }
    }

    /**
     * Clears the search state, so a reused scroller starts without a stale remaining distance or
     * direction.
     */
    @Override
    protected void onStop() {
        remainingDy = remainingDx = 0;
        targetVector = null;
    }

    /**
     * Calculates the time in milliseconds to move 1 pixel, based on the screen density.
     *
     * @param millisPerInch milliseconds to move 1 inch
     * @return time in millisecond to execute 1 px
     */
    protected float calculateTimePerPixel(float millisPerInch) {
        // For example, 25 ms per inch at 160 dpi gives 0.15625 ms per pixel. densityDpi is read
        // once, in the constructor.
        return millisPerInch / densityDpi;
    }

    /**
     * Calculates the time for deceleration so that transitions generated by the
     * LayoutManager has consistent deceleration speed with the scrolling motion.
     *
     * @param dx distance of scroll
     * @return time for decelaration in milisec
     */
    protected int calculateTimeForDeceleration(int dx) {
        // Deceleration time is the linear scrolling time scaled by 1 / 0.3356
        final double deceleration = calculateTimeForScrolling(dx, getLayoutManager().canScrollVertically()) / 0.3356;
        // For example, 100 px at 0.1 ms/px is 10 ms of linear time; divided by 0.3356 that is
        // about 29.8, rounded up to 30 ms.
        return (int) Math.ceil(deceleration);
    }

    /**
     * Calculates the time for scrolling a distance.
     * By default, it calculates the time based on the {@link #horizontalTimePerPixel}
     * and {@link #verticalTimePerPixel}. You could override this method and handle
     * the scrolling speed using other similar methods.
     *
     * @param dx          distance of scroll
     * @param isVertical true if scrolling to snap vertically
     * @return time for scrolling in millisecond
     */
    protected int calculateTimeForScrolling(int dx, boolean isVertical) {
        // Rounded up, so any non-zero distance takes at least 1 ms with a positive rate. The sign
        // of dx is ignored.
        return (int) Math.ceil((isVertical ? verticalTimePerPixel : horizontalTimePerPixel) * Math.abs(dx));
    }

    protected int computeHorizontalDirection() {
        if (targetVector == null) {
            return 0;
        }
        if (targetVector.x == 0) {
            return 0;
        }
        // Returns -1, 0 or 1, which match SNAP_TO_START, SNAP_TO_ANY and SNAP_TO_END.
        return targetVector.x > 0 ? 1 : -1;
    }

    protected int resolveHorizontalDirection() {
        // An explicit preference wins. Otherwise the snap edge follows the travel direction, so a
        // forward scroll aligns the target to the end edge.
        if (horizontalSnapPreference != UNSET) {
            return horizontalSnapPreference;
        }
        return computeHorizontalDirection();
    }

    protected int computeVerticalDirection() {
        if (targetVector == null) {
            return 0;
        }
        if (targetVector.y == 0) {
            return 0;
        }
        return targetVector.y > 0 ? 1 : -1;
    }

    protected int resolveVerticalDirection() {
        if (verticalSnapPreference != UNSET) {
            return verticalSnapPreference;
        }
        return computeVerticalDirection();
    }

    protected void startScrolling(RecyclerView.SmoothScroller.Action action) {
        int pos = getTargetPosition();
        PointF vector = computeScrollVectorForPosition(pos);
        // With a null or zero vector, no search step is animated; the position from getTargetPosition() goes to
        // action.jumpTo and stop() is called.
        if (vector == null || (vector.x == 0 && vector.y == 0)) {
            action.jumpTo(getTargetPosition());
            stop();
            return;
        }

        normalize(vector);
        targetVector = vector;
        // For example, vector (1, 0) gives remainingDx 10000 and remainingDy 0. The request below
        // is 12000 px over 1.2 times the time for 10000 px on the axis the list scrolls on.
        remainingDx = (int) (vector.x * REFERENCE_DISTANCE);
        remainingDy = (int) (vector.y * REFERENCE_DISTANCE);
        int time = calculateTimeForScrolling(REFERENCE_DISTANCE, getLayoutManager().canScrollVertically());
        action.update((int) (remainingDx * SCROLL_BOOST), (int) (remainingDy * SCROLL_BOOST),
                (int) (time * SCROLL_BOOST), interpolator);
    }

    private int computeDelta(int preDelta, int currDelta) {
        // Returns 0 once the step is used up or the sign flips. For example, pre 100 and curr 30
        // give 70; pre 20 and curr 30 give 0, since 20 * -10 <= 0; a pre of 0 stays 0.
        if (preDelta * (preDelta - currDelta) <= 0) {
            return 0;
        }
        return preDelta - currDelta;
    }

    /**
     * <p>Calculates the distance required to snap the target view to the desired position.</p>
     *
     * <p>The parameters include the target view child edge, container edges, and the snap
     * preference.</p>
     *
     * <p>All the child edge parameters are measured inside the layout manager, relative to the
     * top/left of the RecyclerView, as if the layout scroll position is zero.</p>
     *
     * <p>The container edge parameters are also measured the same direction, where the top/left
     * of the layout manager (including padding) is zero, and the bottom/right is the size of
     * the layout minus its end padding.</p>
     *
     * For example, if the child view is at x=10px, and the parent is bounded between 20px and
     * 100px, this method could return 10px so that the target view is "aligned" to the top/left
     * of the container bounds.
     *
     * @param childStart      The left/top edge of the child in its layout manager's coordinates.
     * @param childEnd        The right/bottom edge of the child in its layout manager's coordinates.
     * @param containerStart  The left/top edge of the parent layout manager.
     * @param containerEnd    The right/bottom edge of the parent layout manager.
     * @param preferredEdge   One of the SNAP_ constants.
     * @return The distance that should be scrolled by the LayoutManager to snap the child to
     * the given SNAP PREFERENCE.
     */
    public int calculateSnapDistance(int childStart, int childEnd, int containerStart,
                                     int containerEnd, int preferredEdge) {
        // A positive result means the child must move toward the end edge; a negative result means
        // it must move toward the start edge.
        int distance = 0;
        switch (preferredEdge) {
            case SnapSmoothScroller.SNAP_TO_START:
                distance = containerStart - childStart;
                break;
            case SnapSmoothScroller.SNAP_TO_ANY:
                // Moves only if the child sticks out, checking the start edge first and then the
                // end edge. For container 20..100: child 10..50 gives 10, child 30..120 gives -20,
                // and child 30..80 gives 0.
                distance = containerStart - childStart;
                if (distance > 0) {
                    break;
                }
                distance = containerEnd - childEnd;
                if (distance < 0) {
                    break;
                }
                distance = 0;
                break;
            case SnapSmoothScroller.SNAP_TO_END:
                distance = containerEnd - childEnd;
                break;
            case SnapSmoothScroller.SNAP_TO_CENTER:
                // The halves use integer division. For example, container 20..100 centers at 60
                // and child 10..51 at 30, giving 30.
                int containerCenter = containerStart + (containerEnd - containerStart) / 2;
                int childCenter = childStart + (childEnd - childStart) / 2;
                distance = containerCenter - childCenter;
                break;
            default:
                // resolve*Direction never returns UNSET, so UNSET reaches here only if it is
                // passed in directly.
                throw new IllegalArgumentException("snap preference should be one of the"
                        + " constants defined in SmoothScroller, starting with SNAP_");
        }
        return distance;
    }

    /**
     * Calculates the distance required to snap the target view in the vertical direction.
     *
     * @param view              The view that should be snapped
     * @param verticalSnapPreference The edge preference, one of the SNAP_ constants.
     * @return The vertical distance required to snap
     */
    public int calculateDyForSnap(View view, int verticalSnapPreference) {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        int dy = 0;
        // When layoutManager.canScrollVertically() is false the vertical distance stays 0. The child's edges are
        // widened by its margins before snapping.
        if (layoutManager.canScrollVertically()) {
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int top = layoutManager.getDecoratedTop(view) - params.topMargin;
            int bottom = layoutManager.getDecoratedBottom(view) + params.bottomMargin;
            int containerStart = layoutManager.getPaddingTop();
            int containerEnd = layoutManager.getHeight() - layoutManager.getPaddingBottom();
            dy = calculateSnapDistance(top, bottom, containerStart, containerEnd,
                    verticalSnapPreference);
        }

        return dy;
    }

    /**
     * Calculated the distance to align the horizontal child to a specified position.
     *
     * @param view                 The view that should be snapped
     * @param horizontalSnapPreference The edge preference, one of the SNAP_ constants.
     * @return The horizontal distance required to snap
     */
    public int calculateDxForSnap(View view, int horizontalSnapPreference) {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();

        int dx = 0;
        // When layoutManager.canScrollHorizontally() is false the horizontal distance stays 0. The child's edges are
        // widened by its margins before snapping.
        if (layoutManager.canScrollHorizontally()) {
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int left = layoutManager.getDecoratedLeft(view) - params.leftMargin;
            int right = layoutManager.getDecoratedRight(view) + params.rightMargin;
            int containerStart = layoutManager.getPaddingLeft();
            int containerEnd = layoutManager.getWidth() - layoutManager.getPaddingRight();
            dx = calculateSnapDistance(left, right, containerStart, containerEnd,
                    horizontalSnapPreference);
        }
        return dx;
    }

    /**
     * <p>Compute the direction for scrolling so that the item at <code>position</code>
     * will be brought into view.</p>
     *
     * @param position of the item that is to be scrolled
     *
     * @return vector to move in order to make the item in the desired position, or null
     */
    public abstract PointF computeScrollVectorForPosition(int position);
}
