/*
 * Draws a rounded-stroke chevron and turns it half a circle between pointing down and pointing up,
 * either at once or through a short ValueAnimator. setState records the state, cancels any running
 * animation and moves progress toward the state's value, 0 or 1. Each animated frame or direct set
 * invalidates, and onDraw rotates the fixed down-pointing path by 180 times progress about the
 * centre. Detaching ends a running animation, so progress lands on its target.
 */
package ru.galvelor.drivermt.UI;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Chevron icon: state 0 (collapsed) points down, state 1 (expanded) points up. The arrow colour
 * comes from android:color, grey by default. The state is not saved by the view itself.
 */
public class ExpandIconView extends View {

    /**
     * The state values double as the progress targets, so setState can use the state directly as
     * the float target.
     */
    public static final int STATE_COLLAPSED = 0;
    public static final int STATE_EXPANDED = 1;
    private static final long DURATION = 150;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int state = STATE_COLLAPSED;
    // Rotation progress: 0 = arrow down, 1 = arrow up.
    private float progress;
    private ValueAnimator animator;

    public ExpandIconView(Context context) {
        this(context, null);
    }

    public ExpandIconView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only one attribute is requested, so index 0 of the TypedArray is android:color; when it
        // is absent the grey default applies.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.color});
        paint.setColor(a.getColor(0, 0xFF757575));
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Two density-independent pixels; at a density of 3 the stroke is 6 px wide.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Toggles the state with animation. */
    public void switchState() {
        switchState(true);
    }

    public void switchState(boolean animate) {
        setState(state == STATE_COLLAPSED ? STATE_EXPANDED : STATE_COLLAPSED, animate);
    }

    /** Same as {@link #switchState()}. */
    public void toggle() {
        switchState();
    }

    /** @param state 0 collapsed (arrow down) or 1 expanded (arrow up) */
    public void setState(int state, boolean animate) {
        if (state != STATE_COLLAPSED && state != STATE_EXPANDED)
            throw new IllegalArgumentException("Unknown state " + state);
        this.state = state;
        // Cancelling leaves progress wherever the old animation stopped, and a new animation
        // starts from there, so a quick second toggle turns back smoothly instead of jumping.
        if (animator != null) animator.cancel();
        float target = state;
        // A view without a window jumps straight to the target rather than running an unseen
        // animation, and a progress already at the target needs no animation.
        if (animate && isAttachedToWindow() && progress != target) {
            animator = ValueAnimator.ofFloat(progress, target);
            animator.setDuration(DURATION);
            animator.addUpdateListener(va -> {
                progress = (float) va.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            progress = target;
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached view must not stay half turned.
        if (animator != null) animator.end();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 24dp square plus padding, resolved against the parent's specs; at density 2
        // that is 48 px before padding.
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(
                resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The smaller side sizes the chevron, so a non-square view still draws an undistorted
        // arrow; zero or negative space draws nothing.
        float s = Math.min(w, h);
        if (s <= 0) return;
        float cx = getPaddingLeft() + w / 2, cy = getPaddingTop() + h / 2;
        // For a 48 px content square the arms reach 14.4 px to each side and the tip sits 7.2 px
        // below the centre while the ends sit 7.2 px above.
        float half = s * 0.3f, depth = s * 0.15f;
        path.reset();
        path.moveTo(cx - half, cy - depth);
        path.lineTo(cx, cy + depth);
        path.lineTo(cx + half, cy - depth);
        canvas.save();
        // At progress 0.5 the arrow is turned 90 degrees and at 1 it points up; save and restore
        // keep the rotation from reaching later drawing.
        canvas.rotate(180 * progress, cx, cy);
        canvas.drawPath(path, paint);
        canvas.restore();
    }
}
