/*
 * Stand-in for the com.tv.leanback TV grid library (not served by any registry): a horizontally
 * scrolling TV grid, one row (see BaseGridView), with item-focus callbacks.
 */
package com.tv.leanback;

import android.content.Context;
import android.util.AttributeSet;

public class MyHorizontalGridView extends BaseGridView {

    public MyHorizontalGridView(Context context) {
        this(context, null);
    }

    public MyHorizontalGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyHorizontalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, HORIZONTAL);
    }

    public void setOnItemListener(OnItemListener<MyHorizontalGridView> listener) {
        mOnItemListener = listener;
    }
}
