/*
 * Receives the VPN permission result that LoginRunnable asked for, and either continues that login
 * or reports a login error.
 */
package net.valnerel.cmapi.core;

import android.content.Intent;

import net.valnerel.cmapi.permission.PermissionResultCallback;

class VpnCheckCallback implements PermissionResultCallback {
    final LoginRunnable loginRunnable;

    public VpnCheckCallback(LoginRunnable loginRunnable) {

        this.loginRunnable = loginRunnable;
    }

    @Override
    public boolean onPermissionResult(int requestCode, int resultCode, Intent data) {
        // 11011: request code used by LoginRunnable for the VPN permission
        if (requestCode != 11011) {
            loginRunnable.cmapi.logD("sdvn-login -->vpnCheck -problems -error " + data);
            return false;
        }
        loginRunnable.cmapi.logD("sdvn-login -->vpnCheck result" + resultCode);
        // -1 is Android's Activity.RESULT_OK, meaning the permission was granted, so the waiting
        // login request is sent.
        if (-1 == resultCode) {
            loginRunnable.sendLoginRequest();
        } else {
            // A refusal reports 2018, except that a result code of 2023 is passed through
            // unchanged.
            int exitCode = 2018;
            if (resultCode == 2023) {
                exitCode=2023;
            }
            CmapiImpl.notifyLoginErrorOf(loginRunnable.cmapi, exitCode);
        }
        return true;
    }
}
