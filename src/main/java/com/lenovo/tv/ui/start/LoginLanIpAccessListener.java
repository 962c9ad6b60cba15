/*
 * Handles the result of the LAN-address device login started by doLoginLanIp. Success stores the
 * session with LoginActivity's lastDevice and opens the main screen; failure retries once after 3
 * s and then reports the error.
 */
package com.lenovo.tv.ui.start;

import android.os.Looper;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.OneDeviceLanIpAccessApi;
import com.lenovo.tv.utils.ToastHelper;

class LoginLanIpAccessListener implements OneDeviceLanIpAccessApi.OnAccessListener {
    final LoginActivity loginActivity;

    public LoginLanIpAccessListener(final LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onStart(String s) {

    }

    @Override
    public void onSuccess(String s, LoginSession loginSession) {
        // Same finish as doLogin's success: the session gets lastDevice attached before the main
        // screen opens.
        this.loginActivity.mLoginSession = loginSession;
        if (this.loginActivity.mLoginSession != null) {
            this.loginActivity.mLoginSession.setDeviceInfo(this.loginActivity.lastDevice);
        }

        this.loginActivity.dismissLoading();
        this.loginActivity.gotoMainActivity();
    }

    @Override
    public void onFailure(String s, int errorNo, String strMsg) {
        // One retry while retryTime is 0: doRetryLanLogin raises it to 1, so a second failure
        // reports the error.
        if (this.loginActivity.isFinishing()) {
        } else if (this.loginActivity.retryTime < 1) {
            (new LoginActivity.MyHandler(Looper.myLooper(), this.loginActivity)).postDelayed(this::doRetryLanLogin, 3000);
        } else {
            this.loginActivity.dismissLoading();
            // Refused connections and unknown hosts show the no-network dialog, and the two
            // version-mismatch messages open the version dialog. Other errors show the LAN-failure
            // dialog plus a toast.
            if (errorNo != HttpErrorNo.ERR_CONNECT_REFUSED && errorNo != HttpErrorNo.ERR_UNABLE_HOST) {
                if (strMsg.equalsIgnoreCase(this.loginActivity.getResources().getString(R.string.device_version_error_one)) || strMsg.equalsIgnoreCase(this.loginActivity.getResources().getString(R.string.device_version_error_two))) {
                    this.loginActivity.showVersionErrorDialog(strMsg);
                    return;
                } else {
                    this.loginActivity.mNotLanDialog();
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
                }
            } else {
                this.loginActivity.showNoNetworkDialog();
            }

        }
    }

    public static void retryLanLogin(LoginLanIpAccessListener loc) {
        loc.doRetryLanLogin();
    }

    /**
     * Runs after the posted delay; an exception from the retry is only logged.
     */
    private void doRetryLanLogin() {
        try {
            ++this.loginActivity.retryTime;
            this.loginActivity.doLoginLanIp();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
