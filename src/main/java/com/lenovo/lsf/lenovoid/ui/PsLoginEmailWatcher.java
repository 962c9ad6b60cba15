package com.lenovo.lsf.lenovoid.ui;

import android.text.Editable;
import android.view.View;

import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

/** Keeps the first login page's buttons in step with its fields. */
public class PsLoginEmailWatcher extends AfterTextWatcher {
    private final PsLoginActivity activity;

    public PsLoginEmailWatcher(PsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        update(activity);
    }

    /**
     * Overseas the page takes mail and password and the arrow clears the mail; in mainland China
     * it takes the phone number only.
     */
    static void update(PsLoginActivity activity) {
        boolean hasInput = PsLoginActivity.getAccountOrPasswordEdit(activity).getText().length() > 0;
        if (NetworkUtil.isOverseas(activity)) {
            boolean hasMail = PsLoginActivity.getEmailEdit(activity).getText().toString().trim().length() > 0;
            PsLoginActivity.getRightArrow(activity).setVisibility(hasMail ? View.VISIBLE : View.INVISIBLE);
            hasInput = hasInput && hasMail;
        }
        PsLoginActivity.getSubmitButton(activity).setEnabled(hasInput);
    }
}
