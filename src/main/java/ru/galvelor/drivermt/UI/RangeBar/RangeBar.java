/*
 * Draws a horizontal track with evenly spaced tick dots and two pins, highlights the ticks and
 * segment between the pins, and lets a touch drag one pin across the ticks. The tick count is
 * fixed at construction; leftIndex and rightIndex are the state that setPinIndices, touch handling
 * and onDraw all share. On ACTION_DOWN the nearer pin is chosen, each later event snaps the
 * finger's x to the nearest tick without letting that pin pass the other, and ACTION_UP ends the
 * drag with a click.
 */
package ru.galvelor.drivermt.UI.RangeBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Horizontal bar with two pins on discrete ticks (left index <= right index). Dragging moves the
 * nearer pin to the nearest tick. Default 11 ticks; android:max="N" gives N + 1 ticks. Pins
 * start at the first and last tick. Colours come from the theme's android:colorAccent.
 */
public class RangeBar extends View {

    /**
     * Without android:max this gives ticks 0 to 10.
     */
    private static final int DEFAULT_TICK_COUNT = 11;
    /**
     * Values of dragging; with NONE, moveTo changes no index.
     */
    private static final int NONE = 0, LEFT = 1, RIGHT = 2;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int tickCount;
    private int leftIndex, rightIndex;
    private int dragging = NONE;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max});
        int max = a.getInt(0, DEFAULT_TICK_COUNT - 1);
        a.recycle();
        // At least two ticks keep the divisor in tickX non-zero, so android:max of 0 or below
        // still gives two ticks.
        tickCount = Math.max(2, max + 1);
        // The right pin starts on the last tick while leftIndex keeps its default of 0, the first
        // tick.
        rightIndex = tickCount - 1;

        // Without an AttributeSet this reads the attribute from the theme.
        TypedArray t = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        accentPaint.setColor(t.getColor(0, 0xFF3F51B5));
        t.recycle();
        trackPaint.setColor(0xFFBDBDBD);
        trackPaint.setStrokeWidth(2 * density);
        accentPaint.setStrokeWidth(3 * density);
    }

    public int getTickCount() {
        return tickCount;
    }

    public int getLeftIndex() {
        return leftIndex;
    }

    public int getRightIndex() {
        return rightIndex;
    }

    /** Indices are clamped to the ticks and swapped if left > right. */
    public void setPinIndices(int left, int right) {
        left = clampIndex(left);
        right = clampIndex(right);
        // With 11 ticks, setPinIndices(8, -3) clamps to 8 and 0 and stores left 0, right 8.
        leftIndex = Math.min(left, right);
        rightIndex = Math.max(left, right);
        invalidate();
    }

    private int clampIndex(int i) {
        return Math.max(0, Math.min(tickCount - 1, i));
    }

    private float pinRadius() {
        return 10 * density;
    }

    /**
     * Ticks are inset by the pin radius so pins on the end ticks are drawn whole inside the
     * padding.
     */
    private float startX() {
        return getPaddingLeft() + pinRadius();
    }

    private float tickX(int index) {
        float end = getWidth() - getPaddingRight() - pinRadius();
        // With startX 20, end 220 and 11 ticks, index 4 lands at 20 + 200 * 4 / 10 = 100.
        return startX() + (end - startX()) * index / (tickCount - 1);
    }

    private int nearestIndex(float x) {
        // The step is zero or negative before layout or when the view is too narrow for padding
        // and two pin radii; every touch then maps to tick 0.
        float step = tickX(1) - tickX(0);
        if (step <= 0) return 0;
        // With the example spacing of 20, x = 137 gives (137 - 20) / 20 = 5.85, rounded to tick 6;
        // touches past either end are clamped.
        return clampIndex(Math.round((x - startX()) / step));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = Math.round(200 * density) + getPaddingLeft() + getPaddingRight();
        // Room for the pin diameter plus 16dp of vertical space.
        int h = Math.round(2 * pinRadius() + 16 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float tickRadius = 3 * density;
        // Drawing order puts the highlighted segment over the track and the pins over the tick
        // dots.
        canvas.drawLine(tickX(0), cy, tickX(tickCount - 1), cy, trackPaint);
        canvas.drawLine(tickX(leftIndex), cy, tickX(rightIndex), cy, accentPaint);
        for (int i = 0; i < tickCount; i++) {
            boolean inRange = i >= leftIndex && i <= rightIndex;
            canvas.drawCircle(tickX(i), cy, tickRadius, inRange ? accentPaint : trackPaint);
        }
        canvas.drawCircle(tickX(leftIndex), cy, pinRadius(), accentPaint);
        canvas.drawCircle(tickX(rightIndex), cy, pinRadius(), accentPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float dl = Math.abs(x - tickX(leftIndex)), dr = Math.abs(x - tickX(rightIndex));
                // Pins on one tick: the side of the touch decides which one moves.
                if (dl == dr) dragging = x < tickX(leftIndex) ? LEFT : RIGHT;
                else dragging = dl < dr ? LEFT : RIGHT;
                // Keeps a scrolling parent from taking the gesture away once the drag has started.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                moveTo(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(x);
                return true;
            case MotionEvent.ACTION_UP:
                moveTo(x);
                dragging = NONE;
                // Release reports a click so click listeners and accessibility see it; the
                // override below only makes the call explicit.
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void moveTo(float x) {
        int i = nearestIndex(x);
        // Clamping to the other pin keeps left at or below right; dragging the left pin past the
        // right one leaves it sitting on the same tick.
        if (dragging == LEFT) leftIndex = Math.min(i, rightIndex);
        else if (dragging == RIGHT) rightIndex = Math.max(i, leftIndex);
        invalidate();
    }
}
