/*
 * Holds a method name, session and params map and renders them through json() and jsonString() as
 * the JSON envelope {"method":…,"session":…,"params":…} that HttpRequest sends as text. It extends
 * OkHttp's RequestBody, yet contentType returns null and writeTo writes nothing, so the JSON text
 * is what carries the data.
 */
package com.lenovo.tv.http;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

import okio.BufferedSink;

import org.json.JSONObject;

/**
 * @描述 请求协议参数
 */

public class RequestBody extends okhttp3.RequestBody {
    private String method = null;
    private String session = null;
    private Map<String,Object> params = null;

    public RequestBody() {
    }

    public RequestBody(String method,String session,Map<String,Object> params) {
        this.method = method;
        this.session = session;
        this.params = params;
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return null;
    }

    @Override
    public void writeTo(BufferedSink sink) {

    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Builds a new JSONObject on each call, so later setMethod or setParams changes show in the
     * next jsonString(); key order comes from the HashMap and is not fixed.
     */
    public JSONObject json() {
        Map<String,Object> jsonMap = new HashMap<>();
        jsonMap.put("method",method);
        jsonMap.put("session",session);
        jsonMap.put("params",params);
        return new JSONObject(jsonMap);
    }

    public String jsonString() {
        return json().toString();
    }
}
