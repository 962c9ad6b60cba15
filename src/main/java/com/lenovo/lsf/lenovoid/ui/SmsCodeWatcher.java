package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;
import android.text.TextWatcher;

/** Checks the code as soon as all six digits are typed. */
public class SmsCodeWatcher implements TextWatcher {
    private final IdAuthActivtySecond activity;

    public SmsCodeWatcher(IdAuthActivtySecond activity) {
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
            IdAuthActivtySecond.setSMSCode(activity, code);
            IdAuthActivtySecond.startVerifyFuture(activity, IdAuthActivtySecond.getAccount(activity), code);
        }
    }
}
