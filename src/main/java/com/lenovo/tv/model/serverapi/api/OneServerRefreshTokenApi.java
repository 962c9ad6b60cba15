/*
 * Exchanges a stored token for a fresh refresh and access token pair. refresh calls onStart, posts
 * the token held since construction, and on a true result reads both tokens and both lifetimes
 * from data, scaling the lifetimes to milliseconds before onSuccess. A false result forwards
 * error.code and error.msg to onFailure. The token is final, so a new instance is needed for each
 * token.
 */
package com.lenovo.tv.model.serverapi.api;

import com.lenovo.tv.http.OnHttpListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerRefreshTokenApi extends OneServerBaseApi {
    private static final String TAG = OneServerRefreshTokenApi.class.getSimpleName();

    private OnRefreshListener listener;
    private final String token;
    private String url;

    /**
     * The token is fixed for the life of the object and is sent as the only form field.
     */
    public OneServerRefreshTokenApi(String token) {
        this.token = token;
    }

    public void refresh() {
        if (listener != null) {
            listener.onStart(url);
        }

        url = "https://cloud-service.example/oneserver/api/v1/user/refresh/token";
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);

        httpUtils.post(url, map, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String s) {
                if (null != listener) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.getBoolean("result")) {
                            String refreshToken = jsonObject.getJSONObject("data").getString("refresh_token");
                            String aToken = jsonObject.getJSONObject("data").getString("access_token");
                            // Lifetimes arrive in seconds and are multiplied by 1000, so an
                            // at_expires_in of 7200 becomes 7200000 ms; getLong throws if the
                            // field is missing or not numeric.
                            long atExpires = jsonObject.getJSONObject("data").getLong("at_expires_in");
                            atExpires = atExpires * 1000;
                            long rtExpires = jsonObject.getJSONObject("data").getLong("rt_expires_in");
                            rtExpires = rtExpires * 1000;
                            listener.onSuccess(url, refreshToken, aToken, atExpires, rtExpires);
                        } else {
                            String error = jsonObject.getJSONObject("error").getString("msg");
                            int code = jsonObject.getJSONObject("error").getInt("code");
                            listener.onFailure(url, code, error);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, int p2, String errorMsg) {
                if (null != listener) {
                    listener.onFailure(url, p2, errorMsg);
                }
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public interface OnRefreshListener {
        /**
         * Both expiry arguments are in milliseconds, already scaled from the server's seconds.
         */
        void onSuccess(String url, String refreshToken, String accessToken, long at_expires_in, long rt_expires_in);
        void onStart(String url);
        void onFailure(String url, int RetCode, String retErrMsg);
    }
}
