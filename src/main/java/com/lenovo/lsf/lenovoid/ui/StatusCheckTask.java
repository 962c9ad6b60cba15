/*
 * Shows account info on the screen. From the answer it sets the real name, marks the account
 * real-name authed when that name is non-empty, and shows the change arrow only while it is empty.
 * On finishing it clears the screen's handle on the task.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.View;


import org.json.JSONObject;

/** Shows the real-name state and offers activation only to an account not yet activated. */
public class StatusCheckTask extends AccountInfoTask {

    public StatusCheckTask(AccountInfoActivity activity, Void unused) {
        super(activity);
    }

    @Override
    void finished() {
        AccountInfoActivity.setStatusCheckTask(activity, null);
    }

    @Override
    void show(JSONObject answer) {
        String realname = answer.optString("realname");
        activity.isRealNameAuthed = !realname.isEmpty();
        AccountInfoActivity.getRealNameState(activity).setText(realname);
        AccountInfoActivity.getChangeGoImageView(activity).setVisibility(realname.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        // A missing "activated" reads as false, so the activation entry is shown.
        AccountInfoActivity.getActivationTextView(activity).setVisibility(answer.optBoolean("activated") ? View.GONE : View.VISIBLE);
    }
}
