/*
 * Base for the server API classes; each instance creates its own HttpRequest for its calls.
 */
package com.lenovo.tv.model.serverapi.api;

import com.lenovo.tv.http.HttpRequest;

public class OneServerBaseApi {

    private final static String TAG = OneServerBaseApi.class.getSimpleName();

    protected String url = null;
    protected HttpRequest httpUtils = new HttpRequest();

    public OneServerBaseApi() {
    }

}
