// Stand-in for the AMap SDK's map UI settings: keeps the flags; the stand-in map draws no controls.
package com.amap.api.maps;

/**
 * Setters only store the flags, and the SDK's public getters, such as isZoomControlsEnabled, are
 * absent here.
 */
public final class UiSettings {
    boolean myLocationButtonEnabled;
    boolean indoorSwitchEnabled = true;
    boolean zoomControlsEnabled = true;
    boolean zoomInByScreenCenter;
    boolean rotateGesturesEnabled = true;
    boolean zoomGesturesEnabled = true;
    boolean scrollGesturesEnabled = true;
    int logoBottomMargin;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setIndoorSwitchEnabled(boolean enabled) {
        indoorSwitchEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setZoomInByScreenCenter(boolean enabled) {
        zoomInByScreenCenter = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setLogoBottomMargin(int margin) {
        logoBottomMargin = margin;
    }
}
