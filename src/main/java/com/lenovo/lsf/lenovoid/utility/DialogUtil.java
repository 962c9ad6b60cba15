/*
 * Shows one progress or OK-message dialog at a time: each show first dismisses the stored dialog,
 * then stores and shows the new one unless the activity is finishing.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

/** The one progress or message dialog the sign-in screens show while they wait. */
public class DialogUtil {
    private static Dialog dialog;

    public static void showProgress(Activity activity, int messageId) {
        showProgressDialog(activity, messageId);
    }

    public static void showProgressDialog(Activity activity, int messageId) {
        dismiss();
        ProgressDialog progress = new ProgressDialog(activity);
        progress.setMessage(activity.getString(messageId));
        progress.setCancelable(false);
        show(progress, activity);
    }

    public static void showMessage(Activity activity, int messageId) {
        dismiss();
        show(new AlertDialog.Builder(activity).setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null).create(), activity);
    }

    private static void show(Dialog d, Activity activity) {
        // When the activity is finishing, the new dialog is neither shown nor stored, and the
        // field stays null after the earlier dismiss.
        if (!activity.isFinishing()) {
            dialog = d;
            d.show();
        }
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Reset even when the dialog was already closed, so a later dismiss does nothing.
        dialog = null;
    }
}
