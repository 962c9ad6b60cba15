package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/** Next is offered once an account is typed. */
public class AccountTextWatcher3 implements TextWatcher {
    private final PreAccountBindingActivity activity;

    public AccountTextWatcher3(PreAccountBindingActivity activity) {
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
        boolean empty = s.toString().trim().isEmpty();
        PreAccountBindingActivity.getClearButton(activity).setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        PreAccountBindingActivity.getCommitButton(activity).setEnabled(!empty);
    }
}
