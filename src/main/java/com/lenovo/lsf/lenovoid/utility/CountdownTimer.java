package com.lenovo.lsf.lenovoid.utility;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on a resend link: while it runs the link shows the seconds left and takes no taps;
 * at the end it gets its own text back and the callback is told.
 */
public class CountdownTimer extends CountDownTimer {
    private final TextView view;
    private final boolean flag;
    private VerifyCallback callback;
    private CharSequence text;

    public CountdownTimer(TextView view, long millisInFuture, long countDownInterval, boolean flag,
            VerifyCallback callback) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        this.flag = flag;
        this.callback = callback;
        this.text = view.getText();
    }

    public void setCallback(VerifyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setEnabled(false);
        view.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        view.setEnabled(true);
        view.setText(text);
        if (callback != null) {
            callback.onTimerFinish(flag);
        }
    }
}
