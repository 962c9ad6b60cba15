package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import org.json.JSONObject;

/** Fills the safe phone and mail rows: the account itself in its own row, the bound deputy (or "unbound") in the other. */
public class DeputyInfoTask extends AsyncTask<Void, Void, JSONObject> {
    private final AccountInfoActivity activity;
    private final String st;

    public DeputyInfoTask(AccountInfoActivity activity, Void unused) {
        this.activity = activity;
        this.st = NormalSingleUserAuth.getSt(activity);
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        return NetworkUtil.post(activity, "info", "st", st);
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        AccountInfoActivity.setDeputyInfoTask(activity, null);
        if (!NetworkUtil.isOk(answer) || !activity.isActivityValid()) {
            return;
        }
        String name = answer.optString("name");
        String deputy = answer.optString("deputy");
        String other = deputy.isEmpty() ? activity.getString(ResourceHelper.getIdentifier(activity, "string", "info_unbind"))
                : AccountInfoActivity.maskAccountName(activity, deputy);
        boolean mail = name.contains("@");
        AccountInfoActivity.getSafeMailState(activity).setText(mail ? name : other);
        AccountInfoActivity.getSafePhoneState(activity).setText(mail ? other : AccountInfoActivity.maskAccountName(activity, name));
    }
}
