/*
 * Snaps a LinearLayoutManager list so the settled item lines up with the start, end, top or bottom
 * edge chosen at construction, and can report the snapped position. The base snap machinery calls
 * findSnapView to pick an item and calculateDistanceToFinalSnap to get the scroll offsets. Both
 * use cached orientation helpers and the right-to-left flag read in attachToRecyclerView, so
 * attaching must come first. When a listener is given, a scroll listener reports the first or last
 * fully visible position each time scrolling stops.
 */
package app.widget;

import static android.view.Gravity.BOTTOM;
import static android.view.Gravity.END;
import static android.view.Gravity.START;
import static android.view.Gravity.TOP;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;

public class GravitySnapHelper extends LinearSnapHelper {

    /**
     * One of START, END, TOP or BOTTOM, as checked in the constructor. START and END pick from the
     * horizontal axis, TOP and BOTTOM from the vertical one.
     */
    private int gravity;

    private OnSnapPositionChangeListener snapListener;

    /**
     * Set only for START and END gravity, so vertical snapping never swaps start and end.
     */
    private boolean isRtl;
    private boolean isSnapped;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_SETTLING)
                isSnapped = false;

            // The position is reported once scrolling goes idle. A -1 from getSnapPosition, such
            // as when no item is fully visible, is not passed on.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && snapListener != null) {
                int position = getSnapPosition(recyclerView);
                if (position != -1)
                    snapListener.onSnapPositionChanged(position);

                isSnapped = false;
            }
        }
    };
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;

    public GravitySnapHelper(int gravity, OnSnapPositionChangeListener snapListener) {
        // Combined values such as START | TOP are rejected, since only the four single constants
        // pass.
        if (gravity != START
                && gravity != END
                && gravity != BOTTOM
                && gravity != TOP) {
            throw new IllegalArgumentException("Invalid gravity value. Use START | END | BOTTOM | TOP " +
                    "constants");
        }
        this.gravity = gravity;
        this.snapListener = snapListener;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        // Each helper is created on first use for the layout manager passed at that time, then
        // reused afterwards.
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    /**
     * The fromStart flag ends the mutual recursion. With RTL, distanceToEnd hands off to
     * distanceToStart with the flag set, and distanceToStart then computes directly instead of handing
     * back.
     */
    private int distanceToEnd(View targetView, OrientationHelper helper, boolean fromStart) {
        if (isRtl && !fromStart) { // For LTR: END == RIGHT;
            // But for RTL END == LEFT and START == RIGHT
            return distanceToStart(targetView, helper, true);
        }

        // Example: a view ending at 900 with the padded end edge at 880 gives 20, the scroll that
        // moves its end onto that edge.
        return helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
    }

    private int distanceToStart(View targetView, OrientationHelper helper, boolean fromEnd) {
        if (isRtl && !fromEnd) { // For LTR: START == LEFT;
            // But for RTL START == RIGHT and END == LEFT
            return distanceToEnd(targetView, helper, true);
        }
        // Example: a view starting at 30 with the padded start edge at 16 gives 14, the scroll
        // that brings its start onto the edge.
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    private View findEndView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            // Returns null when nothing is visible, which leaves the snap machinery with no
            // target.
            int lastChild = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

            if (lastChild == -1) {
                return null;
            }
            View child = layoutManager.findViewByPosition(lastChild);

            float visibleRatio;
            if (isRtl) {
                // The ratio is the share of the last child still on screen. Example in LTR: total
                // space 1000, start 800 and width 300 give 200/300, about 0.67, so that child is
                // chosen. At start 900 the ratio is 0.33, and the previous child is taken instead.
                visibleRatio = (float) helper.getDecoratedEnd(child) / helper.getDecoratedMeasurement(child);
            } else {
                visibleRatio = (float) (helper.getTotalSpace() - helper.getDecoratedStart(child)) / helper.getDecoratedMeasurement(child);
            }

            // When the item at position 0 is fully visible no view is returned, so no snap
            // happens.
            boolean endOfList = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0;
            if (visibleRatio > 0.5f && !endOfList) {
                return child;
            } else if (endOfList) {
                return null;
            } else {
                return layoutManager.findViewByPosition(lastChild - 1);
            }
        }
        return null;
    }

    private View findStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            int firstChild = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

            if (firstChild == -1) {
                return null;
            }

            View child = layoutManager.findViewByPosition(firstChild);

            float visibleRatio;
            if (isRtl) {
                // Mirrors findEndView: in LTR the ratio is the visible part of the first child,
                // its end over its size. Example: end 120 and width 200 give 0.6, so that child is
                // chosen; end 80 gives 0.4, and the next child is used.
                visibleRatio = (float) (helper.getTotalSpace() - helper.getDecoratedStart(child)) / helper.getDecoratedMeasurement(child);
            } else {
                visibleRatio = (float) helper.getDecoratedEnd(child) / helper.getDecoratedMeasurement(child);
            }

            // When the adapter's last item is fully visible no view is returned, so no snap
            // happens at the list's end.
            boolean endOfList = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1;
            if (visibleRatio > 0.5f && !endOfList) {
                return child;
            } else if (endOfList) {
                return null;
            } else {
                return layoutManager.findViewByPosition(firstChild + 1);
            }
        }
        return null;
    }

    private int getSnapPosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            // A layout manager other than LinearLayoutManager yields -1, which the scroll listener
            // ignores.
            if (gravity == START || gravity == TOP)
                return ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
            else if (gravity == END || gravity == BOTTOM)
                return ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
            else return -1;
        } else return -1;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {

        if (recyclerView != null) {
            if (gravity == START || gravity == END) {
                // The direction is read before super attaches the helper, so the first snap
                // already uses it. With null, nothing is added here and super detaches.
                isRtl = recyclerView.getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            }
            if (snapListener != null)
                recyclerView.addOnScrollListener(scrollListener);
        }

        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        // Index 0 holds the horizontal distance and index 1 the vertical one. An axis the layout
        // manager cannot scroll gets 0.
        int[] out = new int[2];

        if (layoutManager.canScrollHorizontally()) {
            if (gravity == START)
                out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager), false);
            else
                out[0] = distanceToEnd(targetView, getHorizontalHelper(layoutManager), false);
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            OrientationHelper helper = getVerticalHelper(layoutManager);
            if (gravity == TOP)
                out[1] = distanceToStart(targetView, helper, false);
            else
                out[1] = distanceToEnd(targetView, helper, false);
        } else {
            out[1] = 0;
        }

        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View view = null;
        OrientationHelper helper;
        if (layoutManager instanceof LinearLayoutManager) {
            // A gravity matching none of these leaves view null.
            if (gravity == START) {
                helper = getHorizontalHelper(layoutManager);
                view = findStartView(layoutManager, helper);
            } else if (gravity == END) {
                helper = getHorizontalHelper(layoutManager);
                view = findEndView(layoutManager, helper);
            } else if (gravity == TOP) {
                helper = getVerticalHelper(layoutManager);
                view = findStartView(layoutManager, helper);
            } else if (gravity == BOTTOM) {
                helper = getVerticalHelper(layoutManager);
                view = findEndView(layoutManager, helper);
            }
        }

        isSnapped = view != null;
        return view;
    }

    public interface OnSnapPositionChangeListener {
        void onSnapPositionChanged(int position);
    }
}
