/*
 * A LinearLayout that inflates an empty-state layout into itself and lets callers set its image,
 * its text and whether the image shows. Both constructors run init, so the child views are found
 * before any setter uses them.
 */
package com.lenovo.tv.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.tv.R;

public class EmptyLayout extends LinearLayout {
    private ImageView mEmptyImageView;
    private TextView mEmptyContent;

    public EmptyLayout(Context context) {
        super(context);
        init(context);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the views as children, which is why findViewById
        // below can find them.
        layoutInflater.inflate(R.layout.layout_empty_view, this);
        mEmptyImageView = findViewById(R.id.image_view);
        mEmptyContent = findViewById(R.id.txt_content);
    }

    public void setEmptyImage(int image) {
        mEmptyImageView.setImageResource(image);
    }

    public void setEmptyContent(String content) {
        mEmptyContent.setText(content);
    }

    public void setEmptyContent(int resId) {
        mEmptyContent.setText(resId);
    }

    public void setEmptyImageShow(boolean visible) {
        // False maps to GONE, so a hidden image takes no space in the layout.
        mEmptyImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setEmptyImageShow(int visibility) {
        mEmptyImageView.setVisibility(visibility);
    }
}
