package com.lenovo.lsf.lenovoid.ui;

import com.lenovo.lsf.lenovoid.utility.SmsVerifyHelper;

/** Puts a code read from an SMS into the code field, which then checks it. */
public class AuthResultCallback implements SmsVerifyHelper.OnCodeListener {
    private final IdAuthActivtySecond activity;

    public AuthResultCallback(IdAuthActivtySecond activity) {
        this.activity = activity;
    }

    @Override
    public void onCode(String code) {
        IdAuthActivtySecond.getEtCode(activity).setText(code);
    }
}
