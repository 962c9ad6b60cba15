package com.lenovo.lsf.lenovoid.ui;

import android.widget.Toast;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import org.json.JSONObject;

/**
 * Binds with the account and password a password recovery gave back, while the progress dialog
 * shows; a refusal is shown in the toast handed in. An interrupted thread reports nothing.
 */
public class BindingWaitThread extends Thread {
    private final AccountBindingActivity activity;
    private final Toast toast;

    public BindingWaitThread(AccountBindingActivity activity, Toast toast) {
        this.activity = activity;
        this.toast = toast;
    }

    @Override
    public void run() {
        final JSONObject answer = BindAccountTask.bind(activity, AccountBindingActivity.getEmail(activity),
                AccountBindingActivity.getPassword(activity));
        if (isInterrupted()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismiss();
                if (NetworkUtil.isOk(answer)) {
                    BindAccountTask.finishBound(activity, answer);
                } else {
                    toast.setText(ResourceHelper.getServerErrorId(activity, answer));
                    toast.show();
                }
            }
        });
    }
}
