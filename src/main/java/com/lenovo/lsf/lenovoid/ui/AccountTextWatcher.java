package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;
import android.view.View;

/** Keeps the binding screen's buttons in step with the account field. */
public class AccountTextWatcher extends AfterTextWatcher {
    private final AccountBindingActivity activity;

    public AccountTextWatcher(AccountBindingActivity activity) {
        this.activity = activity;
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
