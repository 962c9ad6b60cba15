/*
 * Receives the outcome of one device login started by DeviceListActivity.doLogin and drives the
 * activity from it. Start shows a connecting indicator, and success stores the returned session
 * with the picked device on the activity and switches to the main screen. Failure either schedules
 * another doLogin for the same device or reports the error through a dialog, a toast or a
 * dormant-state query. The decision rests on the activity's shared retryTime and isLoginning
 * fields, and since doLogin builds a new listener on every call, each retry gets its own instance
 * for the same device.
 */
package com.lenovo.tv.ui.mine;

import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Looper;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.db.bean.DeviceInfo;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.OneDeviceAccessApi;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.filelogger.LogUtils;
import com.lenovo.tv.v3.ui.NewMainActivity;
import com.lenovo.tv.widget.dialog.TvDialog;
import com.lenovo.tv.widget.dialog.baseDialog.DialogAction;
import com.lenovo.tv.widget.dialog.baseDialog.DialogGravity;

/**
 * Both fields are fixed for the listener's life: the screen to update and the device this login
 * attempt targets.
 */
class DeviceAccessListener implements OneDeviceAccessApi.OnAccessListener {
    final DeviceListActivity activity;
    final DeviceInfo itemDevice;

    public DeviceAccessListener(DeviceListActivity activity, DeviceInfo deviceInfo) {
        this.activity = activity;
        this.itemDevice = deviceInfo;
    }

    @Override
    public void onStart(String requestUrl) {
        this.activity.showLoading(R.string.device_connecting, false);
    }

    @Override
    public void onSuccess(String requestUrl, LoginSession session) {
        // Clearing isLoginning lets later device-list loads show and hide the loading indicator
        // again, since getDeviceList's callbacks leave it alone while a login runs.
        this.activity.isLoginning = false;
        this.activity.dismissLoading();
        DeviceListActivity deviceListActivity = this.activity;
        deviceListActivity.mLoginSession = session;
        // The session may be null; the device is attached only when one came back, but the screen
        // switch below happens either way.
        if (deviceListActivity.mLoginSession != null) {
            this.activity.mLoginSession.setDeviceInfo(this.itemDevice);
        }
        this.activity.jumpActivity(NewMainActivity.class);
        // Finishing removes the device list so it is not left behind the main screen.
        this.activity.finish();
    }

    @Override
    @TargetApi(17)
    public void onFailure(String requestUrl, int errorno, String errorMsg) {
        LogUtils.e(DeviceListActivity.TAG, "onFailure: errorno is " + errorno);
        // retryTime is reset for each pick. The first failure retries once after 3000 ms, and
        // every later failure, or one after the activity is destroyed, goes to error reporting.
        if (activity.isDestroyed() || activity.retryTime >= 1) {
            // The indicator and login flag are reset before any message, so a later list refresh
            // can manage loading again.
            activity.dismissLoading();
            activity.isLoginning = false;
            if (errorno == HttpErrorNo.ERR_CONNECT_REFUSED || errorno == HttpErrorNo.ERR_UNABLE_HOST) {
                // Checked again because the outer test also lets a destroyed activity through, and
                // a dialog needs a live activity window.
                if (activity.isDestroyed()) {
                    return;
                }
                new TvDialog.Builder(activity)
                        .title(R.string.tips)
                        .content(R.string.request_connection_refused)
                        .neutral(R.string.confirm)
                        .onNeutral(DeviceAccessListener::dismissNoticeDialog)
                        .show();
            } else {
                // A 401 while the activity lives schedules one more doLogin 1500 ms later. It also falls through to the
                // messages below, so both happen.
                if ("Http error: 401".equals(errorMsg) && activity.retryTime < 2 && !activity.isDestroyed()) {
                    // The outer branch needs retryTime >= 1 and this test needs < 2, so only 1
                    // qualifies. Example: a pick sets 0, the first failure retries after 3000 ms
                    // making 1, a 401 then retries after 1500 ms making 2, and any failure after
                    // that is only reported.
                    Handler handler = new Handler(Looper.myLooper());
                    handler.postDelayed(() -> retryLoginSafely(itemDevice), 1500);
                }
                if (errorno == HttpErrorNo.ERR_ONE_NO_LOGIN) {
                    // Two known version-error texts from resources are matched case-insensitively
                    // and get a left-aligned dialog with the raw message; any other not-logged-in
                    // error becomes a toast.
                    if (errorMsg.equalsIgnoreCase(activity.getResources().getString(R.string.device_version_error_one))
                            || errorMsg.equalsIgnoreCase(activity.getResources().getString(R.string.device_version_error_two))) {
                        new TvDialog.Builder(activity)
                                .title(R.string.device_version_error)
                                .content(errorMsg)
                                .contentGravity(DialogGravity.LEFT)
                                .neutral(R.string.confirm)
                                .onNeutral(DeviceAccessListener::dismissErrorDialog)
                                .show();
                    } else {
                        String errorMsgTest = HttpErrorNo.getDeviceMsg(errorno, errorMsg);
                        ToastHelper.showToast(errorMsgTest);
                    }
                } else {
                    // Other errors are not shown directly; the device's dormant state is queried
                    // first and decides which text the user sees.
                    String errorMsgTest = HttpErrorNo.getDeviceMsg(errorno, errorMsg);
                    activity.getDistDormantStatus(itemDevice, errorMsgTest);
                }
            }
        } else {
            // new Handler() binds to the current thread's looper; retryLogin raises retryTime to
            // 1, so the next failure takes the reporting branch.
            new Handler().postDelayed(() -> retryLogin(itemDevice), 3000);
        }
    }

    static void dismissErrorDialog(TvDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    static void dismissNoticeDialog(TvDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    public static void retryLoginSafely(DeviceAccessListener instance, DeviceInfo deviceInfo) {
        instance.retryLoginSafely(deviceInfo);
    }

    private void retryLoginSafely(DeviceInfo deviceInfo) {
        // Raised before doLogin so the failure callback of this retry already sees the new count.
        activity.retryTime++;
        try {
            // Exceptions from doLogin are caught here, so a failing retry does not escape the
            // posted runnable.
            activity.doLogin(deviceInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void retryLogin(DeviceAccessListener instance, DeviceInfo deviceInfo) {
        instance.retryLogin(deviceInfo);
    }

    private void retryLogin(DeviceInfo deviceInfo) {
        // Same order as retryLoginSafely: the count rises before the new attempt starts.
        activity.retryTime++;
        LogUtils.e(DeviceListActivity.TAG, "==== try again !!!");
        activity.doLogin(deviceInfo);
    }
}
