// Stand-in for the AMap SDK's base type of polygon holes.
package com.amap.api.maps.model;

import java.util.List;

public abstract class BaseHoleOptions {
    /** Hole outline, in order; read by the polygon that owns the hole. */
    abstract List<LatLng> outline();
}
