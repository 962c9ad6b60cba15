package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.data.ColorData;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import org.json.JSONObject;

/**
 * Renames the signed-in account (arguments: new name, the code sent to it). On success the new
 * name is kept and the last step opens; a refusal is shown and the code field emptied.
 */
public class UpdateAccountNameTask extends AsyncTask<String, Void, JSONObject> {
    private final UpdateAccountNameActivityStepThird activity;

    public UpdateAccountNameTask(UpdateAccountNameActivityStepThird activity, Void unused) {
        this.activity = activity;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        return NetworkUtil.post(activity, "account/rename", "st", NormalSingleUserAuth.getSt(activity),
                "account", params[0], "code", params[1]);
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        UpdateAccountNameActivityStepThird.setUpdateTask(activity, null);
        if (!NetworkUtil.isOk(answer)) {
            ResourceHelper.showServerError(activity, answer);
            UpdateAccountNameActivityStepThird.getCodeInput(activity).setText("");
            return;
        }
        ColorData.getInstance().putString(activity, "UserName", answer.optString("name"));
        UpdateAccountNameActivityStepThird.startStepForth(activity);
    }
}
