package com.lenovo.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.SeekBar;

/**
 * A seek bar for the remote: while it has the focus, left and right move the progress (in ms) by a
 * step that grows with the length, as in the players: 1 s under 10 s, 2 s under 1 min, 5 s under
 * 5 min, else 10 s. The first key down starts tracking, the key up stops it, and each change in
 * between is reported with fromUser true. setProgress from code is reported with fromUser false.
 */
public class TvSeekBar extends SeekBar {
    private TvSeekBarListener mListener;
    private boolean isTracking;

    public TvSeekBar(Context context) {
        this(context, null);
    }

    public TvSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public TvSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    mListener.onProgressChanged(TvSeekBar.this, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startTracking();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                stopTracking();
            }
        });
    }

    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        setKeyProgressIncrement(max < 10 * 1000 ? 1000 : max < 60 * 1000 ? 2 * 1000 : max < 5 * 60 * 1000 ? 5 * 1000 : 10 * 1000);
    }

    public void setListener(TvSeekBarListener listener) {
        this.mListener = listener;
    }

    private void startTracking() {
        if (!isTracking) {
            isTracking = true;
            if (mListener != null) mListener.onStartTrackingTouch(this, getProgress());
        }
    }

    private void stopTracking() {
        if (isTracking) {
            isTracking = false;
            if (mListener != null) mListener.onStopTrackingTouch(this, getProgress());
        }
    }

    private static boolean isSeekKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isSeekKey(keyCode) && isEnabled()) {
            startTracking();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The key up still goes on to the screen, which restarts its hide timer on every key.
        if (isSeekKey(keyCode)) {
            stopTracking();
        }
        return super.onKeyUp(keyCode, event);
    }

    public interface TvSeekBarListener {
        void onProgressChanged(TvSeekBar tvSeekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(TvSeekBar tvSeekBar, int progress);

        void onStopTrackingTouch(TvSeekBar tvSeekBar, int progress);
    }
}
