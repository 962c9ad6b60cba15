/*
 * Draws a setting option as focusable, clickable text with a round, white-outlined mark on its
 * left. setSelect sets both the view's selected state and whether the mark is filled white.
 */
package com.lenovo.tv.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.lenovo.tv.utils.Utils;

/**
 * An option of a setting: a round mark before the text, filled while the option is the chosen
 * one. The text comes from android:text.
 */
public class ImgText extends TextView {

    public ImgText(Context context) {
        this(context, null);
    }

    public ImgText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ImgText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER_VERTICAL);
        setFocusable(true);
        setClickable(true);
        setCompoundDrawablePadding(Utils.dip2Px(getContext(), 10));
        // Starts unchosen so the outlined mark is drawn before any caller picks an option; without
        // this call the text would show no mark at all.
        setSelect(false);
    }

    public void setSelect(boolean select) {
        setSelected(select);
        int size = Utils.dip2Px(getContext(), 16);
        GradientDrawable mark = new GradientDrawable();
        mark.setShape(GradientDrawable.OVAL);
        mark.setSize(size, size);
        mark.setStroke(Utils.dip2Px(getContext(), 2), Color.WHITE);
        mark.setColor(select ? Color.WHITE : Color.TRANSPARENT);
        // setCompoundDrawables uses the drawable's own bounds rather than its intrinsic size, so
        // without setBounds the mark would be drawn at zero size.
        mark.setBounds(0, 0, size, size);
        setCompoundDrawables(mark, null, null, null);
    }
}
