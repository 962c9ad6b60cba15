/*
 * Posts the signed-in account's token to "secret". On success it records token info on the screen,
 * attaches the screen's WebViewClient and loads the URL built from the returned secret. On failure
 * it shows the error and finishes the activity.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.webkit.WebView;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.userauth.AuthInfoBuilder;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

import org.json.JSONObject;

/**
 * Gets a one-time secret for the signed-in account's token and loads the safe-question page with
 * both. Without them the screen closes.
 */
public class SafeQuestionTask extends AsyncTask<String, Void, JSONObject> {
    private final SafeQuestionActivity activity;
    private final String st;

    public SafeQuestionTask(SafeQuestionActivity activity) {
        this.activity = activity;
        // The token is read once here, so the same value is both posted and recorded in the
        // screen's token info.
        this.st = NormalSingleUserAuth.getSt(activity);
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        return NetworkUtil.post(activity, "secret", "st", st);
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        // Cleared before either branch, so the handle never outlives the task.
        SafeQuestionActivity.setSafeQuestionTask(activity, null);
        if (!NetworkUtil.isOk(answer)) {
            ResourceHelper.showServerError(activity, answer);
            activity.finish();
            return;
        }
        SafeQuestionActivity.setStInfo(activity, AuthInfoBuilder.buildSTInfo(true, st, null));
        WebView webView = SafeQuestionActivity.getWebView(activity);
        // The client is set before loadUrl, so the page's callback address is caught from the
        // first load on.
        webView.setWebViewClient(SafeQuestionActivity.getWebViewClient(activity));
        webView.loadUrl(SafeQuestionActivity.buildUrl(activity, answer.optString("secret")));
    }
}
