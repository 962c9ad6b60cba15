/*
 * Stops the page's navigation to an address under this app's own h5info scheme and hands that
 * address to SafeQuestionActivity.handleCallback instead.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Hands the page's closing address ({@code <package>.h5info://code=...}) to the screen. */
public class SafeQuestionWebViewClient extends WebViewClient {
    private final SafeQuestionActivity activity;

    public SafeQuestionWebViewClient(SafeQuestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(activity.getPackageName() + ".h5info://")) {
            SafeQuestionActivity.handleCallback(activity, url);
            // Returning true keeps the WebView from trying to load the custom-scheme address
            // itself.
            return true;
        }
        // Any other address loads in the WebView as usual.
        return false;
    }
}
