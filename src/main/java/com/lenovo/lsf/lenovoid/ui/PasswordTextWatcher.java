package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;
import android.text.TextWatcher;

/** Keeps the binding screen's OK button in step with the password field. */
public class PasswordTextWatcher implements TextWatcher {
    private final AccountBindingActivity activity;

    public PasswordTextWatcher(AccountBindingActivity activity) {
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
        AccountTextWatcher.update(activity);
    }
}
