/*
 * An AppCompatTextView that reapplies AutoSize's global density conversion whenever its layout
 * params are read.
 */
package com.lenovo.tv.widget.autosize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import me.jessyan.autosize.AutoSizeCompat;

public class GlobalTextView extends AppCompatTextView {

    public GlobalTextView(Context context) {
        super(context);
    }

    public GlobalTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GlobalTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Parents read getLayoutParams while they measure and lay out their children, so this
        // conversion runs many times in a layout pass, not just once.
        AutoSizeCompat.autoConvertDensityOfGlobal(getResources());
        return super.getLayoutParams();
    }
}
