/*
 * Runs the last registration step. It reads the typed password when built and posts it to
 * "register" with the account, code, request id and calling app from
 * RegistByPhoneActivityThirdStep. On success it shows the success result, stores the returned
 * sign-in under the same request id, and finishes with "ret", "st", "ttl" and "name". On failure
 * the server's error name goes to showResult with state 0 and the screen stays open.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.userauth.LoginDataHelper;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import org.json.JSONObject;

/**
 * Creates the account with the code it was sent and the password typed, which signs it in. The
 * screen ends with "ret", "st", "ttl" and "name"; a refusal is shown in a dialog.
 */
public class RegistByPhoneTask extends AsyncTask<String, Void, JSONObject> {
    private final RegistByPhoneActivityThirdStep activity;
    private final String password;

    public RegistByPhoneTask(RegistByPhoneActivityThirdStep activity, Void unused) {
        this.activity = activity;
        // Read on the UI thread at construction, so the background post never touches the view.
        this.password = RegistByPhoneActivityThirdStep.getPasswordInput(activity).getText().toString();
    }

    @Override
    protected void onPreExecute() {
        DialogUtil.showProgress(activity, ResourceHelper.getResId(activity, "string", "lenovouser_login_progess"));
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        return NetworkUtil.post(activity, "register", "account", RegistByPhoneActivityThirdStep.getAccountName(activity),
                "password", password, "code", RegistByPhoneActivityThirdStep.getCaptcha(activity),
                "rid", RegistByPhoneActivityThirdStep.getRegistrationId(activity),
                "app", RegistByPhoneActivityThirdStep.getAppPackageName(activity));
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        // Cleared before either branch, so a new attempt can be started after a refusal.
        RegistByPhoneActivityThirdStep.setRegistTask(activity, null);
        if (!NetworkUtil.isOk(answer)) {
            RegistByPhoneActivityThirdStep.showResult(activity, 0, ResourceHelper.getServerErrorName(answer));
            return;
        }
        RegistByPhoneActivityThirdStep.showResult(activity, 1, null);
        // Passes 0 and false, as the SMS-code sign-in does; the third-party sign-in passes a
        // platform type and true.
        LoginDataHelper.saveSignIn(activity, RegistByPhoneActivityThirdStep.getRegistrationId(activity), answer, 0, false);
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("ret", true).putExtra("st", answer.optString("st"))
                .putExtra("ttl", answer.optString("ttl")).putExtra("name", answer.optString("name")));
        activity.finish();
    }
}
