/*
 * A RelativeLayout that recomputes the density against a 960 dp screen width through
 * AutoSizeCompat before it converts a child's layout params.
 */
package com.lenovo.tv.widget.autosize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import me.jessyan.autosize.AutoSizeCompat;

public class AutoRelativelayout extends RelativeLayout {
    public AutoRelativelayout(Context context) {
        super(context);
    }

    public AutoRelativelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoRelativelayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // This runs before super, so the params are produced while the display metrics hold the
        // density based on 960 dp.
        AutoSizeCompat.autoConvertDensity(getResources(), 960, true);
        return super.generateLayoutParams(lp);
    }
}
