/*
 * Watches the code field. Once the trimmed text is exactly six characters, it stores the code on
 * the screen and starts checking it for the account, with no button press. Any other length does
 * nothing.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;

/** Checks the code as soon as all six digits are typed. */
public class SmsCodeWatcher extends AfterTextWatcher {
    private final IdAuthActivtySecond activity;

    public SmsCodeWatcher(IdAuthActivtySecond activity) {
        this.activity = activity;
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
