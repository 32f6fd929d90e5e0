// Stand-in for MPAndroidChart's PieChart: no registry serves the library here.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Stand-in for MPAndroidChart's PieChart: draws the slices of its PieData as a pie or a ring, with
 * the values and labels on the slices, the centre text in the hole and a colour legend; a tap
 * highlights a slice and tells the listener (the library is served by no registry here). Sizes of
 * text, offsets and gaps are in dp, radii of the hole in percent of the pie's radius, as in the
 * library. Dragging does not rotate the pie.
 */
public class PieChart extends View {

    private static final float LEGEND_FORM_DP = 8f;
    private static final float LEGEND_FORM_GAP_DP = 5f;

    private PieData data;
    /**
     * The description is never drawn here, whether it is enabled or not; the library's PieChart
     * draws the description's text in a corner of the chart while it is enabled.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();

    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    private float dragDecelerationFrictionCoef = 0.9f;
    private CharSequence centerText = "";
    private StaticLayout centerLayout;
    private boolean drawHole = true;
    private boolean drawCenterText = true;
    private boolean rotationEnabled = true;
    private boolean highlightPerTap = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;
    private Highlight[] highlights;
    private OnChartValueSelectedListener listener;
    private float phase = 1f;
    // Geometry of the last draw, used to find the slice under a tap.
    private float centerX, centerY, radius;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    /** Selects the given values (for a pie, x is the slice index); null clears the selection. */
    public void highlightValues(Highlight[] highlights) {
        this.highlights = highlights;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
        invalidate();
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = Math.max(0f, Math.min(coef, 0.999f));
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
        centerLayout = null;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    public void setHoleColor(int color) {
        holeColor = color;
        invalidate();
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
        centerLayout = null;
        invalidate();
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
        invalidate();
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
        invalidate();
    }

    /** Angle in degrees, clockwise from 3 o'clock, at which the first slice starts. */
    public void setRotationAngle(float angle) {
        rotationAngle = ((angle % 360f) + 360f) % 360f;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
        invalidate();
    }

    public void setEntryLabelTextSize(float sizeDp) {
        entryLabelTextSize = sizeDp;
        invalidate();
    }

    /** Sweeps the slices open from nothing to full over the given time. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing != null ? easing : Easing.EasingOption.Linear);
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        IPieDataSet set = data == null || data.getDataSetCount() == 0 ? null : data.getDataSet();
        if (set == null) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(dp(12f));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        float left = getPaddingLeft() + dp(offsetLeft);
        float top = getPaddingTop() + dp(offsetTop);
        float right = getWidth() - getPaddingRight() - dp(offsetRight);
        float bottom = getHeight() - getPaddingBottom() - dp(offsetBottom);

        float[] legendSize = legend.isEnabled() ? measureLegend(set) : null;
        if (legendSize != null && !legend.isDrawInsideEnabled()) {
            // Keep the pie clear of the legend: beside it when the legend is a column at a side,
            // otherwise above or below it.
            boolean column = legend.getOrientation() == Legend.LegendOrientation.VERTICAL
                    && legend.getHorizontalAlignment() != Legend.LegendHorizontalAlignment.CENTER;
            if (column && legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) {
                left += legendSize[0] + dp(legend.getXOffset());
            } else if (column) {
                right -= legendSize[0] + dp(legend.getXOffset());
            } else if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
                top += legendSize[1] + dp(legend.getYOffset());
            } else if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
                bottom -= legendSize[1] + dp(legend.getYOffset());
            }
        }

        float shift = dp(set.getSelectionShift());
        radius = Math.max(0f, Math.min(right - left, bottom - top) / 2f - shift);
        centerX = (left + right) / 2f;
        centerY = (top + bottom) / 2f;
        if (radius > 0f) {
            drawSlices(canvas, set, shift);
            drawHole(canvas);
            drawValues(canvas, set);
        }
        if (legendSize != null) {
            drawLegend(canvas, set, legendSize);
        }
    }

    private void drawSlices(Canvas canvas, IPieDataSet set, float shift) {
        float total = total(set);
        if (total <= 0f) {
            return;
        }
        int visible = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            if (set.getEntryForIndex(i).getY() != 0f) {
                visible++;
            }
        }
        float gap = visible > 1 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0f;
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = sweepOf(set, i, total);
            if (sweep > 0f) {
                float r = radius + (isHighlighted(i) ? shift : 0f);
                box.set(centerX - r, centerY - r, centerX + r, centerY + r);
                paint.setColor(set.getColor(i));
                canvas.drawArc(box, angle + gap / 2f, Math.max(0f, sweep - gap), true, paint);
            }
            angle += sweep;
        }
    }

    private void drawHole(Canvas canvas) {
        if (!drawHole) {
            return;
        }
        if (transparentCircleRadius > holeRadius) {
            paint.setColor(holeColor);
            paint.setAlpha(100);
            canvas.drawCircle(centerX, centerY, radius * transparentCircleRadius / 100f, paint);
        }
        paint.setColor(holeColor);
        float holeR = radius * holeRadius / 100f;
        canvas.drawCircle(centerX, centerY, holeR, paint);

        int width = (int) (holeR * 1.4f);
        if (!drawCenterText || centerText.length() == 0 || width <= 0) {
            return;
        }
        if (centerLayout == null || centerLayout.getWidth() != width) {
            TextPaint centerPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            centerPaint.setTextSize(dp(12f));
            centerPaint.setColor(Color.BLACK);
            centerLayout = newLayout(centerText, centerPaint, width);
        }
        canvas.save();
        canvas.translate(centerX - width / 2f, centerY - centerLayout.getHeight() / 2f);
        centerLayout.draw(canvas);
        canvas.restore();
    }

    @SuppressWarnings("deprecation")
    private static StaticLayout newLayout(CharSequence text, TextPaint paint, int width) {
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
    }

    private void drawValues(Canvas canvas, IPieDataSet set) {
        float total = total(set);
        if (total <= 0f) {
            return;
        }
        float inner = drawHole ? radius * holeRadius / 100f : 0f;
        float labelRadius = drawHole ? (radius + inner) / 2f : radius * 0.6f;
        textPaint.setTextAlign(Paint.Align.CENTER);
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = sweepOf(set, i, total);
            if (sweep > 0f) {
                double mid = Math.toRadians(angle + sweep / 2f);
                float x = centerX + (float) Math.cos(mid) * labelRadius;
                float y = centerY + (float) Math.sin(mid) * labelRadius;
                textPaint.setColor(data.getValueTextColor());
                textPaint.setTextSize(dp(data.getValueTextSize()));
                String value = data.getValueFormatter().getFormattedValue(entry.getY(), entry, 0);
                canvas.drawText(value, x, y, textPaint);
                if (entry.getLabel() != null && !entry.getLabel().isEmpty()) {
                    y += textPaint.getFontSpacing();
                    textPaint.setColor(entryLabelColor);
                    textPaint.setTextSize(dp(entryLabelTextSize));
                    canvas.drawText(entry.getLabel(), x, y, textPaint);
                }
            }
            angle += sweep;
        }
    }

    /** Width and height of the legend block. */
    private float[] measureLegend(IPieDataSet set) {
        textPaint.setTextSize(dp(legend.getTextSize()));
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float line = textPaint.getFontSpacing();
        float width = 0f, height = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float item = dp(LEGEND_FORM_DP + LEGEND_FORM_GAP_DP) + textPaint.measureText(labelOf(set, i));
            if (vertical) {
                width = Math.max(width, item);
                height += line + (i > 0 ? dp(legend.getYEntrySpace()) : 0f);
            } else {
                width += item + (i > 0 ? dp(legend.getXEntrySpace()) : 0f);
                height = line;
            }
        }
        return set.getEntryCount() == 0 ? null : new float[] {width, height};
    }

    private void drawLegend(Canvas canvas, IPieDataSet set, float[] size) {
        float x;
        switch (legend.getHorizontalAlignment()) {
            case RIGHT:
                x = getWidth() - getPaddingRight() - dp(legend.getXOffset()) - size[0];
                break;
            case CENTER:
                x = (getWidth() - size[0]) / 2f;
                break;
            default:
                x = getPaddingLeft() + dp(legend.getXOffset());
        }
        float y;
        switch (legend.getVerticalAlignment()) {
            case TOP:
                y = getPaddingTop() + dp(legend.getYOffset());
                break;
            case CENTER:
                y = (getHeight() - size[1]) / 2f;
                break;
            default:
                y = getHeight() - getPaddingBottom() - dp(legend.getYOffset()) - size[1];
        }
        textPaint.setTextSize(dp(legend.getTextSize()));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(legend.getTextColor());
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float line = textPaint.getFontSpacing();
        float form = dp(LEGEND_FORM_DP);
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        for (int i = 0; i < set.getEntryCount(); i++) {
            String label = labelOf(set, i);
            float formTop = y + (line - form) / 2f;
            paint.setColor(set.getColor(i));
            canvas.drawRect(x, formTop, x + form, formTop + form, paint);
            float textX = x + form + dp(LEGEND_FORM_GAP_DP);
            canvas.drawText(label, textX, y - metrics.ascent, textPaint);
            if (vertical) {
                y += line + dp(legend.getYEntrySpace());
            } else {
                x = textX + textPaint.measureText(label) + dp(legend.getXEntrySpace());
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || !highlightPerTap || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            selectAt(event.getX(), event.getY());
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Highlights the slice under the point, or clears the selection on a miss or a second tap. */
    private void selectAt(float x, float y) {
        IPieDataSet set = data.getDataSetCount() == 0 ? null : data.getDataSet();
        int index = set == null ? -1 : sliceAt(set, x, y);
        Highlight selected = null;
        if (index >= 0) {
            selected = new Highlight(index, 0);
            if (highlights != null && highlights.length > 0 && highlights[0] != null
                    && highlights[0].getX() == index) {
                selected = null;
            }
        }
        highlights = selected == null ? null : new Highlight[] {selected};
        invalidate();
        if (listener == null) {
            return;
        }
        if (selected == null) {
            listener.onNothingSelected();
        } else {
            listener.onValueSelected(set.getEntryForIndex(index), selected);
        }
    }

    private int sliceAt(IPieDataSet set, float x, float y) {
        double distance = Math.hypot(x - centerX, y - centerY);
        float inner = drawHole ? radius * holeRadius / 100f : 0f;
        float total = total(set);
        if (total <= 0f || distance > radius + dp(set.getSelectionShift()) || distance < inner) {
            return -1;
        }
        float angle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
        angle = (((angle - rotationAngle) % 360f) + 360f) % 360f;
        float start = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = sweepOf(set, i, total);
            if (sweep > 0f && angle >= start && angle < start + sweep) {
                return i;
            }
            start += sweep;
        }
        return -1;
    }

    private boolean isHighlighted(int index) {
        if (highlights == null) {
            return false;
        }
        for (Highlight h : highlights) {
            if (h != null && h.getDataSetIndex() == 0 && (int) h.getX() == index) {
                return true;
            }
        }
        return false;
    }

    private float sweepOf(IPieDataSet set, int index, float total) {
        return 360f * Math.abs(set.getEntryForIndex(index).getY()) / total * phase;
    }

    private static float total(IPieDataSet set) {
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += Math.abs(set.getEntryForIndex(i).getY());
        }
        return total;
    }

    private static String labelOf(IPieDataSet set, int index) {
        String label = set.getEntryForIndex(index).getLabel();
        return label == null ? "" : label;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
