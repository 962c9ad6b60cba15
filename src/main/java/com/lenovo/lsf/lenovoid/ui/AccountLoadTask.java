package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.common.UserAccountInfo;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import org.json.JSONObject;

/** Loads the account as the server has it: its name and the deputy account bound to it. */
public class AccountLoadTask extends AsyncTask<Void, Void, JSONObject> {
    private final AccountInfoActivity activity;
    private final String st;

    public AccountLoadTask(AccountInfoActivity activity, Void unused) {
        this.activity = activity;
        this.st = NormalSingleUserAuth.getSt(activity);
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        return NetworkUtil.post(activity, "info", "st", st);
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        AccountInfoActivity.setAccountLoadTask(activity, null);
        if (!NetworkUtil.isOk(answer) || !activity.isActivityValid()) {
            return;
        }
        String deputy = answer.optString("deputy");
        AccountInfoActivity.setCurAccountName(activity, answer.optString("name"));
        AccountInfoActivity.setUserAccountInfo(activity, new UserAccountInfo(answer.optString("name"),
                deputy.isEmpty() ? null : new UserAccountInfo(deputy, null)));
    }
}
