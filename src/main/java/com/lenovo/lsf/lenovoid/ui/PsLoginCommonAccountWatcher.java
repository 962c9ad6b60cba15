package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;
import android.view.View;
import android.widget.AutoCompleteTextView;

/** Keeps the login screen's buttons in step with the account field. */
public class PsLoginCommonAccountWatcher extends AfterTextWatcher {
    private final PsLoginCommonActivity activity;

    public PsLoginCommonAccountWatcher(PsLoginCommonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        update(activity);
    }

    /** The clear button shows while an editable account is there; login needs both fields. */
    static void update(PsLoginCommonActivity activity) {
        AutoCompleteTextView account = PsLoginCommonActivity.getAccountInput(activity);
        boolean hasAccount = account.getText().toString().trim().length() > 0;
        if (account.isEnabled()) {
            PsLoginCommonActivity.getClearAccountButton(activity).setVisibility(hasAccount ? View.VISIBLE : View.INVISIBLE);
        }
        PsLoginCommonActivity.getLoginButton(activity).setEnabled(hasAccount
                && PsLoginCommonActivity.getPasswordInput(activity).getText().length() > 0);
    }
}
