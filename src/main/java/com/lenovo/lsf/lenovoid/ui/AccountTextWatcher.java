package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/** Keeps the binding screen's buttons in step with the account field. */
public class AccountTextWatcher implements TextWatcher {
    private final AccountBindingActivity activity;

    public AccountTextWatcher(AccountBindingActivity activity) {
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
        update(activity);
    }

    /** The clear button shows while there is an account; OK needs account and password. */
    static void update(AccountBindingActivity activity) {
        String account = AccountBindingActivity.getAccountInput(activity).getText().toString();
        AccountBindingActivity.getClearAccountButton(activity).setVisibility(account.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        AccountBindingActivity.getOkButton(activity).setEnabled(!account.trim().isEmpty()
                && AccountBindingActivity.getPasswordInput(activity).getText().length() > 0);
    }
}
