// Stand-in for the AMap SDK's marker scale animation: scales the icon from one size to another.
package com.amap.api.maps.model.animation;

public class ScaleAnimation extends Animation {
    private final float fromX;
    private final float toX;
    private final float fromY;
    private final float toY;

    public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
    }

    @Override
    float[] scaleAtInterpolated(float fraction) {
        return new float[]{fromX + (toX - fromX) * fraction, fromY + (toY - fromY) * fraction};
    }
}
