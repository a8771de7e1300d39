/*
 * Reports raw press, release and tap events from a radio button to a TouchObserver. Its own
 * onTouch listener reports a press on ACTION_DOWN and a release on ACTION_UP or ACTION_CANCEL,
 * then passes each event to a GestureDetector whose single-tap callback reports onTap.
 * performClick is overridden to return true without calling super, so a click neither toggles the
 * checked state nor reaches a click listener.
 */
package com.zalnorio.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class TouchUpRadioBox extends AppCompatRadioButton implements GestureDetector.OnGestureListener, View.OnTouchListener{
    private GestureDetector gestureDetector;
    public TouchUpRadioBox(Context context) {
        super(context);
        init();
    }

    public TouchUpRadioBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchUpRadioBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    TouchObserver observer;

    private void init(){
        gestureDetector = new GestureDetector(this);
        setOnTouchListener(this);
    }

    private void notifyRelease(){
        if(observer != null)
            observer.onRelease();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false makes the detector report the down as unhandled, so onTouch returns
        // false and the view's own touch handling still runs.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if(observer != null)
            observer.onTap();
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public interface TouchObserver {
        void onRelease();
        void onPress();
        void onTap();
    }

    public void setOnTouchObserver(TouchObserver observer){
        this.observer = observer;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                if(observer != null) observer.onPress();
                break;
            case MotionEvent.ACTION_UP:
                notifyRelease();
                break;
            case MotionEvent.ACTION_CANCEL:
                notifyRelease();
                break;
        }

        // The release is reported before the detector sees the ACTION_UP, so onRelease comes ahead
        // of onTap for the same touch.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return true;
    }
}
