/*
 * Fetches the profile for a token through a GET request and hands the reply's "data" object to the
 * listener. getInfo() builds url with the token in its query string, announces it through onStart
 * and reuses it in every later callback. A false "result" reports the server's error code and
 * message; a malformed reply reports code -1.
 */
package com.lenovo.tv.model.serverapi.api;

import com.lenovo.tv.http.OnHttpListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户信息
 */
public class OneServerGetUserInfoApi extends OneServerBaseApi {

    private final static String TAG = OneServerGetUserInfoApi.class.getSimpleName();

    private String url;
    private OnUserInfoListener listener;
    private final String token;

    public OneServerGetUserInfoApi(String token) {
        this.token = token;
    }

    public void getInfo() {
        // The token is part of url, so every url value passed to the listener carries it.
        url = "https://cloud.example/oneserver/api/v1/user/info?token=" + token;
        if (listener != null) listener.onStart(url);

        httpUtils.get(url, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                // With no listener set, the reply is dropped without being parsed.
                if (listener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Boolean success = jsonObject.getBoolean("result");
                        if (success) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            listener.onSuccess(url, data);
                        } else {
                            String msg = jsonObject.getJSONObject("error").getString("msg");
                            int code = jsonObject.getJSONObject("error").getInt("code");
                            listener.onFailure(url, code, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Covers a missing key as well as a body that is not JSON.
                        listener.onFailure(url, -1, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (listener != null) listener.onFailure(url, errorNo, strMsg);
            }

        });
    }

    public void setListener(OnUserInfoListener listener) {
        this.listener = listener;
    }

    public interface OnUserInfoListener {
        void onStart(String url);

        void onSuccess(String url, JSONObject data);

        void onFailure(String url, int errorNo, String strMsg);

    }
}
