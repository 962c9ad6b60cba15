/*
 * A RelativeLayout that applies AutoSize's global density conversion each time it converts a
 * child's layout params, rather than using a fixed 960 dp width.
 */
package com.lenovo.tv.widget.autosize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import me.jessyan.autosize.AutoSizeCompat;

public class GlobalRelativelayout extends RelativeLayout {
    public GlobalRelativelayout(Context context) {
        super(context);
    }

    public GlobalRelativelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlobalRelativelayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // The density is set before super runs, so the conversion sees the adapted metrics.
        AutoSizeCompat.autoConvertDensityOfGlobal(getResources());
        return super.generateLayoutParams(lp);
    }
}
