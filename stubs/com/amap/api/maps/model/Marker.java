// Stand-in for the AMap SDK's marker: keeps position, anchor, icons, attached object, visibility and
// runs scale animations; the map that made it draws it and removes it on destroy().
package com.amap.api.maps.model;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.amap.api.maps.model.animation.Animation;

import java.util.ArrayList;
import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final Runnable redraw;
    private LatLng position;
    private final float anchorU;
    private final float anchorV;
    private ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();
    private Object object;
    private boolean visible = true;
    private Animation animation;
    private ValueAnimator running;
    private float[] scale = {1f, 1f};

    /**
     * Made by the map; owner is the map's marker list (this marker is in it until destroy) and
     * redraw asks the map view to draw again.
     */
    public Marker(MarkerOptions options, List<Marker> owner, Runnable redraw) {
        this.owner = owner;
        this.redraw = redraw;
        this.position = options.position;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        if (options.icon != null) {
            icons.add(options.icon);
        }
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        redraw.run();
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    /** Replaces the icon; a null descriptor is ignored, as the SDK does. */
    public void setIcon(BitmapDescriptor icon) {
        if (icon == null) {
            return;
        }
        icons = new ArrayList<BitmapDescriptor>();
        icons.add(icon);
        redraw.run();
    }

    public ArrayList<BitmapDescriptor> getIcons() {
        return icons;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        redraw.run();
    }

    public boolean isVisible() {
        return visible;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    /** Current icon scale {x, y} set by a running or finished animation; read when drawing. */
    public float[] getDrawScale() {
        return scale;
    }

    /** Removes the marker from its map. */
    public void destroy() {
        cancelAnimation();
        synchronized (owner) {
            owner.remove(this);
        }
        redraw.run();
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    /**
     * Runs the set animation on the calling thread's looper: start callback now, scale updates
     * over the duration, end callback when it has run. Starting again cancels a running one.
     */
    public boolean startAnimation() {
        cancelAnimation();
        final Animation current = animation;
        if (current == null) {
            return false;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(current.getDuration());
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                scale = current.scaleAt((Float) a.getAnimatedValue());
                redraw.run();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                running = null;
                scale = current.scaleAt(1f);
                redraw.run();
                current.dispatchEnd();
            }
        });
        running = animator;
        current.dispatchStart();
        animator.start();
        return true;
    }

    private void cancelAnimation() {
        if (running != null) {
            ValueAnimator old = running;
            running = null;
            old.removeAllListeners();
            old.removeAllUpdateListeners();
            old.cancel();
        }
    }
}
