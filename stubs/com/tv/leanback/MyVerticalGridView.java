/*
 * Stand-in for the com.tv.leanback TV grid library (not served by any registry): the vertical TV
 * grid with a settable number of columns and column width, a position for focus to go to,
 * scrolling on/off and item-focus callbacks.
 */
package com.tv.leanback;

import android.content.Context;
import android.util.AttributeSet;

public class MyVerticalGridView extends VerticalGridView {

    public MyVerticalGridView(Context context) {
        this(context, null);
    }

    public MyVerticalGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyVerticalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNumColumns(int numColumns) {
        mLayoutManager.setSpanCount(numColumns);
        invalidateItemDecorations();
    }

    /** Width of each column in pixels (0: the columns share the grid's width). */
    public void setColumnWidth(int width) {
        mColumnWidth = width;
        invalidateItemDecorations();
    }

    public void setFocusPosition(int position) {
        focusPosition(position);
    }

    public void setScrollEnabled(boolean enabled) {
        mLayoutManager.mScrollEnabled = enabled;
    }

    public void setOnItemListener(OnItemListener<MyVerticalGridView> listener) {
        mOnItemListener = listener;
    }
}
