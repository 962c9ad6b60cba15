package com.lenovo.tv.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lenovo.tv.ui.base.MyApplication;

/**
 * One toast at a time: a new text replaces the one on screen. Safe to call from any thread; the
 * toast is shown on the main thread.
 */
public class ToastHelper {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static Toast sToast;

    public static void showToast(String msg) {
        show(msg, 0);
    }

    public static void showToast(int resId) {
        show(MyApplication.getContext().getString(resId), 0);
    }

    /**
     * Shows the text for about duration milliseconds.
     */
    public static void showToast(int resId, int duration) {
        show(MyApplication.getContext().getString(resId), duration);
    }

    public static void cancelToast() {
        HANDLER.post(() -> {
            if (sToast != null) {
                sToast.cancel();
                sToast = null;
            }
        });
    }

    private static void show(String msg, int duration) {
        HANDLER.post(() -> {
            if (sToast != null) {
                sToast.cancel();
            }
            Toast toast = Toast.makeText(MyApplication.getContext(), msg,
                    duration > 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            sToast = toast;
            toast.show();
            if (duration > 0) {
                HANDLER.postDelayed(() -> {
                    toast.cancel();
                    if (sToast == toast) {
                        sToast = null;
                    }
                }, duration);
            }
        });
    }
}
