/*
 * Opens ServiceProtocolActivity on a tap, except when PsLoginActivity.checkFastClick returns true,
 * in which case the tap is ignored.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.view.View;

/** Opens the privacy policy. */
public class PrivacyPolicyClickListener implements View.OnClickListener {
    private final PsLoginActivity activity;

    public PrivacyPolicyClickListener(PsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        if (!PsLoginActivity.checkFastClick(activity)) {
            activity.startActivity(new Intent(activity, ServiceProtocolActivity.class));
        }
    }
}
