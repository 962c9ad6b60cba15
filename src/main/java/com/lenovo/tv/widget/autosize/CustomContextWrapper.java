/*
 * Wraps a context so every getResources call first rescales the base resources to a 960 dp screen
 * width, then returns those same resources.
 */
package com.lenovo.tv.widget.autosize;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import me.jessyan.autosize.AutoSizeCompat;

public class CustomContextWrapper extends ContextWrapper {

    public CustomContextWrapper(Context base) {
        super(base);
    }

    @Override
    public Resources getResources() {
        AutoSizeCompat.autoConvertDensity(super.getResources(), 960, true);
        return super.getResources();
    }
}
