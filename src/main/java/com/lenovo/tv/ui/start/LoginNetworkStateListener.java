/*
 * Passes network and CMAPI connection changes on to LoginActivity. Any connection or signal closes
 * the network dialog, and losing both shows it while the activity is in front. An established
 * CMAPI connection lists devices after 2 s, and a disconnect with error 10 opens the
 * delete-terminal dialog.
 */
package com.lenovo.tv.ui.start;

import android.os.Build;
import android.os.Looper;

import com.lenovo.tv.receiver.OnNetworkStateChangedListener;
import com.lenovo.tv.utils.AppManager;
import com.lenovo.tv.utils.filelogger.LogUtils;

class LoginNetworkStateListener implements OnNetworkStateChangedListener {
    final LoginActivity loginActivity;

    public LoginNetworkStateListener(final LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onChanged(boolean connect, boolean signal) {
        if (connect || signal) {
            this.loginActivity.dismissNetWorkDialog();
        } else if (!this.loginActivity.isFinishing() && AppManager.isForeground(this.loginActivity)) {
            this.loginActivity.showNoNetworkDialog();
        }
    }

    @Override
    public void onStatusConnection(int newState, int errState) {
        // The activity's test flag turns the next status into a disconnect with error 10, once.
        if (this.loginActivity.isTest) {
            this.loginActivity.isTest = false;
            newState = OnNetworkStateChangedListener.STATUS_CODE_DISCONNECTED;
            errState = 10;
        }
        if (newState == OnNetworkStateChangedListener.STATUS_CODE_ESTABLISHED) {
            LogUtils.d(LoginActivity.TAG, "onStatusConnection: ================= onEstablished");
            // Waits 2 s, then lists devices; disconnects with other error codes are only logged.
            new LoginActivity.MyHandler(Looper.myLooper(), this.loginActivity).postDelayed(this::refreshDeviceList, 2000);
        } else if (newState == OnNetworkStateChangedListener.STATUS_CODE_DISCONNECTED) {
            LogUtils.d(LoginActivity.TAG, "onStatusConnection: error code is " + errState);
            if (errState == 10) {
                this.loginActivity.dismissLoading();
                this.loginActivity.showDeleteTerminalDialog();
            }
        }
    }

    public static void refreshDeviceListDelayed(LoginNetworkStateListener loc) {
        loc.refreshDeviceList();
    }

    /**
     * Uses the CMAPI path on API 21 and later and the LAN path below it, the same split
     * LoginActivity uses.
     */
    private void refreshDeviceList() {
        this.loginActivity.getDeviceList(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);
    }
}
