package com.lenovo.lsf.lenovoid.ui;

import com.lenovo.lsf.lenovoid.utility.SmsVerifyHelper;

/** Puts a code read from an SMS into the code field, which then sends it. */
public class SmsCodeListener implements SmsVerifyHelper.OnCodeListener {
    private final UpdateAccountNameActivityStepThird activity;

    public SmsCodeListener(UpdateAccountNameActivityStepThird activity) {
        this.activity = activity;
    }

    @Override
    public void onCode(String code) {
        UpdateAccountNameActivityStepThird.getCodeInput(activity).setText(code);
    }
}
