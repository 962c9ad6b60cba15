/*
 * A LinearLayout that adjusts the density while converting a child's layout params, like the 960
 * dp variant, but uses AutoSizeCompat's global conversion, which takes the design size from the
 * app's global AutoSize configuration instead of a fixed width.
 */
package com.lenovo.tv.widget.autosize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import me.jessyan.autosize.AutoSizeCompat;

/**
 * ================================================
 * 继承于 {@link LinearLayout} 的 {@link GlobalLinearlayout} 就是用来取代
 * 定义在布局文件中所有的 {@link LinearLayout}, 因为它可以在 {@link #generateLayoutParams(ViewGroup.LayoutParams)} 中为布局注入
 * 屏幕适配字段
 * ================================================
 */
public class GlobalLinearlayout extends LinearLayout {

    public GlobalLinearlayout(Context context) {
        super(context);
    }

    public GlobalLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlobalLinearlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // Converting before super means the returned params are built with the globally adapted
        // metrics.
        AutoSizeCompat.autoConvertDensityOfGlobal(getResources());
        return super.generateLayoutParams(lp);
    }
}
