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
    protected void b() {
        // Runs before super.b() clears the remaining distance and targetVector, so the callback
        // still sees the last search state.
        if(stopCallback !=null)
            stopCallback.run();
        super.b();
    }

    @Override
    protected void a() {
        // Runs before super.a().
        if(startCallback != null)
            startCallback.run();
        super.a();
    }

    @Override
    public PointF g(int targetPosition) {
        RecyclerView.LayoutManager layoutManager = e();
        if (j() == 0) {
            // A null result takes startScrolling's no-vector branch.
            return null;
        }
        final int firstChildPos = layoutManager.e(layoutManager.j(0));
        // Targets before firstChildPos give -1, and all others give 1, including firstChildPos
        // itself. The vector lies on one axis only, chosen by layoutManager.g().
        final int direction = targetPosition < firstChildPos ? -1 : 1;
        if (layoutManager.g()) {
            return new PointF(direction, 0);
        } else {
            return new PointF(0, direction);
        }
    }
}
