package com.lenovo.lsf.lenovoid.ui;

import android.view.View;

/** Marks the number row as selected while its field has the focus. */
public class PhoneFocusListener implements View.OnFocusChangeListener {
    private final IncludeAreaCodeActivity activity;

    public PhoneFocusListener(IncludeAreaCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        IncludeAreaCodeActivity.getAccountLayout(activity).setSelected(hasFocus);
    }
}
