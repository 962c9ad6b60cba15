package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import org.json.JSONObject;

/**
 * Sends the account to the server call named by the first argument, for the purpose named by
 * the second (a code for an existing account), then asks for the code.
 */
public class SubmitAccountTask extends AsyncTask<String, Void, JSONObject> {
    private final IncludeAreaCodeActivity activity;

    public SubmitAccountTask(IncludeAreaCodeActivity activity, Void unused) {
        this.activity = activity;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        return NetworkUtil.post(activity, params[0], "account", IncludeAreaCodeActivity.getAccount(activity), "for", params[1]);
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        IncludeAreaCodeActivity.setSubmitAccountTask(activity, null);
        if (NetworkUtil.isOk(answer)) {
            IncludeAreaCodeActivity.startFindPasswordConfirm(activity, IncludeAreaCodeActivity.getAccount(activity));
        } else {
            ResourceHelper.showServerError(activity, answer);
        }
    }
}
