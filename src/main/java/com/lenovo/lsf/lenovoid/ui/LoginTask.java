package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.userauth.AuthInfoBuilder;
import com.lenovo.lsf.lenovoid.userauth.LoginDataHelper;
import com.lenovo.lsf.lenovoid.utility.CountryCodeUtil;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.LanguageUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import org.json.JSONObject;

/**
 * Signs in with the phone number or mail and the password of the login screen. The token goes
 * back to the screen that opened it; a refusal is shown and the screen stays for another try.
 */
public class LoginTask extends AsyncTask<String, Void, JSONObject> {
    private final PsLoginCommonActivity activity;
    private final String account;
    private final String password;

    public LoginTask(PsLoginCommonActivity activity, Void unused) {
        this.activity = activity;
        // In phone mode the field shows the area code in front of the number.
        this.account = CountryCodeUtil.removeCountryCode(
                PsLoginCommonActivity.getAccountInput(activity).getText().toString().trim());
        this.password = PsLoginCommonActivity.getPasswordInput(activity).getText().toString();
    }

    @Override
    protected void onPreExecute() {
        DialogUtil.showProgress(activity, ResourceHelper.getResourceId(activity, "string", "lenovouser_login_progess"));
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        return NetworkUtil.post(activity, "login", "account", account, "password", password,
                "rid", PsLoginCommonActivity.getRid(activity), "source", LanguageUtil.getSource());
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        DialogUtil.dismiss();
        PsLoginCommonActivity.setLoginTask(activity, null);
        if (!NetworkUtil.isOk(answer)) {
            ResourceHelper.showServerError(activity, answer);
            return;
        }
        LoginDataHelper.saveSignIn(activity, PsLoginCommonActivity.getRid(activity), answer, 0, false);
        PsLoginCommonActivity.finishWithAuthResult(activity, true,
                AuthInfoBuilder.createStInfo(true, answer.optString("st"), answer.optString("ttl")));
    }
}
