/*
 * Eases animation progress with a cubic curve up to input 0.3, then a straight line that reaches
 * 1.0 at input 1.
 */
package com.zalnorio.ui;

import android.view.animation.Interpolator;

public class EaseInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        float factor;
        // Both branches give about 0.714 at input 0.3, so the curve has no jump where they meet.
        if (input <= 0.3) {
            factor = 3.34686f * input - 10.741f * input * input * input;
        } else {
            factor = .4082f * input + .5918f;
        }
        return factor;
    }
}
