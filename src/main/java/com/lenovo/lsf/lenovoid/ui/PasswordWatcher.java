package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

/** Saving is offered once a new password is typed. */
public class PasswordWatcher implements TextWatcher {
    private final FindPasswordFinalActivity activity;

    public PasswordWatcher(FindPasswordFinalActivity activity) {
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
        Button button = FindPasswordFinalActivity.getBtCommit(activity);
        button.setEnabled(s.length() > 0);
        button.setSelected(s.length() > 0);
    }
}
