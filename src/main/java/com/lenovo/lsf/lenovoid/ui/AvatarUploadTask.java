/*
 * Encodes the picture handed to execute as Base64 and sends it as the "avatar" field. On success
 * it redraws the avatar view, and on failure it shows the server's error. The token is read once,
 * when the task is built on the UI thread, and the activity's task slot is cleared whatever the
 * outcome.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import org.json.JSONObject;

/** Uploads the cropped picture (execute's argument) as the account's avatar and shows it. */
public class AvatarUploadTask extends AsyncTask<Bitmap, Void, JSONObject> {
    private final AccountInfoActivity activity;
    private final String st;

    public AvatarUploadTask(AccountInfoActivity activity, Void unused) {
        this.activity = activity;
        this.st = NormalSingleUserAuth.getSt(activity);
    }

    @Override
    protected JSONObject doInBackground(Bitmap... params) {
        // Only the first picture passed to execute is sent.
        return NetworkUtil.post(activity, "info/update", "st", st, "field", "avatar",
                "value", AccountInfoActivity.bitmapToBase64(activity, params[0]));
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        AccountInfoActivity.setAvatarUploadTask(activity, null);
        if (!NetworkUtil.isOk(answer)) {
            ResourceHelper.showServerError(activity, answer);
            return;
        }
        // The drawable is built by the activity and not from the uploaded answer.
        AccountInfoActivity.getAccountLogo(activity).setImageDrawable(AccountInfoActivity.getCircleAvatarDrawable(activity));
    }
}
