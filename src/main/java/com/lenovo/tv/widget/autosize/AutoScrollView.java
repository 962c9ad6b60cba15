/*
 * A ScrollView that applies the same width-based density conversion to 960 dp as the other auto
 * layouts whenever it converts a child's layout params.
 */
package com.lenovo.tv.widget.autosize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ScrollView;

import me.jessyan.autosize.AutoSizeCompat;

public class AutoScrollView extends ScrollView {
    public AutoScrollView(Context context) {
        super(context);
    }

    public AutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // The conversion runs on every call rather than once, so each child conversion sees the
        // density based on 960 dp.
        AutoSizeCompat.autoConvertDensity(getResources(), 960, true);
        return super.generateLayoutParams(lp);
    }
}
