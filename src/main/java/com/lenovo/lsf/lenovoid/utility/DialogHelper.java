/*
 * Builds and shows alert dialogs for an activity from resource names and ids. The last shown
 * dialog is kept in a static field so that dismissDialog, or a later call with replace set, can
 * close it. The shorter showDialog overload never replaces.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;

/**
 * Alert dialogs of the account screens. The title is a string resource name, the other texts are
 * resource ids (-1 for none). The one dialog shown last can be closed with dismissDialog.
 */
public class DialogHelper {
    /**
     * Holds only the most recently created dialog; an earlier one left open with replace false can
     * no longer be closed from here.
     */
    private static Dialog dialog;

    public static void showDialog(Activity activity, String titleName, int messageId, View view,
            int positiveId, int negativeId, boolean cancelable, DialogInterface.OnClickListener listener,
            boolean cancelOnTouchOutside) {
        showDialog(activity, titleName, messageId, view, positiveId, negativeId, cancelable, listener,
                cancelOnTouchOutside, false);
    }

    /** replace: close the dialog shown before this one first. */
    public static void showDialog(Activity activity, String titleName, int messageId, View view,
            int positiveId, int negativeId, boolean cancelable, DialogInterface.OnClickListener listener,
            boolean cancelOnTouchOutside, boolean replace) {
        // A finishing activity gets no dialog, and the stored one is left as it was.
        if (activity.isFinishing()) {
            return;
        }
        if (replace) {
            dismissDialog();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (titleName != null) {
            // The title is looked up by name at run time, so titleName must match a string
            // resource name.
            builder.setTitle(ResourceHelper.getIdentifier(activity, "string", titleName));
        }
        if (messageId != -1) {
            builder.setMessage(messageId);
        }
        if (view != null) {
            builder.setView(view);
        }
        if (positiveId != -1) {
            // Both buttons share one listener, which tells them apart by the button argument it
            // receives.
            builder.setPositiveButton(positiveId, listener);
        }
        if (negativeId != -1) {
            builder.setNegativeButton(negativeId, listener);
        }
        builder.setCancelable(cancelable);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
    }

    /**
     * The caller's progress dialog is shown but not stored, so dismissDialog does not close it.
     */
    public static void showProgressDialog(Context context, ProgressDialog progressDialog, String message) {
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
