package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

/**
 * Stand-in for MPAndroidChart's Easing: the easing curves a chart animation can run with (the
 * library is served by no registry here).
 */
public class Easing {

    /** Each option is its own interpolator over the animation's progress 0..1. */
    public enum EasingOption implements TimeInterpolator {
        Linear, EaseInQuad, EaseOutQuad, EaseInOutQuad;

        @Override
        public float getInterpolation(float t) {
            switch (this) {
                case EaseInQuad:
                    return t * t;
                case EaseOutQuad:
                    return -t * (t - 2f);
                case EaseInOutQuad:
                    return t < 0.5f ? 2f * t * t : -2f * t * t + 4f * t - 1f;
                default:
                    return t;
            }
        }
    }
}
