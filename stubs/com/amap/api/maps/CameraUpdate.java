// Stand-in for the AMap SDK's camera change: a scroll by pixels, a zoom level or a whole position,
// applied by AMap.moveCamera/animateCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
    static final int SCROLL_BY = 1;
    static final int ZOOM_TO = 2;
    static final int NEW_POSITION = 3;

    final int kind;
    final float x;
    final float y;
    final float zoom;
    final CameraPosition position;

    CameraUpdate(int kind, float x, float y, float zoom, CameraPosition position) {
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.zoom = zoom;
        this.position = position;
    }
}
