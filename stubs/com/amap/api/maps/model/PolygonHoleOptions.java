// Stand-in for the AMap SDK's polygon hole: an outline cut out of a polygon.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolygonHoleOptions extends BaseHoleOptions {
    private final List<LatLng> points = new ArrayList<LatLng>();

    public PolygonHoleOptions addAll(Iterable<LatLng> points) {
        for (LatLng p : points) {
            this.points.add(p);
        }
        return this;
    }

    @Override
    List<LatLng> outline() {
        return points;
    }
}
