/*
 * toPlanePoint holds the forward Mercator formula, and convert and distance are built on it.
 * toLngLat goes back through AMap's VirtualEarthProjection at the same LEVEL, so both directions
 * share one pixel grid.
 */
package com.zalnorio.utils;

import com.amap.api.maps.model.LatLng;
import com.autonavi.amap.mapcore.DPoint;
import com.autonavi.amap.mapcore.VirtualEarthProjection;

/**
 * Conversions between LatLng and the server's plane: pixel coordinates of the Web Mercator tile
 * system at level 20 (256 << 20 pixels across the world), the same plane ChatRoomInfo.getLatLng
 * converts back from. Room positions, query rectangles and their sizes are all in these pixels.
 */
public class CoordinateUtils {
    public static final int LEVEL = 20;
    /**
     * These are the latitude limits of Web Mercator, where y reaches 0 and 1 and the world map
     * becomes square.
     */
    private static final double MIN_LATITUDE = -85.05112878;
    private static final double MAX_LATITUDE = 85.05112878;
    private static final double MAP_SIZE = 256L << LEVEL;

    /**
     * The plane point {x, y} of a position; x grows eastwards, y southwards. Beijing
     * (39.90403, 116.407525) gives {221017470, 101717419}.
     */
    public static int[] toPlanePoint(LatLng latLng) {
        double latitude = clip(latLng.latitude, MIN_LATITUDE, MAX_LATITUDE);
        // Longitude -180..180 becomes 0..1; e.g. 0 gives 0.5 and then pixel 134217728.
        double x = (latLng.longitude + 180) / 360;
        double sinLatitude = Math.sin(latitude * Math.PI / 180);
        double y = 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);
        // Adding 0.5 rounds to the nearest pixel; the clip keeps longitude 180, which would give
        // 268435456, on the last pixel, 268435455.
        int pixelX = (int) clip(x * MAP_SIZE + 0.5, 0, MAP_SIZE - 1);
        int pixelY = (int) clip(y * MAP_SIZE + 0.5, 0, MAP_SIZE - 1);
        return new int[]{pixelX, pixelY};
    }

    /**
     * Same as toPlanePoint; the pair sent when a chat room is created.
     */
    public static int[] convert(LatLng latLng) {
        return toPlanePoint(latLng);
    }

    /**
     * The position of a plane point as {longitude, latitude} (note the order).
     */
    public static double[] toLngLat(int x, int y) {
        DPoint point = VirtualEarthProjection.PixelsToLatLong(x, y, LEVEL);
        double[] lngLat = new double[]{point.x, point.y};
        // Both values are copied out before the point goes back through recycle.
        point.recycle();
        return lngLat;
    }

    /**
     * Straight-line distance between two positions on the plane, in level-20 pixels, the unit of
     * the width and height of a room query.
     */
    public static double distance(LatLng from, LatLng to) {
        int[] a = toPlanePoint(from);
        int[] b = toPlanePoint(to);
        // Differences are taken in double, because squaring pixel coordinates of up to 2^28 would
        // overflow an int.
        double dx = (double) a[0] - b[0];
        double dy = (double) a[1] - b[1];
        // Mercator pixels stretch away from the equator, so the same pixel distance covers fewer
        // metres at higher latitudes.
        return Math.sqrt(dx * dx + dy * dy);
    }

    private static double clip(double n, double min, double max) {
        return Math.min(Math.max(n, min), max);
    }
}
