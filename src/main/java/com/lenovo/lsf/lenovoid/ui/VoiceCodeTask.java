/*
 * Background request that posts the new account name to the server's code path with voice set to
 * 1. Back on the main thread it clears the step's task slot, then either shows the server's error
 * on refusal or hides the voice link and starts the countdown.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.view.View;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import org.json.JSONObject;

/** Has the code for the new account name read out by a voice call. */
public class VoiceCodeTask extends AsyncTask<Void, Void, JSONObject> {
    private final UpdateAccountNameActivityStepThird activity;

    public VoiceCodeTask(UpdateAccountNameActivityStepThird activity, Void unused) {
        this.activity = activity;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        return NetworkUtil.post(activity, "code", "account", UpdateAccountNameActivityStepThird.getNewAccountName(activity),
                "for", "new", "voice", "1");
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        // Cleared before the answer is checked, so failure and success both leave the slot empty.
        UpdateAccountNameActivityStepThird.setVoiceCodeTask(activity, null);
        if (!NetworkUtil.isOk(answer)) {
            ResourceHelper.showServerError(activity, answer);
            return;
        }
        UpdateAccountNameActivityStepThird.getVoiceCodeView(activity).setVisibility(View.GONE);
        UpdateAccountNameActivityStepThird.getCountdownTimer(activity).start();
    }
}
