/*
 * Sends the third-party token, the app key, the typed account, the password and the screen's
 * request id to "third/bind". bind and finishBound are static so BindingWaitThread can take the
 * same path with an account from password recovery. On success the sign-in is saved under the
 * platform's type. The screen then returns RESULT_OK with "st" and "ttl" and closes.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.userauth.LoginDataHelper;
import com.lenovo.lsf.lenovoid.utility.CountryCodeUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import org.json.JSONObject;

/**
 * Binds the third-party identity the screen was opened for to the account typed (execute's
 * argument) and its password, which signs it in: the screen ends with "st" and "ttl".
 */
public class BindAccountTask extends AsyncTask<String, Void, JSONObject> {
    private final AccountBindingActivity activity;

    public BindAccountTask(AccountBindingActivity activity) {
        this.activity = activity;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // Only the first string passed to execute is used as the account; the password comes from
        // the screen.
        return bind(activity, params[0], AccountBindingActivity.getPassword(activity));
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        // The slot is cleared before the outcome is handled, so a refusal lets the user try again.
        AccountBindingActivity.setBindTask(activity, null);
        if (NetworkUtil.isOk(answer)) {
            finishBound(activity, answer);
        } else {
            // The refusal is mapped to a message by getServerErrorId, so a null answer shows the
            // network error.
            AccountBindingActivity.showToast(activity, ResourceHelper.getServerErrorId(activity, answer));
        }
    }

    /** The platform is "thirdPartyName" when given, else "name". Runs in the background. */
    static JSONObject bind(AccountBindingActivity activity, String account, String password) {
        // This is a blocking network call, so callers must run it off the UI thread.
        return NetworkUtil.post(activity, "third/bind", "thirdname", thirdName(activity),
                "accesstoken", AccountBindingActivity.getAccessToken(activity), "appkey", AccountBindingActivity.getAppKey(activity),
                "account", account, "password", password, "rid", AccountBindingActivity.getRid(activity));
    }

    static void finishBound(AccountBindingActivity activity, JSONObject answer) {
        // The platform name picks the third-party type, and true marks this as a third-party
        // sign-in; AccountLoginTask passes 0 and false.
        LoginDataHelper.saveSignIn(activity, AccountBindingActivity.getRid(activity), answer,
                CountryCodeUtil.getThirdPartyType(thirdName(activity)), true);
        // The caller reads the token from these two extras.
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("st", answer.optString("st"))
                .putExtra("ttl", answer.optString("ttl")));
        activity.finish();
    }

    private static String thirdName(AccountBindingActivity activity) {
        String name = AccountBindingActivity.getThirdPartyName(activity);
        // When "thirdPartyName" is null, the screen's user name stands in as the platform name for
        // both the request and the saved type.
        return name != null ? name : AccountBindingActivity.getUserName(activity);
    }
}
