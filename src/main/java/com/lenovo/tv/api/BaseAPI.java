/*
 * Base for the request classes: each instance builds its own HttpRequest and takes the application
 * context, and it holds an APIInfo whose address, api path and APIParams the constructors fill in.
 * Subclasses set their parameters with setParams, register a listener on httpRequest and send
 * apiInfo or a URL. The four constructors all route through the no-argument one, so init() and a
 * fresh APIParams always exist before any field is set.
 */
package com.lenovo.tv.api;

import android.content.Context;
import android.support.annotation.StringRes;

import com.lenovo.tv.AppApplication;
import com.lenovo.tv.http.HttpRequest;
import com.lenovo.tv.model.UserInfo;

import java.util.HashMap;

/**
 * API
 *
 */
public abstract class BaseAPI {
    private static final String TAG = "BaseAPI";
    protected Context context;
    protected APIInfo apiInfo;
    protected HttpRequest httpRequest;
    protected UserInfo userInfo;


    public BaseAPI() {
        init();
        apiInfo = new APIInfo();
        apiInfo.setParams(new APIParams());
    }

    public BaseAPI(String address, String api, String method) {
        // Chains to the default constructor first, so apiInfo already exists when the address,
        // path and method are set.
        this();
        apiInfo.setAddress(address);
        apiInfo.setApi(api);
        apiInfo.getParams().method = method;
    }

    public BaseAPI(UserInfo userInfo, String api, String method) {
        // Dereferences userInfo at once, so a null user fails here; the session is copied into the
        // request parameters so the server can match the caller.
        this(userInfo.getAddress(), api, method);
        this.userInfo = userInfo;
        apiInfo.getParams().session = userInfo.getSession();
    }

    public BaseAPI(String url, UserInfo userInfo) {
        // Sets only the address; the api path and method keep whatever default APIInfo and
        // APIParams give them.
        this();
        this.userInfo = userInfo;
        apiInfo.setAddress(url);
    }


    public void setParams(HashMap<String, Object> params) {
        apiInfo.getParams().params = params;
    }


    private void init() {
        context = AppApplication.getContext();
        httpRequest = new HttpRequest();
    }

    public String url() {
        // The constructors always assign apiInfo, so these null fallbacks apply only if a subclass
        // clears it.
        return apiInfo != null ? apiInfo.url() : null;
    }

    public String params() {
        return apiInfo != null ? apiInfo.params() : "{}";
    }

    public Context getContext() {
        return context;
    }

    public String getString(@StringRes int resId) {
        return context.getString(resId);
    }

}
