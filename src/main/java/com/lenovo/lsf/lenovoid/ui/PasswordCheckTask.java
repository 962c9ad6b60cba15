/*
 * Posts a login with the screen's account, password, request id and package name. On the main
 * thread it shows the server's error message, or stores the sign-in and finishes with the new
 * token data.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.userauth.LoginDataHelper;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import org.json.JSONObject;

/**
 * Signs in with the password just set. The screen ends with result 3 and the extras "st", "ttl"
 * and "name", which the find-password screens hand back to the login screen.
 */
public class PasswordCheckTask extends AsyncTask<Void, Void, JSONObject> {
    private final FindPasswordFinalActivity activity;

    public PasswordCheckTask(FindPasswordFinalActivity activity, Void unused) {
        this.activity = activity;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        return NetworkUtil.post(activity, "login", "account", FindPasswordFinalActivity.getCurrentAccount(activity),
                "password", FindPasswordFinalActivity.getPassword(activity), "rid", FindPasswordFinalActivity.getRid(activity),
                "app", FindPasswordFinalActivity.getAppPackageName(activity));
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        // Both steps run before the check, so the task slot is freed and the dialog closed on
        // failure as well as success.
        FindPasswordFinalActivity.setCheckTask(activity, null);
        FindPasswordFinalActivity.getProgressDialog(activity).dismiss();
        if (!NetworkUtil.isOk(answer)) {
            FindPasswordFinalActivity.showMessage(activity, ResourceHelper.getServerErrorId(activity, answer));
            return;
        }
        LoginDataHelper.saveSignIn(activity, FindPasswordFinalActivity.getRid(activity), answer, 0, false);
        // FindPasswordConfirmActivity passes this result up unchanged, because it forwards every
        // result except cancel.
        activity.setResult(3, new Intent().putExtra("st", answer.optString("st")).putExtra("ttl", answer.optString("ttl"))
                .putExtra("name", answer.optString("name")));
        activity.finish();
    }
}
