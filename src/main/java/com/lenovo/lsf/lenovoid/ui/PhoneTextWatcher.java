package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/** The clear button and the button below follow the number field. */
public class PhoneTextWatcher implements TextWatcher {
    private final IncludeAreaCodeActivity activity;

    public PhoneTextWatcher(IncludeAreaCodeActivity activity) {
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
        IncludeAreaCodeActivity.getClearButton(activity).setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        IncludeAreaCodeActivity.getCommonButton(activity).setEnabled(!empty);
    }
}
