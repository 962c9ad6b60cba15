package com.lenovo.tv.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.tv.ui.base.BaseActivity;
import com.lenovo.tv.utils.Utils;

/**
 * The one loading dialog of the app: a spinner above a message. Showing it again replaces the
 * dialog on screen. With a timeout greater than 0 it closes itself after that many milliseconds;
 * the dismiss listener is called however it closes.
 */
public class LoadingView {
    private static LoadingView instance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeoutRunnable = this::dismiss;
    private Dialog mDialog;

    private LoadingView() {
    }

    public static synchronized LoadingView getInstance() {
        if (instance == null) {
            instance = new LoadingView();
        }
        return instance;
    }

    public void show(BaseActivity activity, int stringId) {
        show(activity, stringId, false, -1, null);
    }

    public void show(BaseActivity activity, int stringId, boolean cancelable) {
        show(activity, stringId, cancelable, -1, null);
    }

    public void show(BaseActivity activity, int stringId, int timeout, DialogInterface.OnDismissListener listener) {
        show(activity, stringId, false, timeout, listener);
    }

    public void show(BaseActivity activity, int stringId, boolean cancelable, int timeout, DialogInterface.OnDismissListener listener) {
        dismiss();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = Utils.dip2Px(activity, 20);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(activity));
        TextView tvMessage = new TextView(activity);
        tvMessage.setTextColor(Color.WHITE);
        tvMessage.setGravity(Gravity.CENTER);
        if (stringId != 0) tvMessage.setText(stringId);
        layout.addView(tvMessage);

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        if (window != null) window.setBackgroundDrawable(new ColorDrawable(0x99000000));
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        // The listener runs after the dismiss, possibly when a newer dialog is already up, so it
        // only forgets the dialog if that is still the current one.
        dialog.setOnDismissListener(d -> {
            if (mDialog == d) mDialog = null;
            if (listener != null) listener.onDismiss(d);
        });
        mDialog = dialog;
        dialog.show();
        if (timeout > 0) {
            mHandler.postDelayed(mTimeoutRunnable, timeout);
        }
    }

    public boolean isShown() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        mHandler.removeCallbacks(mTimeoutRunnable);
        if (mDialog != null) {
            Dialog dialog = mDialog;
            mDialog = null;
            dialog.dismiss();
        }
    }
}
