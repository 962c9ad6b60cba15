/*
 * A plain View subclass that only forwards its three constructors to View and adds no density
 * conversion or other behaviour of its own.
 */
package com.lenovo.tv.widget.autosize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class AutoView extends View {

    public AutoView(Context context) {
        super(context);
    }

    public AutoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
