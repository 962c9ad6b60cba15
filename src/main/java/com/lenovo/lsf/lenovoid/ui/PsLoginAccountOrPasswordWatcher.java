package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;

/** Keeps the first login page's button in step with its second field. */
public class PsLoginAccountOrPasswordWatcher extends AfterTextWatcher {
    private final PsLoginActivity activity;

    public PsLoginAccountOrPasswordWatcher(PsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        PsLoginEmailWatcher.update(activity);
    }
}
