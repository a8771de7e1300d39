package com.zalnorio.ui.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;

public class CallbackSnapScroller extends com.zalnorio.ui.widget.SnapSmoothScroller {

    private Runnable startCallback;
    private Runnable stopCallback;

    public CallbackSnapScroller(Context context) {
        super(context);
    }

    public Runnable getStopCallback() {
        return stopCallback;
    }

    public void setStopCallback(Runnable stopCallback) {
        this.stopCallback = stopCallback;
    }

    public Runnable getStartCallback() {
        return startCallback;
    }

    public void setStartCallback(Runnable startCallback) {
        this.startCallback = startCallback;
    }

    @Override
    protected void onStop() {
        // Runs before super.onStop() clears the remaining distance and targetVector, so the callback
        // still sees the last search state.
        if(stopCallback !=null)
            stopCallback.run();
        super.onStop();
    }

    @Override
    protected void onStart() {
        // Runs before super.onStart().
        if(startCallback != null)
            startCallback.run();
        super.onStart();
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (getChildCount() == 0) {
            // A null result takes startScrolling's no-vector branch.
            return null;
        }
        final int firstChildPos = layoutManager.getPosition(layoutManager.getChildAt(0));
        // Targets before firstChildPos give -1, and all others give 1, including firstChildPos
        // itself. The vector lies on one axis only, chosen by layoutManager.canScrollHorizontally().
        final int direction = targetPosition < firstChildPos ? -1 : 1;
        if (layoutManager.canScrollHorizontally()) {
            return new PointF(direction, 0);
        } else {
            return new PointF(0, direction);
        }
    }
}
