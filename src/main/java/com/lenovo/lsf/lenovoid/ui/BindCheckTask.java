package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.view.View;

import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import org.json.JSONObject;

/** Reads whether a deputy is bound and a safe question set, and rates the account's safety. */
public class BindCheckTask extends AsyncTask<Void, Void, JSONObject> {
    private final AccountInfoActivity activity;
    private final String st;

    public BindCheckTask(AccountInfoActivity activity, Void unused) {
        this.activity = activity;
        this.st = NormalSingleUserAuth.getSt(activity);
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        return NetworkUtil.post(activity, "info", "st", st);
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        AccountInfoActivity.setBindCheckTask(activity, null);
        if (!NetworkUtil.isOk(answer) || !activity.isActivityValid()) {
            return;
        }
        boolean question = answer.optBoolean("question");
        AccountInfoActivity.setSafeBound(activity, !answer.optString("deputy").isEmpty());
        activity.hasSafeQuestion = question;
        AccountInfoActivity.getGuardHighlight(activity).setVisibility(question ? View.GONE : View.VISIBLE);
        AccountInfoActivity.updateSafeRate(activity);
    }
}
