package com.lenovo.lsf.lenovoid.ui;

import android.view.View;
import android.widget.RelativeLayout;

/** Marks the row of the focused field as selected, so it is drawn highlighted. */
public class FocusLayoutListener implements View.OnFocusChangeListener {
    private final RelativeLayout layout;

    public FocusLayoutListener(PsLoginCommonActivity activity, RelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        layout.setSelected(hasFocus);
    }
}
