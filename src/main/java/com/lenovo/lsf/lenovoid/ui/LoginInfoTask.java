/*
 * Posts the saved token with the request id to the st path in the background. On the main thread
 * it closes the progress dialog. It then either reports the server error with a failed result, or
 * saves the login data and returns the new token and its ttl.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.userauth.AuthInfoBuilder;
import com.lenovo.lsf.lenovoid.userauth.LoginDataHelper;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.DialogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import org.json.JSONObject;

/**
 * For an account the calling app has already signed in (its token was just saved): gets a token
 * for the request id (execute's argument) and ends the login page with it.
 */
public class LoginInfoTask extends AsyncTask<String, Void, JSONObject> {
    private final PsLoginActivity activity;
    private final String userName;
    private String rid;

    public LoginInfoTask(PsLoginActivity activity, String userName) {
        this.activity = activity;
        this.userName = userName;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // rid is kept in a field so that onPostExecute can save it with the login data.
        rid = params[0];
        return NetworkUtil.post(activity, "st", "st", NormalSingleUserAuth.getSt(activity), "rid", rid);
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        DialogUtil.dismiss();
        if (!NetworkUtil.isOk(answer)) {
            ResourceHelper.showServerError(activity, answer);
            activity.setresult(false, AuthInfoBuilder.buildSTInfo(false,
                    answer == null ? "USS-C1000" : answer.optString("error"), null));
            return;
        }
        LoginDataHelper.saveLoginData(activity, rid, answer.optString("userid"), userName, null,
                answer.optString("st"), answer.optString("ttl"));
        activity.setresult(true, AuthInfoBuilder.buildSTInfo(true, answer.optString("st"), answer.optString("ttl")));
    }
}
