// Stand-in for the AMap SDK's screen projection: a Web-Mercator mapping (256 px tiles, 2^zoom of
// them across the world) of the camera target to the view centre; tilt and bearing are ignored.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {
    private static final double MAX_LATITUDE = 85.05112878;

    private final double worldSize;
    private final double centreX;
    private final double centreY;
    private final int width;
    private final int height;

    /** A snapshot of the camera and view size at the time the map hands it out. */
    Projection(CameraPosition camera, int width, int height) {
        this.worldSize = worldSize(camera.zoom);
        this.centreX = worldX(camera.target.longitude, worldSize);
        this.centreY = worldY(camera.target.latitude, worldSize);
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        double wx = centreX + (point.x - width / 2.0);
        double wy = centreY + (point.y - height / 2.0);
        return fromWorld(wx, wy, worldSize);
    }

    public Point toScreenLocation(LatLng latLng) {
        double[] p = toScreen(latLng);
        return new Point((int) Math.round(p[0]), (int) Math.round(p[1]));
    }

    /** Unrounded screen position {x, y}. */
    double[] toScreen(LatLng latLng) {
        double wx = worldX(latLng.longitude, worldSize) - centreX;
        double wy = worldY(latLng.latitude, worldSize) - centreY;
        return new double[]{wx + width / 2.0, wy + height / 2.0};
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(
                fromScreenLocation(new Point(0, height)),
                fromScreenLocation(new Point(width, height)),
                fromScreenLocation(new Point(0, 0)),
                fromScreenLocation(new Point(width, 0)));
    }

    static double worldSize(float zoom) {
        return 256.0 * Math.pow(2.0, zoom);
    }

    static double worldX(double longitude, double size) {
        return (longitude + 180.0) / 360.0 * size;
    }

    static double worldY(double latitude, double size) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
    }

    static LatLng fromWorld(double wx, double wy, double size) {
        double longitude = wx / size * 360.0 - 180.0;
        double y = 0.5 - wy / size;
        double latitude = 90.0 - 360.0 * Math.atan(Math.exp(-y * 2 * Math.PI)) / Math.PI;
        return new LatLng(latitude, longitude);
    }
}
