/*
 * Click handler on the third account-name step that asks for the code by voice call through
 * startVoiceCodeTask, unless isClickTooFrequent reports the tap came too soon.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.View;

/** Asks for the code again by voice call. */
public class VoiceCodeClickListener implements View.OnClickListener {
    private final UpdateAccountNameActivityStepThird activity;

    public VoiceCodeClickListener(UpdateAccountNameActivityStepThird activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        if (!UpdateAccountNameActivityStepThird.isClickTooFrequent(activity)) {
            UpdateAccountNameActivityStepThird.startVoiceCodeTask(activity);
        }
    }
}
