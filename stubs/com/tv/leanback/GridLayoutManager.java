/*
 * Stand-in for the com.tv.leanback TV grid library (not served by any registry): the layout
 * manager of its grids, a RecyclerView GridLayoutManager that also holds the grid's rules for
 * D-pad focus leaving it (through the front/end of the scrolling direction, or through its
 * sides) and whether it scrolls.
 */
package com.tv.leanback;

import android.content.Context;
import android.view.View;

public class GridLayoutManager extends androidx.recyclerview.widget.GridLayoutManager {

    private boolean mFocusOutFront;
    private boolean mFocusOutEnd;
    private boolean mFocusOutSideStart = true;
    private boolean mFocusOutSideEnd = true;
    boolean mScrollEnabled = true;

    GridLayoutManager(Context context, int orientation) {
        super(context, 1, orientation, false);
    }

    /** Whether focus may leave through the first / the last row (column, for a horizontal grid). */
    public void setFocusOutAllowed(boolean throughFront, boolean throughEnd) {
        mFocusOutFront = throughFront;
        mFocusOutEnd = throughEnd;
    }

    /** Whether focus may leave through the start / end side, across the scrolling direction. */
    public void setFocusOutSideAllowed(boolean throughStart, boolean throughEnd) {
        mFocusOutSideStart = throughStart;
        mFocusOutSideEnd = throughEnd;
    }

    boolean canFocusOut(int direction) {
        boolean vertical = getOrientation() == VERTICAL;
        switch (direction) {
            case View.FOCUS_UP:
                return vertical ? mFocusOutFront : mFocusOutSideStart;
            case View.FOCUS_DOWN:
                return vertical ? mFocusOutEnd : mFocusOutSideEnd;
            case View.FOCUS_LEFT:
                return vertical ? mFocusOutSideStart : mFocusOutFront;
            case View.FOCUS_RIGHT:
                return vertical ? mFocusOutSideEnd : mFocusOutEnd;
            default:
                return true;
        }
    }

    @Override
    public boolean canScrollVertically() {
        return mScrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return mScrollEnabled && super.canScrollHorizontally();
    }
}
