package ru.galvelor.drivermt.UI.ExpandableLayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * FrameLayout that shows its content when expanded and is GONE when collapsed; the height is
 * animated in between. Collapsed by default; android:state_expanded="true" starts it expanded.
 * The state is not saved by the view itself.
 */
public class ExpandableLayout extends FrameLayout {

    private static final long DURATION = 200;

    private boolean expanded;
    // Shown part of the content height: 0 collapsed .. 1 expanded.
    private float expansion;
    private ValueAnimator animator;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.state_expanded});
        boolean initial = a.getBoolean(0, false);
        a.recycle();
        setExpanded(initial, false);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Switches the state with animation. */
    public void toggle() {
        setExpanded(!expanded, true);
    }

    public void setExpanded(boolean expanded, boolean animate) {
        this.expanded = expanded;
        if (animator != null) animator.cancel();
        float target = expanded ? 1f : 0f;
        if (animate && isAttachedToWindow() && expansion != target) {
            animator = ValueAnimator.ofFloat(expansion, target);
            animator.setDuration(DURATION);
            animator.addUpdateListener(va -> setExpansion((float) va.getAnimatedValue()));
            animator.start();
        } else {
            setExpansion(target);
        }
    }

    private void setExpansion(float value) {
        expansion = value;
        // Fully collapsed content takes no space, focus or touches.
        setVisibility(value == 0f ? GONE : VISIBLE);
        requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.end();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (expansion < 1f)
            setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * expansion));
    }
}
