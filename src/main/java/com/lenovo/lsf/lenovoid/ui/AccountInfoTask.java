package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import org.json.JSONObject;

/** Reads the signed-in account's info for the account screen; each task shows its part of the answer. */
abstract class AccountInfoTask extends AsyncTask<Void, Void, JSONObject> {
    final AccountInfoActivity activity;
    private final String st;

    AccountInfoTask(AccountInfoActivity activity) {
        this.activity = activity;
        this.st = NormalSingleUserAuth.getSt(activity);
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        return NetworkUtil.post(activity, "info", "st", st);
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        finished();
        if (NetworkUtil.isOk(answer) && activity.isActivityValid()) {
            show(answer);
        }
    }

    /** Tells the screen that this task has ended. */
    abstract void finished();

    /** Shows the answer on the screen, which is still open. */
    abstract void show(JSONObject answer);
}
