package com.lenovo.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

/**
 * Holds the progress bar of the player. The remote keys are handled by the screen, which moves
 * the progress itself, so the bar inside takes no focus. setTouch tells whether the last move came
 * from a touch on the bar (shown pressed) or from the keys.
 */
public class SeekBarLayout extends RelativeLayout {
    private SeekBar mSeekBar;

    public SeekBarLayout(Context context) {
        super(context);
    }

    public SeekBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds the bar; must run before any other call. A second call does nothing.
     */
    public void init() {
        if (mSeekBar != null) return;
        mSeekBar = new SeekBar(getContext());
        mSeekBar.setFocusable(false);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL);
        addView(mSeekBar, params);
    }

    public void setSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        mSeekBar.setOnSeekBarChangeListener(listener);
    }

    public void setTouch(boolean touch) {
        mSeekBar.setPressed(touch);
    }

    public void setMax(int max) {
        mSeekBar.setMax(max);
    }

    public void setProgress(int progress) {
        mSeekBar.setProgress(progress);
    }

    public void setSecondaryProgress(int secondaryProgress) {
        mSeekBar.setSecondaryProgress(secondaryProgress);
    }

    public int getProgress() {
        return mSeekBar.getProgress();
    }
}
