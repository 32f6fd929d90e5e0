// Stand-in for MPAndroidChart's Easing: no registry serves the library here.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

/**
 * Stand-in for MPAndroidChart's Easing: the easing curves a chart animation can run with (the
 * library is served by no registry here).
 */
public class Easing {

    /** Each option is its own interpolator over the animation's progress 0..1. */
    public enum EasingOption implements TimeInterpolator {
        Linear, EaseInOutQuad;

        @Override
        public float getInterpolation(float t) {
            switch (this) {
                case EaseInOutQuad:
                    return t < 0.5f ? 2f * t * t : -2f * t * t + 4f * t - 1f;
                default:
                    return t;
            }
        }
    }
}
