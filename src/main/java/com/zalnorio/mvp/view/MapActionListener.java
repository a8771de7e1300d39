/*
 * Contract the map presenter drives; onLocateStart and onLocateEnd bracket one locating attempt.
 */
package com.zalnorio.mvp.view;

import android.graphics.Bitmap;

import com.amap.api.maps.model.LatLng;

/**
 * Map page as seen by its presenter: camera moves, locating state and the dialog backdrop.
 */
public interface MapActionListener extends BaseView {
    void showLoading();

    void hideLoading();

    /**
     * showPinMarker chooses whether a pin is drawn at the target.
     */
    void moveToLocation(LatLng latLng, boolean showPinMarker);

    void onLocateStart();

    void onLocateEnd();

    void onLocationChanged(LatLng location);

    void onPoiSelected(LatLng latLng, String poiName);

    void setBlurBackground(Bitmap bitmap);
}
