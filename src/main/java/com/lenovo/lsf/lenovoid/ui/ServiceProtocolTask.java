/*
 * Builds the page URL off the UI thread. On the UI thread it then gives the screen's WebView its
 * client and loads the URL.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.webkit.WebView;

/** Loads the agreement or policy page for the device's language. */
public class ServiceProtocolTask extends AsyncTask<Void, Void, String> {
    private final ServiceProtocolActivity activity;

    public ServiceProtocolTask(ServiceProtocolActivity activity, Void unused) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {
        return ServiceProtocolActivity.buildUrl(activity);
    }

    @Override
    protected void onPostExecute(String url) {
        WebView webView = ServiceProtocolActivity.getWebView(activity);
        webView.setWebViewClient(ServiceProtocolActivity.getWebViewClient(activity));
        webView.loadUrl(url);
        // Cleared only after the load has been started, whereas the other tasks here clear their
        // handle first.
        ServiceProtocolActivity.setProtocolTask(activity, null);
    }
}
