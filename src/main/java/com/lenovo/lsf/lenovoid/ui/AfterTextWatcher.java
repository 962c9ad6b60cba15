package com.lenovo.lsf.lenovoid.ui;

import android.text.TextWatcher;

/** A field watcher of these screens: each acts once the text has changed, not before or during. */
abstract class AfterTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
