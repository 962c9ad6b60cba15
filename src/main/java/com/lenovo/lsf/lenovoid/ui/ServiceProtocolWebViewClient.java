package com.lenovo.lsf.lenovoid.ui;

import android.webkit.WebViewClient;

/** Keeps the links of the agreement and policy pages inside the screen. */
public class ServiceProtocolWebViewClient extends WebViewClient {

    public ServiceProtocolWebViewClient(ServiceProtocolActivity activity) {
    }
}
