package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;
import android.text.TextWatcher;

/** Keeps the login screen's button in step with the password field. */
public class PasswordTextWatcher2 implements TextWatcher {
    private final PsLoginCommonActivity activity;

    public PasswordTextWatcher2(PsLoginCommonActivity activity) {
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
        AccountTextWatcher2.update(activity);
    }
}
