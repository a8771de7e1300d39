// Stand-in for the AMap SDK's marker animation base: duration, interpolator and start/end listener.
package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

public abstract class Animation {
    private long duration = 250;
    private Interpolator interpolator;
    private AnimationListener listener;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    /** Duration in milliseconds; read by the marker that runs this animation. */
    public long getDuration() {
        return duration;
    }

    /** Called by the marker when the animation starts. */
    public void dispatchStart() {
        if (listener != null) {
            listener.onAnimationStart();
        }
    }

    /** Called by the marker when the animation has run its duration. */
    public void dispatchEnd() {
        if (listener != null) {
            listener.onAnimationEnd();
        }
    }

    /**
     * Scale factors {x, y} at the given fraction of the duration (0..1), after the interpolator.
     */
    public float[] scaleAt(float fraction) {
        float f = interpolator != null ? interpolator.getInterpolation(fraction) : fraction;
        return scaleAtInterpolated(f);
    }

    abstract float[] scaleAtInterpolated(float fraction);

    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }
}
