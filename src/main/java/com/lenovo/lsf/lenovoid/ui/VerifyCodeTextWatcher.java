/*
 * Watches the code field and, once the trimmed text is six characters long, stores it on the third
 * account-name step and starts the update with the new name and that code.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;

/** Sends the change of name as soon as the six-digit code is typed. */
public class VerifyCodeTextWatcher extends AfterTextWatcher {
    private final UpdateAccountNameActivityStepThird activity;

    public VerifyCodeTextWatcher(UpdateAccountNameActivityStepThird activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String code = s.toString().trim();
        // Any other length does nothing, while surrounding spaces are trimmed away first, so "
        // 123456 " still fires.
        if (code.length() == 6) {
            UpdateAccountNameActivityStepThird.setVerifyCode(activity, code);
            UpdateAccountNameActivityStepThird.startUpdateTask(activity,
                    UpdateAccountNameActivityStepThird.getNewAccountName(activity), code);
        }
    }
}
