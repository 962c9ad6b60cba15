package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;

/** Keeps the binding screen's OK button in step with the password field. */
public class PasswordTextWatcher extends AfterTextWatcher {
    private final AccountBindingActivity activity;

    public PasswordTextWatcher(AccountBindingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        AccountTextWatcher.update(activity);
    }
}
