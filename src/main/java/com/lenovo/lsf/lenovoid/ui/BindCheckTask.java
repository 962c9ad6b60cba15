package com.lenovo.lsf.lenovoid.ui;

import android.view.View;


import org.json.JSONObject;

/** Reads whether a deputy is bound and a safe question set, and rates the account's safety. */
public class BindCheckTask extends AccountInfoTask {

    public BindCheckTask(AccountInfoActivity activity, Void unused) {
        super(activity);
    }

    @Override
    void finished() {
        AccountInfoActivity.setBindCheckTask(activity, null);
    }

    @Override
    void show(JSONObject answer) {
        boolean question = answer.optBoolean("question");
        AccountInfoActivity.setSafeBound(activity, !answer.optString("deputy").isEmpty());
        activity.hasSafeQuestion = question;
        AccountInfoActivity.getGuardHighlight(activity).setVisibility(question ? View.GONE : View.VISIBLE);
        AccountInfoActivity.updateSafeRate(activity);
    }
}
