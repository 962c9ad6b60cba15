package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import org.json.JSONObject;

/**
 * Has a code sent to the new account name (the server refuses a name that is taken), then opens
 * the step that asks for it.
 */
public class CaptchaTask extends AsyncTask<Void, Void, JSONObject> {
    private final UpdateAccountNameActivityStepSecond activity;

    public CaptchaTask(UpdateAccountNameActivityStepSecond activity, Void unused) {
        this.activity = activity;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        return NetworkUtil.post(activity, "code", "account", UpdateAccountNameActivityStepSecond.getNewAccountName(activity),
                "for", "new");
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        UpdateAccountNameActivityStepSecond.setCaptchaTask(activity, null);
        UpdateAccountNameActivityStepSecond.getProgressDialog(activity).dismiss();
        if (NetworkUtil.isOk(answer)) {
            UpdateAccountNameActivityStepSecond.startStepThird(activity);
        } else {
            ResourceHelper.showServerError(activity, answer);
        }
    }
}
