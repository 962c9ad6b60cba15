/*
 * Posts the new account name given to execute to "code" "for" "new". Only when the server accepts
 * does it start the screen's countdown and listen for the SMS carrying the code. A refusal shows
 * the error and leaves the countdown untouched.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import org.json.JSONObject;

/** Has a code sent again to the new account name (execute's argument). */
public class SendVerifyCodeTask extends AsyncTask<String, Void, JSONObject> {
    private final UpdateAccountNameActivityStepThird activity;

    public SendVerifyCodeTask(UpdateAccountNameActivityStepThird activity, Void unused) {
        this.activity = activity;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        return NetworkUtil.post(activity, "code", "account", params[0], "for", "new");
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        // Cleared first, so another send can be started whatever the outcome.
        UpdateAccountNameActivityStepThird.setSendCodeTask(activity, null);
        if (!NetworkUtil.isOk(answer)) {
            ResourceHelper.showServerError(activity, answer);
            return;
        }
        UpdateAccountNameActivityStepThird.getCountdownTimer(activity).start();
        UpdateAccountNameActivityStepThird.listenForSmsCode(activity);
    }
}
