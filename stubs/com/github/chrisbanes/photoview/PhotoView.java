/*
 * Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview, not served by any registry): an
 * ImageView that reports single taps to its OnViewTapListener. Pinch zoom is not rebuilt.
 */
package com.github.chrisbanes.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Unlike the real PhotoView, this stub has no pinch or double-tap zoom: it only passes single
 * taps, with their position in the view, to the tap listener.
 */
public class PhotoView extends AppCompatImageView {

    private OnViewTapListener mOnViewTapListener;
    private final GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return tap(e.getX(), e.getY());
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mOnViewTapListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mOnViewTapListener != null ? mGestureDetector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    private boolean tap(float x, float y) {
        if (mOnViewTapListener == null) {
            return false;
        }
        mOnViewTapListener.onViewTap(this, x, y);
        return true;
    }
}
