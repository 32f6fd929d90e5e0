// Stand-in for aakira ExpandableLayout's ExpandableLinearLayout: no registry serves the library
// here.
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for aakira ExpandableLayout's ExpandableLinearLayout: a LinearLayout holding a section's
 * content that toggle() shows or hides at once, without animation (the library is served by no
 * registry here). Open means visible: to start closed, give the layout android:visibility="gone"
 * in XML; the section's title row belongs outside it.
 */
public class ExpandableLinearLayout extends LinearLayout {

    private ExpandableLayoutListener listener;

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ExpandableLayoutListener listener) {
        this.listener = listener;
    }

    /** Opens or closes the layout at once, without calling the listener. */
    public void setExpanded(boolean expanded) {
        setVisibility(expanded ? VISIBLE : GONE);
    }

    /** Opens a closed layout or closes an open one, then calls onOpened or onClosed. */
    public void toggle() {
        boolean open = getVisibility() != VISIBLE;
        setVisibility(open ? VISIBLE : GONE);
        if (listener != null) {
            if (open) {
                listener.onOpened();
            } else {
                listener.onClosed();
            }
        }
    }
}
