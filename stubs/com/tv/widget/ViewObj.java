/*
 * Stand-in for com.tv.widget.ViewObj of the com.tv TV library (not served by any registry): the
 * target an ObjectAnimator drives to slide a view, by its "marginLeft" property.
 */
package com.tv.widget;

import android.view.ViewGroup;

public class ViewObj {

    private final ViewGroup mView;
    private final ViewGroup.MarginLayoutParams mParams;

    public ViewObj(ViewGroup view, ViewGroup.MarginLayoutParams params) {
        this.mView = view;
        this.mParams = params;
    }

    public void setMarginLeft(int marginLeft) {
        mParams.leftMargin = marginLeft;
        mView.setLayoutParams(mParams);
    }
}
