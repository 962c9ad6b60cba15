/*
 * Posts the name to account/check off the main thread. Back on the main thread it clears the
 * screen's reference to this task. If the server says the name exists and the field still holds
 * that name, it warns and disables the confirm button. A null answer changes nothing.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import org.json.JSONObject;

/** Asks whether the new account name (execute's argument) is taken; a taken one can't be sent. */
public class CheckAccountNameTask extends AsyncTask<String, Void, JSONObject> {
    private final UpdateAccountNameActivityStepSecond activity;
    private String name;

    public CheckAccountNameTask(UpdateAccountNameActivityStepSecond activity, Void unused) {
        this.activity = activity;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        name = params[0];
        return NetworkUtil.post(activity, "account/check", "account", name);
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        UpdateAccountNameActivityStepSecond.setCheckTask(activity, null);
        // The field is trimmed before the comparison, so a reply for a name the user has since
        // edited is ignored. For example, if "bob" was checked and the field now reads "bobby", no
        // toast is shown.
        boolean stillTyped = name.equals(UpdateAccountNameActivityStepSecond.getAccountInput(activity).getText().toString().trim());
        if (answer != null && answer.optBoolean("exists") && stillTyped) {
            ResourceHelper.showToast(activity, "lenovoid_account_exists");
            UpdateAccountNameActivityStepSecond.getConfirmButton(activity).setEnabled(false);
        }
    }
}
