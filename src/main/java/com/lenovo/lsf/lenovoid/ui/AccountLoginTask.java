/*
 * Runs one sign-in request. The constructor reads both fields on the UI thread. onPreExecute shows
 * the progress dialog, and the request runs in the background. onPostExecute then dismisses the
 * dialog and clears the activity's task slot before checking the answer. A refused or missing
 * answer shows a message and stops there. A good one is saved and then handed to the activity.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.userauth.AuthInfoBuilder;
import com.lenovo.lsf.lenovoid.userauth.LoginDataHelper;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.LanguageUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import org.json.JSONObject;

/**
 * Signs in with the mail and password typed on the first login page. The token goes to the
 * caller; a refusal is shown and the page stays for another try.
 */
public class AccountLoginTask extends AsyncTask<Void, Void, JSONObject> {
    private final PsLoginActivity activity;
    private final String account;
    private final String password;

    public AccountLoginTask(PsLoginActivity activity, Void unused) {
        this.activity = activity;
        // Surrounding spaces are trimmed from the account but not from the password, because
        // spaces can be part of a password.
        this.account = PsLoginActivity.getEmailEdit(activity).getText().toString().trim();
        this.password = PsLoginActivity.getAccountOrPasswordEdit(activity).getText().toString();
    }

    @Override
    protected void onPreExecute() {
        DialogUtil.showProgress(activity, ResourceHelper.getResourceId(activity, "string", "lenovouser_login_progess"));
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        return NetworkUtil.post(activity, "login", "account", account, "password", password,
                "rid", PsLoginActivity.getRequestId(), "source", LanguageUtil.getSource());
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        // The dialog and the task slot are cleared on every outcome, so a failure leaves the page
        // ready for another tap.
        DialogUtil.dismiss();
        PsLoginActivity.setLoginTask(activity, null);
        if (!NetworkUtil.isOk(answer)) {
            ResourceHelper.showServerError(activity, answer);
            return;
        }
        // The same request id sent with the login is stored with the answer. The arguments 0 and
        // false differ from the third-party bind, which passes the platform type and true.
        LoginDataHelper.saveSignIn(activity, PsLoginActivity.getRequestId(), answer, 0, false);
        activity.setresult(true, AuthInfoBuilder.buildSTInfo(true, answer.optString("st"), answer.optString("ttl")));
    }
}
