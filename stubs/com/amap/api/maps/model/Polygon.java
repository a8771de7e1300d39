// Stand-in for the AMap SDK's polygon overlay: a copy of its options, with a point-in-polygon test
// that leaves out the holes.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<LatLng> points;
    private final List<List<LatLng>> holes = new ArrayList<List<LatLng>>();
    private final int fillColor;
    private final int strokeColor;
    private final float strokeWidth;

    /** Made by the map; later changes to the options do not reach this polygon. */
    public Polygon(PolygonOptions options) {
        points = new ArrayList<LatLng>(options.points);
        for (BaseHoleOptions h : options.holes) {
            holes.add(new ArrayList<LatLng>(h.outline()));
        }
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
    }

    /** True when the point lies inside the outline and inside none of the holes. */
    public boolean contains(LatLng point) {
        if (point == null || !inside(points, point)) {
            return false;
        }
        for (List<LatLng> hole : holes) {
            if (inside(hole, point)) {
                return false;
            }
        }
        return true;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /** Hole outlines; read when drawing. */
    public List<List<LatLng>> getHoleOutlines() {
        return holes;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /** Ray casting in the latitude/longitude plane. */
    private static boolean inside(List<LatLng> ring, LatLng p) {
        boolean in = false;
        int n = ring.size();
        for (int i = 0, j = n - 1; i < n; j = i++) {
            LatLng a = ring.get(i);
            LatLng b = ring.get(j);
            if ((a.latitude > p.latitude) != (b.latitude > p.latitude)) {
                double x = (b.longitude - a.longitude) * (p.latitude - a.latitude)
                        / (b.latitude - a.latitude) + a.longitude;
                if (p.longitude < x) {
                    in = !in;
                }
            }
        }
        return in;
    }
}
