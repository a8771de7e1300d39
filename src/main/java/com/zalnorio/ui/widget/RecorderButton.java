/*
 * Turns a press-and-hold gesture into state codes for a listener. Pressing reports STATE_START,
 * moving reports STATE_RECORDING or STATE_CANCEL_PENDING depending on where the finger is, and
 * lifting or cancelling reports STATE_END followed by the idle code 1. Every touch event is
 * consumed.
 */
package com.zalnorio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class RecorderButton extends TextView {
    public static final int STATE_CANCEL_PENDING = 3;//手指滑动到取消按钮
    public static final int STATE_START = 2;//按下自身准备开始录音
    public static final int STATE_END = 4;//抬起自身停止录音
    public static final int STATE_RECORDING=5;//正在录音
    private static final int STATE_IDLE = 1;//没有交互状态
    private int state = STATE_IDLE;
    private int cancelMargin = 50;//和底部的距离
    StateListener listener;

    public RecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                updateState(STATE_START);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                updateState(STATE_END);
                setPressed(false);
                reset();
                break;
            case MotionEvent.ACTION_MOVE:
                // Runs on every move event, so the listener hears the same state again and again
                // while the finger stays in one zone.
                if (isOutOfBounds(x, y))
                    updateState(STATE_CANCEL_PENDING);
                else
                    updateState(STATE_RECORDING);
                break;
        }
        return true;
    }

    /**
     * Also notifies the listener, so each release delivers two codes, 4 and then 1.
     */
    private void reset() {
        state = STATE_IDLE;
        updateState(state);
    }

    private boolean isOutOfBounds(int x, int y) {
        // The bottom edge is extended by cancelMargin; at height 100, a finger at y 140 still
        // records and one at y 160 is cancel-pending.
        return x < 0 || x > getWidth() || y < 0 || y > getHeight() + cancelMargin;
    }

    private void updateState(int newState) {
        if (state != newState)
            state = newState;
        if (listener != null)
            listener.onStateChanged(newState);
    }

    public void setRecorderButtonListener(StateListener listener) {
        this.listener = listener;
    }

    public interface StateListener {
        void onStateChanged(int state);
    }
}
