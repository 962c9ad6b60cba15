/*
 * Posts the screen's account to account/check in the background. On the main thread it shows the
 * server error, a not-found toast, or starts the screen's submit task, which asks for a code to
 * the account.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import org.json.JSONObject;

/** Finding a password: makes sure the account typed exists, then has a code sent to it. */
public class CheckPhoneTask extends AsyncTask<Void, Void, JSONObject> {
    private final IncludeAreaCodeActivity activity;

    public CheckPhoneTask(IncludeAreaCodeActivity activity, Void unused) {
        this.activity = activity;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        return NetworkUtil.post(activity, "account/check", "account", IncludeAreaCodeActivity.getAccount(activity));
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        // This runs before the branches, so the reference is gone whichever outcome follows.
        IncludeAreaCodeActivity.setCheckPhoneTask(activity, null);
        if (!NetworkUtil.isOk(answer)) {
            ResourceHelper.showServerError(activity, answer);
        } else if (!answer.optBoolean("exists")) {
            ResourceHelper.showToast(activity, "lenovoid_account_not_found");
        } else {
            IncludeAreaCodeActivity.startSubmitAccountTask(activity, "code", "account");
        }
    }
}
