/*
 * Map helpers: outlining on the map the area that a screen rectangle covers, debug logging under a
 * fixed tag, and a main-thread check.
 */
package com.zalnorio.utils;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolygonOptions;

public class MapUtils {
    private static final String LOG_TAG = "Alice";

    public static void drawScreenRect(AMap aMap, Rect viewRect) {

        // 先算出屏幕矩形四个角对应的 LatLng

        Projection projection = aMap.getProjection();
        // Converts the corners from screen pixels with the current projection, so the outline
        // matches only the camera position at call time.
        LatLng bound1 = projection.fromScreenLocation(
                new Point(viewRect.left, viewRect.top));
        LatLng bound2 = projection.fromScreenLocation(
                new Point(viewRect.left, viewRect.bottom));
        LatLng bound3 = projection.fromScreenLocation(
                new Point(viewRect.right, viewRect.top));
        LatLng bound4 = projection.fromScreenLocation(
                new Point(viewRect.right, viewRect.bottom));

        PolygonOptions polygonOptions = new PolygonOptions();
        // Corner order top-left, top-right, bottom-right, bottom-left makes the edges trace the
        // border without crossing.
        polygonOptions.add(bound1, bound3, bound4, bound2);

        // Stroke alpha 50 and fill alpha 1 out of 255 keep the overlay almost invisible.
        polygonOptions.strokeWidth(15)
                .strokeColor(Color.argb(50, 1, 1, 1))
                .fillColor(Color.argb(1, 1, 1, 1));

        aMap.addPolygon(polygonOptions);
    }

    public static void logDebug(String message) {
        Log.d(LOG_TAG, message);
    }

    public static void checkMainThread() {
        // On a thread without a looper, myLooper is null, so that thread also fails the check.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new RuntimeException("This operation must be in UI thread");
        }
    }

}
