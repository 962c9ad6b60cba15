package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;

/** Keeps the login screen's button in step with the password field. */
public class PasswordTextWatcher2 extends AfterTextWatcher {
    private final PsLoginCommonActivity activity;

    public PasswordTextWatcher2(PsLoginCommonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        AccountTextWatcher2.update(activity);
    }
}
