/*
 * Asks the server to send a fresh code to the account held by IdAuthActivtySecond. Only after the
 * server accepts does it restart the screen's countdown and start listening for the SMS. A refusal
 * just shows the server's error.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import org.json.JSONObject;

/** Has the code sent again, restarts the countdown and listens for the SMS. */
public class ReGCodeTask extends AsyncTask<String, Void, JSONObject> {
    private final IdAuthActivtySecond activity;

    public ReGCodeTask(IdAuthActivtySecond activity, Void unused) {
        this.activity = activity;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        return NetworkUtil.post(activity, "code", "account", IdAuthActivtySecond.getAccount(activity));
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        // The activity's handle on this task is cleared first, on success and failure alike, so
        // another resend can be started.
        IdAuthActivtySecond.setResendTask(activity, null);
        if (!NetworkUtil.isOk(answer)) {
            ResourceHelper.showServerError(activity, answer);
            return;
        }
        IdAuthActivtySecond.getCountdown(activity).start();
        IdAuthActivtySecond.startAuthHelper(activity);
    }
}
