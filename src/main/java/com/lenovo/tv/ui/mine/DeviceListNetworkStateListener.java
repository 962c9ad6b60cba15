/*
 * Reacts to network and CMAPI connection changes for DeviceListActivity. Losing the network shows
 * a no-network dialog, but only while the activity is in the foreground and not finishing; any
 * other change dismisses it. A CMAPI disconnect logs out on error 13 and otherwise logs into CMAPI
 * again, 2000 ms later when the token needs refreshing. An established connection reloads the
 * device list after 2000 ms.
 */
package com.lenovo.tv.ui.mine;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lenovo.tv.R;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.receiver.OnNetworkStateChangedListener;
import com.lenovo.tv.utils.AppManager;
import com.lenovo.tv.utils.ToastHelper;

import net.valnerel.cmapi.CMAPI;

class DeviceListNetworkStateListener implements OnNetworkStateChangedListener {
    final DeviceListActivity activity;

    public DeviceListNetworkStateListener(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(boolean isAvailable, boolean isWifi) {
        String str;
        // Only both flags false counts as no network; a change with isWifi true dismisses the
        // dialog even when isAvailable is false.
        if (!isAvailable && !isWifi) {
            if (activity.isFinishing() || !AppManager.isForeground(activity)) {
                return;
            }
            str = "onChanged: 网络变化，导致网络不可用弹框！";
            Log.d(DeviceListActivity.TAG, str);
            this.activity.showNoNetworkDialog();
            return;
        }
        activity.dismissNetWorkDialog();
    }

    @Override
    public void onStatusConnection(int status, int error_code) {
        Handler handler;
        Runnable runnable;

        if (status == OnNetworkStateChangedListener.STATUS_CODE_DISCONNECTED) {
            if (error_code == 13) {
                ToastHelper.showToast(activity.getString(R.string.txt_device_offline));
                activity.doLoginOut();
                return; // error code 13, device is offline
            }
            // Logins here reuse the activity's resultListener, so their results reach onResultCode
            // like the activity's own logins.
            if (!activity.isNeedRefreshToken()) {
                activity.mnetUser = LoginManage.getInstance().getOneServerUserInfo().getMnetUsername();
                activity.mnetMm = LoginManage.getInstance().getOneServerUserInfo().getMnetmm();
                CMAPI.getInstance().login(activity.mnetUser, activity.mnetMm, activity.resultListener);
            } else {
                handler = new Handler(Looper.myLooper());
                runnable = this::reLoginMnet;
                // The delayed login reads the credentials when it runs, not when it is scheduled.
                handler.postDelayed(runnable, 2000L);
            }
        } else if (status == OnNetworkStateChangedListener.STATUS_CODE_ESTABLISHED) {
            handler = new Handler(Looper.myLooper());
            runnable = this::refreshDeviceList;
            handler.postDelayed(runnable, 2000L);
        }

    }

    public static void reLoginMnet(DeviceListNetworkStateListener instance) {
        instance.reLoginMnet();
    }

    private void reLoginMnet() {
        activity.mnetUser = LoginManage.getInstance().getOneServerUserInfo().getMnetUsername();
        activity.mnetMm = LoginManage.getInstance().getOneServerUserInfo().getMnetmm();
        CMAPI.getInstance().login(activity.mnetUser, activity.mnetMm, activity.resultListener);
    }


    public static void checkConnection(DeviceListNetworkStateListener instance) {
        instance.refreshDeviceList();
    }

    private void refreshDeviceList() {
        activity.getDeviceList(false);
    }
}
