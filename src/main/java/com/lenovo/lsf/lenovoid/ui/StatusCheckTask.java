package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.view.View;

import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import org.json.JSONObject;

/** Shows the real-name state and offers activation only to an account not yet activated. */
public class StatusCheckTask extends AsyncTask<Void, Void, JSONObject> {
    private final AccountInfoActivity activity;
    private final String st;

    public StatusCheckTask(AccountInfoActivity activity, Void unused) {
        this.activity = activity;
        this.st = NormalSingleUserAuth.getSt(activity);
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        return NetworkUtil.post(activity, "info", "st", st);
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        AccountInfoActivity.setStatusCheckTask(activity, null);
        if (!NetworkUtil.isOk(answer) || !activity.isActivityValid()) {
            return;
        }
        String realname = answer.optString("realname");
        activity.isRealNameAuthed = !realname.isEmpty();
        AccountInfoActivity.getRealNameState(activity).setText(realname);
        AccountInfoActivity.getChangeGoImageView(activity).setVisibility(realname.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        AccountInfoActivity.getActivationTextView(activity).setVisibility(answer.optBoolean("activated") ? View.GONE : View.VISIBLE);
    }
}
