package com.lenovo.tv.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A focusable tile that grows a little while it holds the focus. The scale is applied here, so an
 * OnFocusChangeListener set by the screen does not replace it.
 */
public class ScaleLayout extends RelativeLayout {
    private static final float FOCUS_SCALE = 1.1F;

    public ScaleLayout(Context context) {
        this(context, null);
    }

    public ScaleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        setClickable(true);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        float scale = gainFocus ? FOCUS_SCALE : 1.0F;
        animate().scaleX(scale).scaleY(scale).setDuration(300L).start();
    }
}
