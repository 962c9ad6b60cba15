/*
 * Stand-in for the com.tv.leanback TV grid library (not served by any registry): a vertically
 * scrolling TV grid (see BaseGridView), one column.
 */
package com.tv.leanback;

import android.content.Context;
import android.util.AttributeSet;

public class VerticalGridView extends BaseGridView {

    public VerticalGridView(Context context) {
        this(context, null);
    }

    public VerticalGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, VERTICAL);
    }
}
