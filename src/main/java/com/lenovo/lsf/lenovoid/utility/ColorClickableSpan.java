package com.lenovo.lsf.lenovoid.utility;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/** A clickable run of text in the given colour, without underline, that hands clicks on. */
public class ColorClickableSpan extends ClickableSpan {
    private final View.OnClickListener listener;
    private final int color;

    public ColorClickableSpan(View.OnClickListener listener, String color) {
        this.listener = listener;
        this.color = Color.parseColor(color);
    }

    @Override
    public void onClick(View widget) {
        listener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
