/*
 * Hides a floating action button while content scrolls down and shows it again when content
 * scrolls up, as a CoordinatorLayout behavior.
 */
package ru.galvelor.drivermt.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FABScrollBehavior extends FloatingActionButton.Behavior {

    /**
     * CoordinatorLayout uses this two-argument constructor to inflate a behavior named in layout
     * XML. Both arguments are ignored.
     */
    public FABScrollBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int axes, int type) {
        // Only a purely vertical nested scroll is tracked. A scroll reporting both axes gives a
        // combined flag that fails the equality test.
        return axes == View.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, final FloatingActionButton child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // A positive dy means the content is moving toward its end. Hiding only a visible button
        // avoids restarting the hide animation on every scroll step.
        if (dy > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    super.onHidden(fab);
                    // CoordinatorLayout passes no nested scroll calls to a GONE child, so
                    // INVISIBLE keeps the show branch reachable.
                    fab.setVisibility(View.INVISIBLE);
                }
            });
        } else if (dy < 0 && child.getVisibility() != View.VISIBLE && child.isEnabled()) {
            child.show();
        }
    }

}
