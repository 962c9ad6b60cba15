/*
 * Opens ServiceProtocolActivity with "protocol" as its "protocol" extra, unless the login screen
 * reports a fast repeated click.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.view.View;

/** Opens the user agreement. */
public class UserAgreementClickListener implements View.OnClickListener {
    private final PsLoginActivity activity;

    public UserAgreementClickListener(PsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        // Rapid repeat taps are ignored, so the agreement screen does not open twice.
        if (!PsLoginActivity.checkFastClick(activity)) {
            activity.startActivity(new Intent(activity, ServiceProtocolActivity.class).putExtra("protocol", "protocol"));
        }
    }
}
