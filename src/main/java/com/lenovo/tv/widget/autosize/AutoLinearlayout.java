/*
 * A LinearLayout that recomputes the screen density with AutoSizeCompat before converting a
 * child's layout params, so the screen width counts as 960 dp; on a 1920 px wide screen that gives
 * a density of 1920 / 960 = 2.0, so 10 dp maps to 20 px.
 */
package com.lenovo.tv.widget.autosize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import me.jessyan.autosize.AutoSizeCompat;

/**
 * ================================================
 * 支持 AndroidAutoSize 的适配 (按 960 宽度换算)
 * ================================================
 */
public class AutoLinearlayout extends LinearLayout {

    public AutoLinearlayout(Context context) {
        super(context);
    }

    public AutoLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLinearlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        AutoSizeCompat.autoConvertDensity(getResources(), 960, true);
        return super.generateLayoutParams(lp);
    }

    /**
     * Returns the inherited params unchanged; no density conversion happens on this path.
     */
    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return super.getLayoutParams();
    }
}
