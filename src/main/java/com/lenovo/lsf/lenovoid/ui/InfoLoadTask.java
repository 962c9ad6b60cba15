package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PreferenceStore;

import org.json.JSONObject;

/** Shows the account's nickname and keeps it for the next time. */
public class InfoLoadTask extends AsyncTask<Void, Void, JSONObject> {
    private final AccountInfoActivity activity;
    private final String st;

    public InfoLoadTask(AccountInfoActivity activity, Void unused) {
        this.activity = activity;
        this.st = NormalSingleUserAuth.getSt(activity);
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        return NetworkUtil.post(activity, "info", "st", st);
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        AccountInfoActivity.setInfoLoadTask(activity, null);
        if (!NetworkUtil.isOk(answer) || !activity.isActivityValid()) {
            return;
        }
        String nickName = answer.optString("nickname");
        PreferenceStore store = new PreferenceStore(activity);
        store.putString(activity, "Userid", answer.optString("userid"));
        store.putString(activity, "nick_name", nickName);
        if (!nickName.isEmpty()) {
            AccountInfoActivity.getAliasView(activity).setText(nickName);
        }
    }
}
