package com.zalnorio.utils;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

/**
 * An Animation that moves a ProgressBar's progress from one value to another by setting it on each
 * frame the animation is applied.
 */
public class ProgressBarAnimation extends Animation {
    private ProgressBar progressBar;
    private float fromProgress;
    private float toProgress;

    public ProgressBarAnimation(ProgressBar progressBar, float fromProgress, float toProgress) {
        super();
        this.progressBar = progressBar;
        this.fromProgress = fromProgress;
        this.toProgress = toProgress;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);
        // Linear interpolation between the bounds. From 20 to 80 at 0.5 gives 50, and the int cast
        // drops the fraction, so 50.9 would become 50.
        float value = fromProgress + (toProgress - fromProgress) * interpolatedTime;
        progressBar.setProgress((int) value);
    }
}
