package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;
import android.text.TextWatcher;

/** Sends the change of name as soon as the six-digit code is typed. */
public class VerifyCodeTextWatcher implements TextWatcher {
    private final UpdateAccountNameActivityStepThird activity;

    public VerifyCodeTextWatcher(UpdateAccountNameActivityStepThird activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String code = s.toString().trim();
        if (code.length() == 6) {
            UpdateAccountNameActivityStepThird.setVerifyCode(activity, code);
            UpdateAccountNameActivityStepThird.startUpdateTask(activity,
                    UpdateAccountNameActivityStepThird.getNewAccountName(activity), code);
        }
    }
}
