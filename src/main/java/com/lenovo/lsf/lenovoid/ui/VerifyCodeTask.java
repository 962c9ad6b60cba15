package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import org.json.JSONObject;

/**
 * Checks the code typed for the account (arguments: account, code). A right code gives a token
 * that opens the safe question; a wrong one is shown and the field emptied.
 */
public class VerifyCodeTask extends AsyncTask<String, Void, JSONObject> {
    private final IdAuthActivtySecond activity;

    public VerifyCodeTask(IdAuthActivtySecond activity, Void unused) {
        this.activity = activity;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        return NetworkUtil.post(activity, "code/check", "account", params[0], "code", params[1]);
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        IdAuthActivtySecond.setVerifyTask(activity, null);
        if (!NetworkUtil.isOk(answer)) {
            ResourceHelper.showServerError(activity, answer);
            IdAuthActivtySecond.getEtCode(activity).setText("");
            return;
        }
        String token = IdAuthActivtySecond.setToken(activity, answer.optString("token"));
        IdAuthActivtySecond.openSafeQuestion(activity, token);
    }
}
