package com.lenovo.lsf.lenovoid.ui;

import android.content.DialogInterface;

/**
 * OK on the safe-question error dialog: with reload the page is loaded anew (a fresh captcha),
 * otherwise the user stays on it to try again.
 */
public class ErrorDialogListener implements DialogInterface.OnClickListener {
    private final SafeQuestionActivity activity;
    private final boolean reload;

    public ErrorDialogListener(SafeQuestionActivity activity, boolean reload) {
        this.activity = activity;
        this.reload = reload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (reload) {
            SafeQuestionActivity.setSafeQuestionTask(activity, new SafeQuestionTask(activity)).execute();
        }
    }
}
