package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import org.json.JSONObject;

/**
 * Binding a phone or mail to the third-party sign-in: an address that is an account already is
 * bound by signing in to it (AccountBindingActivity); a new one becomes the account's bound
 * address after a code (SetSafemailOrBindPhoneNumActivity). Either's OK ends this screen too.
 */
public class CheckAccountTask extends AsyncTask<Void, Void, JSONObject> {
    private final PreAccountBindingActivity activity;
    private final String account;

    public CheckAccountTask(PreAccountBindingActivity activity, Void unused) {
        this.activity = activity;
        this.account = PreAccountBindingActivity.getInputAccount(activity);
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        return NetworkUtil.post(activity, "account/check", "account", account);
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        PreAccountBindingActivity.setCheckAccountTask(activity, null);
        if (!NetworkUtil.isOk(answer)) {
            ResourceHelper.showServerError(activity, answer);
            return;
        }
        Intent intent;
        if (answer.optBoolean("exists")) {
            intent = new Intent(activity, AccountBindingActivity.class)
                    .putExtra("rid", PreAccountBindingActivity.getRequestId(activity))
                    .putExtra("thirdPartyName", PreAccountBindingActivity.getThirdPartyName(activity))
                    .putExtra("halfName", PreAccountBindingActivity.getHalfName(activity))
                    .putExtra("appkey", PreAccountBindingActivity.getAppKey(activity))
                    .putExtra("email", account);
        } else {
            intent = new Intent(activity, SetSafemailOrBindPhoneNumActivity.class)
                    .putExtra("current_account", PreAccountBindingActivity.getCurrentAccount(activity))
                    .putExtra("bindAccountName", account);
        }
        activity.startActivityForResult(intent, 8);
    }
}
