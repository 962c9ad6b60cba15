package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;
import android.text.TextWatcher;

/** Keeps the first login page's button in step with its second field. */
public class PasswordTextWatcher4 implements TextWatcher {
    private final PsLoginActivity activity;

    public PasswordTextWatcher4(PsLoginActivity activity) {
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
        AccountTextWatcher4.update(activity);
    }
}
