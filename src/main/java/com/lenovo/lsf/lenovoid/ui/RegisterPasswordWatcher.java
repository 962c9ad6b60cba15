/*
 * Watches the registration password field. The third step's button is enabled and marked selected
 * while the field holds at least one character, and both are undone when it is emptied.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;
import android.widget.Button;

/** Registering is offered once a password is typed. */
public class RegisterPasswordWatcher extends AfterTextWatcher {
    private final RegistByPhoneActivityThirdStep activity;

    public RegisterPasswordWatcher(RegistByPhoneActivityThirdStep activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        Button button = RegistByPhoneActivityThirdStep.getLoginButton(activity);
        button.setEnabled(s.length() > 0);
        button.setSelected(s.length() > 0);
    }
}
