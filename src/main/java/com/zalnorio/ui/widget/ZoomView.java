/*
 * Maps vertical drags onto the zoom level of an AMap camera from an invisible overlay view.
 * setupMapView has to run first, because it stores the map and its zoom limits, which
 * recordTouchStart and onSizeChanged rely on. onTouch feeds every event to a GestureDetector.
 * onDown records the finger's starting Y and the current zoom, and each onScroll sets the zoom
 * from the total distance dragged since then, clamped to the map's limits.
 */
package com.zalnorio.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;

/**
 * 非显示view，实现监听滑动手势，改变地图缩放等级
 */
public class ZoomView extends View implements GestureDetector.OnGestureListener,View.OnTouchListener{
    private float minZoom;
    private float maxZoom;
    private float touchStartY;
    private float startZoom;
    private float pixelsPerZoomLevel;
    private int viewHeight;
    private AMap map;
    private GestureDetector gestureDetector;
    public ZoomView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(this);
        init();
    }

    public ZoomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(this);
        init();
    }

    public ZoomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(this);
        init();
    }

    private void init(){
        setOnTouchListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        // Each zoom level takes viewHeight / maxZoom pixels of drag; for example, a 2000 px view
        // with maxZoom 20 gives 100 px per level.
        pixelsPerZoomLevel = viewHeight / maxZoom;
    }

    public void setupMapView(AMap map) {
        this.map = map;
        maxZoom = this.map.getMaxZoomLevel();
        minZoom = this.map.getMinZoomLevel();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        recordTouchStart(e);
        return true;
    }

    private void recordTouchStart(MotionEvent ev){
        touchStartY = ev.getY();
        startZoom = map.getCameraPosition().zoom;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        CameraPosition cameraPosition = map.getCameraPosition();
        // distanceY is the previous Y minus the new one, so a positive value means the finger
        // moved up, which zooms in.
        if(cameraPosition.zoom >= maxZoom && distanceY > 0) {//已到最大缩放仍继续放大时，重置手势起点
            recordTouchStart(e2);
            return true;
        }
        if(cameraPosition.zoom <= minZoom && distanceY < 0){//已到最小缩放仍继续缩小时，重置手势起点
            recordTouchStart(e2);
            return true;
        }
        float touchDiff = e2.getY() - touchStartY;
        // Moving up gives a negative touchDiff and a higher zoom; dragging up 150 px at 100 px per
        // level from zoom 10 gives 11.5.
        float newZoom = startZoom + -1 * (touchDiff) / pixelsPerZoomLevel;
        if(newZoom > maxZoom)
            newZoom = maxZoom;
        else if(newZoom < minZoom)
            newZoom = minZoom;
        // The camera keeps its target, but tilt is set to 30 and bearing to 0 on every step.
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(cameraPosition.target, newZoom, 30, 0));
        map.moveCamera(update);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Always returns true, so this view consumes every touch and views beneath it never
        // receive the gesture.
        return true;
    }
}
