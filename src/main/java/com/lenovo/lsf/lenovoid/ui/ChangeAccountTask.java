/*
 * Asks the server to sign out the token read when the task was built. Whatever the answer, it
 * clears the library's saved values. The screen then ends with RESULT_CANCELED, so the caller
 * starts a new sign-in.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;
import com.lenovo.lsf.lenovoid.utility.PreferenceStore;

import org.json.JSONObject;

/** Signs the current account out, so another can be signed in, and closes the screen. */
public class ChangeAccountTask extends AsyncTask<Void, Void, JSONObject> {
    private final PreAccountBindingActivity activity;
    private final String st;

    public ChangeAccountTask(PreAccountBindingActivity activity, Void unused) {
        this.activity = activity;
        this.st = NormalSingleUserAuth.getSt(activity);
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        // The answer is not checked; a failed sign-out still clears local data below.
        return NetworkUtil.post(activity, "logout", "st", st);
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        PreAccountBindingActivity.setChangeAccountTask(activity, null);
        // The store is cleared even when the request failed, so this device no longer holds the
        // old sign-in.
        new PreferenceStore(activity).clear();
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
