package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

/** Registering is offered once a password is typed. */
public class PasswordTextWatcher3 implements TextWatcher {
    private final RegistByPhoneActivityThirdStep activity;

    public PasswordTextWatcher3(RegistByPhoneActivityThirdStep activity) {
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
        Button button = RegistByPhoneActivityThirdStep.getLoginButton(activity);
        button.setEnabled(s.length() > 0);
        button.setSelected(s.length() > 0);
    }
}
