/*
 * Vertical LinearLayout that inflates its row layout into itself and exposes the
 * HorizontalGridView found there, so callers fill the horizontal list through getGridView().
 */
package com.lenovo.tv.v3.ui.video.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.leanback.widget.HorizontalGridView;

import com.lenovo.tv.R;

public class DiscoverListRowView extends LinearLayout {

    private final HorizontalGridView mGridView;

    public DiscoverListRowView(Context context) {
        this(context, null);
    }

    public DiscoverListRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoverListRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.discover_lb_list_row, this);
        mGridView = findViewById(R.id.custom_row_content);
        // Not fixed size, so the grid can re-measure as its item count changes.
        mGridView.setHasFixedSize(false);
        setOrientation(LinearLayout.VERTICAL);
        // Children get the first chance at focus, and the row takes it only if none of them can.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    public HorizontalGridView getGridView() {
        return mGridView;
    }
}
