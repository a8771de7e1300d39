// Stand-in for the AMap search SDK's reverse-geocoding query: a point, a search radius in metres and
// the point's coordinate system.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;
    final float radius;
    /**
     * Ignored here; the SDK converts GPS coordinates first.
     */
    final String latLonType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }
}
