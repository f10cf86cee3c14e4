package com.nhn.android.nstore.flick.lib;

import android.view.animation.Interpolator;

/**
 * This interpolator is an implementation of a sinusoidal curve.
 */
class SinusoidalInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        // Maps 0 to 0, 0.5 to 0.5 and 1 to 1, easing in and out with zero slope at both ends.
        return (float) (.5 * (1 + Math.sin(Math.PI * input - Math.PI / 2)));
    }

}
