/*
 * Enables the commit button and marks it selected while the field holds at least one character,
 * spaces included. Both are turned off when the field is emptied.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;
import android.widget.Button;

/** Saving is offered once a new password is typed. */
public class PasswordWatcher extends AfterTextWatcher {
    private final FindPasswordFinalActivity activity;

    public PasswordWatcher(FindPasswordFinalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        Button button = FindPasswordFinalActivity.getBtCommit(activity);
        button.setEnabled(s.length() > 0);
        button.setSelected(s.length() > 0);
    }
}
