/*
 * Trims the number after every edit, so whitespace alone counts as empty. Empty text hides the
 * clear button, which keeps its space, and disables the common button.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;
import android.view.View;

/** The clear button and the button below follow the number field. */
public class PhoneTextWatcher extends AfterTextWatcher {
    private final IncludeAreaCodeActivity activity;

    public PhoneTextWatcher(IncludeAreaCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean empty = s.toString().trim().isEmpty();
        IncludeAreaCodeActivity.getClearButton(activity).setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        IncludeAreaCodeActivity.getCommonButton(activity).setEnabled(!empty);
    }
}
