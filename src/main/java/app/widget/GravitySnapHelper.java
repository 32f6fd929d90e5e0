package app.widget;

import static android.view.Gravity.BOTTOM;
import static android.view.Gravity.END;
import static android.view.Gravity.START;
import static android.view.Gravity.TOP;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.h_2;
import androidx.recyclerview.widget.j_2;

/**
 * Snaps a list whose layout manager is a LinearLayoutManager to one of four gravities chosen at
 * construction. Any other layout manager gets no snap view and a snap position of -1.
 */
public class GravitySnapHelper extends h_2 {

    private int gravity;

    private OnSnapPositionChangeListener snapListener;

    private boolean isRtl;
    private boolean isSnapped;
    /**
     * The position is reported only when scrolling goes idle, so a fling reports one position
     * rather than one per frame.
     */
    private RecyclerView.u_2 scrollListener = new RecyclerView.u_2() {
        @Override
        public void a(RecyclerView recyclerView, int newState) {
            super.a(recyclerView, newState);

            // 2: settling
            if (newState == 2)
                isSnapped = false;

            // 0: idle
            if (newState == 0 && snapListener != null) {
                // A result of -1 is never passed to the listener.
                int position = getSnapPosition(recyclerView);
                if (position != -1)
                    snapListener.onSnapPositionChanged(position);

                isSnapped = false;
            }
        }
    };
    private j_2 verticalHelper;
    private j_2 horizontalHelper;

    /**
     * Gravity must be exactly START, END, TOP or BOTTOM. Combined flags such as START | TOP match
     * none of them and are rejected. A null listener is allowed; then no scroll listener is
     * registered.
     */
    public GravitySnapHelper(int gravity, OnSnapPositionChangeListener snapListener) {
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

    /**
     * Created once and cached. Later calls return the helper bound to the first layout manager
     * passed in.
     */
    private j_2 getHorizontalHelper(RecyclerView.p_2 layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = j_2.a(layoutManager);
        }
        return horizontalHelper;
    }

    private j_2 getVerticalHelper(RecyclerView.p_2 layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = j_2.c(layoutManager);
        }
        return verticalHelper;
    }

    /**
     * The fromEnd flag ends the mutual recursion. With RTL, distanceToStart hands off to
     * distanceToEnd with the flag set, and distanceToEnd then computes directly instead of handing
     * back.
     */
    private int distanceToStart(View targetView, j_2 helper, boolean fromEnd) {
        if (isRtl && !fromEnd) { // For LTR: START == LEFT;
            // But for RTL START == RIGHT and END == LEFT
            return distanceToEnd(targetView, helper, true);
        }

        return helper.d(targetView) - helper.i();
    }

    private int distanceToEnd(View targetView, j_2 helper, boolean fromStart) {
        if (isRtl && !fromStart) { // For LTR: END == RIGHT;
            // But for RTL END == LEFT and START == RIGHT
            return distanceToStart(targetView, helper, true);
        }
        return helper.g(targetView) - helper.m();
    }

    private View findStartView(RecyclerView.p_2 layoutManager, j_2 helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            int firstChild = ((LinearLayoutManager) layoutManager).c2();

            if (firstChild == -1) {
                return null;
            }
            View child = layoutManager.C(firstChild);

            float visibleRatio;
            if (isRtl) {
                // Both operands are cast to float before dividing. A zero denominator gives
                // Infinity or NaN rather than an exception.
                visibleRatio = (float) helper.d(child) / helper.e(child);
            } else {
                visibleRatio = (float) (helper.n() - helper.g(child)) / helper.e(child);
            }

            // At the edge of the list no neighbour is taken, and null means no snap target.
            boolean endOfList = ((LinearLayoutManager) layoutManager).V1() == 0;
            if (visibleRatio > 0.5f && !endOfList) {
                return child;
            } else if (endOfList) {
                return null;
            } else {
                return layoutManager.C(firstChild - 1);
            }
        }
        return null;
    }

    private View findEndView(RecyclerView.p_2 layoutManager, j_2 helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            int lastChild = ((LinearLayoutManager) layoutManager).Z1();

            if (lastChild == -1) {
                return null;
            }

            View child = layoutManager.C(lastChild);

            float visibleRatio;
            if (isRtl) {
                visibleRatio = (float) (helper.n() - helper.g(child)) / helper.e(child);
            } else {
                visibleRatio = (float) helper.d(child) / helper.e(child);
            }

            boolean endOfList = ((LinearLayoutManager) layoutManager).a2() == layoutManager.Y() - 1;
            if (visibleRatio > 0.5f && !endOfList) {
                return child;
            } else if (endOfList) {
                return null;
            } else {
                return layoutManager.C(lastChild + 1);
            }
        }
        return null;
    }

    private int getSnapPosition(RecyclerView recyclerView) {
        RecyclerView.p_2 layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            if (gravity == START || gravity == TOP)
                return ((LinearLayoutManager) layoutManager).V1();
            else if (gravity == END || gravity == BOTTOM)
                return ((LinearLayoutManager) layoutManager).a2();
            else return -1;
        } else return -1;
    }

    @Override
    public void b(RecyclerView recyclerView) throws IllegalStateException {

        if (recyclerView != null) {
            // Layout direction is read only for horizontal gravities and only here. A later
            // direction change is not seen.
            if (gravity == START || gravity == END) {
                isRtl = recyclerView.getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            }
            // The scroll listener is registered only when a snap listener was given.
            if (snapListener != null)
                recyclerView.l(scrollListener);
        }

        super.b(recyclerView);
    }

    @Override
    public int[] c(RecyclerView.p_2 layoutManager, View targetView) {
        // Index 0 holds the x distance and index 1 holds the y distance. An axis the layout
        // manager does not report stays 0.
        int[] out = new int[2];

        if (layoutManager.k()) {
            if (gravity == START)
                out[0] = distanceToEnd(targetView, getHorizontalHelper(layoutManager), false);
            else
                out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager), false);
        } else {
            out[0] = 0;
        }

        if (layoutManager.l()) {
            int gravity = this.gravity;
            j_2 helper = getVerticalHelper(layoutManager);
            if (gravity == TOP)
                out[1] = distanceToEnd(targetView, helper, false);
            else
                out[1] = distanceToStart(targetView, helper, false);
        } else {
            out[1] = 0;
        }

        return out;
    }

    @Override
    public View h(RecyclerView.p_2 layoutManager) {
        View view = null;
        j_2 helper;
        if (layoutManager instanceof LinearLayoutManager) {
            int gravity = this.gravity;
            // These literals are compared against the gravity stored by the constructor. A value
            // matching none of them leaves view null.
            if (gravity == 8388611) {
                helper = getHorizontalHelper(layoutManager);
                view = findEndView(layoutManager, helper);
            } else if (gravity == 8388613) {
                helper = getHorizontalHelper(layoutManager);
                view = findStartView(layoutManager, helper);
            } else if (gravity == 48) {
                helper = getVerticalHelper(layoutManager);
                view = findEndView(layoutManager, helper);
            } else if (gravity == 80) {
                helper = getVerticalHelper(layoutManager);
                view = findStartView(layoutManager, helper);
            }
        }

        // Records whether the last search found a view. The scroll listener clears this on
        // settling and after idle.
        isSnapped = view != null;
        return view;
    }

    public interface OnSnapPositionChangeListener {
        void onSnapPositionChanged(int position);
    }
}
