/*
 * Every map touch goes through onTouch, which first hands the event to a GestureDetector and only
 * then checks the dragging flag, so a long press recognised on this very event already turns it
 * into a drag. The detector's callbacks and onTouch share that one flag: onLongPress sets it from
 * the subclass's answer, onScroll is silenced while it is set, and ACTION_UP or ACTION_CANCEL
 * clears it. Subclasses supply the four hooks; nothing here moves the map itself.
 */
package com.zalnorio.ui.anim;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;

/**
 * Turns the map's touch events into two gestures: a plain drag scrolls the map (onScroll with the
 * distance since the last move), and a long press starts a drag of its own (onDragStart, then
 * onDragMove for each move and onDragEnd when the finger lifts). Drag positions are window
 * coordinates, the space of the overlay the dragged view lives in. A drag refused by onDragStart
 * reports nothing more until the next touch.
 */
public abstract class MapTouchListener implements AMap.OnMapTouchListener {
    private final GestureDetector gestureDetector;
    /**
     * True from an accepted long press until the finger lifts or the touch is cancelled.
     */
    private boolean dragging;

    public MapTouchListener(TextureMapView mapView) {
        gestureDetector = new GestureDetector(mapView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!dragging) {
                    MapTouchListener.this.onScroll(distanceX, distanceY);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // getRawX and getRawY are used rather than getX and getY, so positions do not
                // depend on where the map view sits on screen.
                dragging = onDragStart(e.getRawX(), e.getRawY());
            }
        });
    }

    @Override
    public void onTouch(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        if (!dragging) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                onDragMove(event.getRawX(), event.getRawY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared before onDragEnd, so the flag is already off whatever the subclass does
                // there.
                dragging = false;
                onDragEnd(event.getRawX(), event.getRawY());
                break;
            default:
                break;
        }
    }

    /**
     * A plain drag moved by this many pixels since the last report (positive x: finger moved
     * left).
     */
    protected abstract void onScroll(float distanceX, float distanceY);

    /**
     * A long press at (x, y); returning false refuses the drag.
     */
    public abstract boolean onDragStart(float x, float y);

    public abstract void onDragMove(float x, float y);

    /**
     * The finger lifted (or the touch was cancelled) at (x, y) after an accepted drag.
     */
    protected abstract void onDragEnd(float x, float y);
}
