/*
 * Text that is empty after trimming hides the clear button, which keeps its space, and disables
 * commit. Any other text shows the clear button and enables commit.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;
import android.view.View;

/** Next is offered once an account is typed. */
public class PreAccountBindingAccountWatcher extends AfterTextWatcher {
    private final PreAccountBindingActivity activity;

    public PreAccountBindingAccountWatcher(PreAccountBindingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean empty = s.toString().trim().isEmpty();
        PreAccountBindingActivity.getClearButton(activity).setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        PreAccountBindingActivity.getCommitButton(activity).setEnabled(!empty);
    }
}
