/*
 * Click handler for the second id-auth step: a tap starts the resend there unless checkRapidClick
 * reports it came too soon.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.View;

/** Asks for the code again. */
public class VoiceCodeSpanListener implements View.OnClickListener {
    private final IdAuthActivtySecond activity;

    public VoiceCodeSpanListener(IdAuthActivtySecond activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        if (!IdAuthActivtySecond.checkRapidClick(activity)) {
            IdAuthActivtySecond.startResend(activity);
        }
    }
}
