/*
 * Shows progress, then posts the platform name, access token, app key and request id to
 * "third/login". Afterwards it dismisses the dialog and clears the screen's handle in every case.
 * A refusal shows the server error and ends through setresult(false) with the error code. Success
 * stores the sign-in with a type taken from the platform name and ends through setresult(true)
 * with the token and its ttl.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.userauth.AuthInfoBuilder;
import com.lenovo.lsf.lenovoid.userauth.LoginDataHelper;
import com.lenovo.lsf.lenovoid.utility.CountryCodeUtil;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import org.json.JSONObject;

/**
 * Signs in with a third-party platform's access token, as the calling app got it. Ends the login
 * page with the account's token, or with the server's error code (USS-0195: the identity is bound
 * to no account yet; USS-C1000: no answer).
 */
public class ThirdPartyLoginTask extends AsyncTask<Void, Void, JSONObject> {
    private final PsLoginActivity activity;
    private final String appkey;
    private final String accesstoken;
    private final String thirdname;

    public ThirdPartyLoginTask(PsLoginActivity activity, String appkey, String accesstoken, String thirdname) {
        this.activity = activity;
        this.appkey = appkey;
        this.accesstoken = accesstoken;
        this.thirdname = thirdname;
    }

    @Override
    protected void onPreExecute() {
        DialogUtil.showProgress(activity, ResourceHelper.getResourceId(activity, "string", "lenovouser_login_progess"));
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        return NetworkUtil.post(activity, "third/login", "thirdname", thirdname, "accesstoken", accesstoken,
                "appkey", appkey, "rid", PsLoginActivity.getRequestId());
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        DialogUtil.dismiss();
        PsLoginActivity.setThirdLoginTask(activity, null);
        if (!NetworkUtil.isOk(answer)) {
            ResourceHelper.showServerError(activity, answer);
            // With no answer at all there is no "error" field to read, so "USS-C1000" is reported
            // instead.
            activity.setresult(false, AuthInfoBuilder.buildSTInfo(false,
                    answer == null ? "USS-C1000" : answer.optString("error"), null));
            return;
        }
        // Unlike the SMS-code and registration sign-ins, which pass 0 and false, this passes the
        // platform's type and true.
        LoginDataHelper.saveSignIn(activity, PsLoginActivity.getRequestId(), answer,
                CountryCodeUtil.getThirdPartyType(thirdname), true);
        activity.setresult(true, AuthInfoBuilder.buildSTInfo(true, answer.optString("st"), answer.optString("ttl")));
    }
}
