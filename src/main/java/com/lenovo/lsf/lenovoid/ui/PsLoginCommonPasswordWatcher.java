package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;

/** Keeps the login screen's button in step with the password field. */
public class PsLoginCommonPasswordWatcher extends AfterTextWatcher {
    private final PsLoginCommonActivity activity;

    public PsLoginCommonPasswordWatcher(PsLoginCommonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        PsLoginCommonAccountWatcher.update(activity);
    }
}
