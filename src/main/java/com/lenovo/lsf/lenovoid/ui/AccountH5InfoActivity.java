/*
 * Opens the server's account page in a WebView for the signed-in token and closes on the back
 * control.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lenovo.lsf.lenovoid.common.ResourceHelper;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;

/** The server's page about the signed-in account. */
public class AccountH5InfoActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResId(this, "layout", "common_webview"));
        findViewById(ResourceHelper.getViewId(this, "id", "title_back")).setOnClickListener(this);
        WebView webView = (WebView) findViewById(ResourceHelper.getViewId(this, "id", "webview"));
        webView.setWebViewClient(new WebViewClient());
        // The page is addressed by the current token and this app's package name. A plain
        // WebViewClient keeps links inside this WebView.
        webView.loadUrl(ResourceHelper.getBaseUrl(this) + "wauthen2/sdk/select?select=info&lpsust="
                + NormalSingleUserAuth.getSt(this) + "&packagename=" + getPackageName());
    }

    @Override
    public void onClick(View v) {
        // The back control is the only view given this listener, so any click here ends the
        // screen.
        finish();
    }
}
