package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;

/** Keeps the first login page's button in step with its second field. */
public class PasswordTextWatcher4 extends AfterTextWatcher {
    private final PsLoginActivity activity;

    public PasswordTextWatcher4(PsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        AccountTextWatcher4.update(activity);
    }
}
