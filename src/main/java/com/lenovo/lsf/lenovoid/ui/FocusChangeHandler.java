package com.lenovo.lsf.lenovoid.ui;

import android.view.View;
import android.widget.RelativeLayout;

/** Marks the row of the focused field as selected, so it is drawn highlighted. */
public class FocusChangeHandler implements View.OnFocusChangeListener {
    private final RelativeLayout layout;

    public FocusChangeHandler(AccountBindingActivity activity, RelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        layout.setSelected(hasFocus);
    }
}
