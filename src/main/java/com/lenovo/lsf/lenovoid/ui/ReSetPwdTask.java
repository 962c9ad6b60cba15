/*
 * Resets the password in three stages. The constructor reads the typed password and stores it on
 * the screen. The background post sends the account, the received code and the password to
 * "password/reset". onPostExecute then shows the error, returns the credentials with result 3 to a
 * binding caller, or hands over to the check task that signs in.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import org.json.JSONObject;

/**
 * Sets the new password with the code the account was sent. Then, when binding, the screen ends
 * with the account and password (result 3, extras "UserName", "Password") for the binding screen
 * to use; otherwise PasswordCheckTask signs in with it.
 */
public class ReSetPwdTask extends AsyncTask<Void, Void, JSONObject> {
    private final FindPasswordFinalActivity activity;
    private final String password;

    public ReSetPwdTask(FindPasswordFinalActivity activity, Void unused) {
        this.activity = activity;
        // The password is captured on the UI thread when the task is built, because doInBackground
        // must not read the field. The value setPassword returns is the one posted and handed
        // back.
        this.password = FindPasswordFinalActivity.setPassword(activity,
                FindPasswordFinalActivity.getEtInput(activity).getText().toString());
    }

    @Override
    protected void onPreExecute() {
        FindPasswordFinalActivity.getProgressDialog(activity).show();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        return NetworkUtil.post(activity, "password/reset", "account", FindPasswordFinalActivity.getCurrentAccount(activity),
                "code", FindPasswordFinalActivity.getCaptcha(activity), "password", password);
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        // Cleared before any branch, so a new reset can be started whatever the outcome.
        FindPasswordFinalActivity.setFindTask(activity, null);
        if (!NetworkUtil.isOk(answer)) {
            FindPasswordFinalActivity.getProgressDialog(activity).dismiss();
            FindPasswordFinalActivity.showMessage(activity, ResourceHelper.getServerErrorId(activity, answer));
        } else if (FindPasswordFinalActivity.isBinding(activity)) {
            FindPasswordFinalActivity.getProgressDialog(activity).dismiss();
            activity.setResult(3, new Intent().putExtra("UserName", FindPasswordFinalActivity.getCurrentAccount(activity))
                    .putExtra("Password", password));
            activity.finish();
        } else {
            // The progress dialog is left showing on this path; the check task continues from here
            // with the stored password.
            FindPasswordFinalActivity.startCheckTask(activity);
        }
    }
}
