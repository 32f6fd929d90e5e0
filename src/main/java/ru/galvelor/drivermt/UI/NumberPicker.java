package ru.galvelor.drivermt.UI;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Framework NumberPicker with a typeface setter. setValue past the range wraps when the selector
 * wheel wraps and is clamped otherwise (framework behaviour).
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Applies the typeface to the picker's text field, which shows the selected value. The
     * neighbouring wheel values are drawn by the framework with its own paint and keep theirs.
     */
    public void setTypeface(Typeface typeface) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) ((TextView) child).setTypeface(typeface);
        }
        invalidate();
    }
}
