/*
 * Posts the account given to execute to "code". When the server accepts, it opens the identity
 * check's second page; otherwise it shows the server's error and opens nothing. The activity's
 * task handle is cleared first in both cases.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import org.json.JSONObject;

/** Has a code sent to the chosen phone or mail (execute's argument), then asks for it. */
public class SendCodeTask extends AsyncTask<String, Void, JSONObject> {
    private final IdAuthActivty activity;

    public SendCodeTask(IdAuthActivty activity, Void unused) {
        this.activity = activity;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        return NetworkUtil.post(activity, "code", "account", params[0]);
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        IdAuthActivty.setVerifyTask(activity, null);
        if (NetworkUtil.isOk(answer)) {
            IdAuthActivty.openSecondPage(activity);
        } else {
            ResourceHelper.showServerError(activity, answer);
        }
    }
}
