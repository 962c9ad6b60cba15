/*
 * Runs after each edit of the new account name. It keeps the clear and confirm buttons in step
 * with the field, and hands any complete name to the screen's availability check.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;
import android.view.View;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;

/** Follows the new name: once it is a whole address or number, asks whether it is free. */
public class AccountNameTextWatcher extends AfterTextWatcher {
    private final UpdateAccountNameActivityStepSecond activity;

    public AccountNameTextWatcher(UpdateAccountNameActivityStepSecond activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String name = s.toString().trim();
        // The clear button and confirm button follow only whether the trimmed text is empty, not
        // whether it is valid.
        UpdateAccountNameActivityStepSecond.getClearButton(activity).setVisibility(name.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        UpdateAccountNameActivityStepSecond.getConfirmButton(activity).setEnabled(!name.isEmpty());
        // The new name must be the same kind as the current one: a current name containing "@"
        // expects an address, anything else a phone number.
        boolean mail = UpdateAccountNameActivityStepSecond.getCurrentAccount(activity).contains("@");
        // A check starts on every edit that leaves the text valid, so typing past a valid name can
        // start several checks.
        if (mail ? ResourceHelper.isValidEmail(name) : ResourceHelper.isValidPhone(name)) {
            UpdateAccountNameActivityStepSecond.setNewAccountName(activity, name);
            UpdateAccountNameActivityStepSecond.startCheckTask(activity);
        }
    }
}
