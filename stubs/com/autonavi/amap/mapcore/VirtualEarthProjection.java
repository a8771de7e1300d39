// Stand-in for the AMap SDK's tile-system projection (the Bing "virtual earth" tile scheme): pixel
// coordinates at a level of detail, 256 << level pixels across the world, to latitude/longitude.
package com.autonavi.amap.mapcore;

public class VirtualEarthProjection {
    private static final double MIN_LATITUDE = -85.05112878;
    private static final double MAX_LATITUDE = 85.05112878;

    /** Returns a pooled DPoint with x = longitude and y = latitude. */
    public static DPoint PixelsToLatLong(long pixelX, long pixelY, int levelOfDetail) {
        double mapSize = 256L << levelOfDetail;
        double x = clip(pixelX, 0, mapSize - 1) / mapSize - 0.5;
        double y = 0.5 - clip(pixelY, 0, mapSize - 1) / mapSize;
        double latitude = 90 - 360 * Math.atan(Math.exp(-y * 2 * Math.PI)) / Math.PI;
        double longitude = 360 * x;
        return DPoint.obtain(longitude, clip(latitude, MIN_LATITUDE, MAX_LATITUDE));
    }

    private static double clip(double n, double min, double max) {
        return Math.min(Math.max(n, min), max);
    }
}
