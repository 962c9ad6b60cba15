/*
 * Fetches the signed-in user's profile from the one-stop backend. getInfo puts the token in the
 * query string, announces the full URL through onStart, and issues a GET with no separate
 * parameter map. A true result yields nickname, avatar, phone and uid from data, while a false one
 * forwards error.code and error.msg. A parse failure becomes onFailure with code -1.
 */
package com.lenovo.tv.model.serverapi.api;

import com.lenovo.tv.http.OnHttpListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一站式后台API，获取已登录用户的信息
 */
public class OneServerUserInfoApi extends OneServerBaseApi {
    private static final String TAG = OneServerUserInfoApi.class.getSimpleName();

    private OnUserInfoListener listener;
    private final String token;
    private String url;

    /**
     * The token is fixed at construction, so each instance fetches info for one session only.
     */
    public OneServerUserInfoApi(String token) {
        this.token = token;
    }
    public void getInfo() {
        // The token is appended to the URL as given, so the url passed to every listener callback
        // contains it.
        url = "https://cloud-service.example/oneserver/api/v1/user/info" + "?token=" + token;
        if (null != listener) {
            listener.onStart(url);
        }
        httpUtils.get(url, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String s) {
                if (null != listener) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.getBoolean("result")) {
                            jsonObject = jsonObject.getJSONObject("data");
                            // All four fields are required strings; if any is absent the call
                            // throws and the listener gets onFailure.
                            String nickname = jsonObject.getString("nickname");
                            String avatar = jsonObject.getString("avatar");
                            String phone = jsonObject.getString("phone");
                            String uid = jsonObject.getString("uid");
                            listener.onSuccess(url,nickname,avatar,phone,uid);
                        } else {
                            String error = jsonObject.getJSONObject("error").getString("msg");
                            int code = jsonObject.getJSONObject("error").getInt("code");
                            listener.onFailure(url,code,error);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFailure(url, -1, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, int p2, String errorMsg) {
                // Transport failures forward the HTTP layer's code and message.
                if (null != listener) {
                    listener.onFailure(url, p2, errorMsg);
                }
            }
        });
    }

    public void setListener(OnUserInfoListener listener) {
        this.listener = listener;
    }

    public interface OnUserInfoListener {
        void onSuccess(String url, String nickname, String avatar, String phone, String uid);
        void onStart(String url);
        void onFailure(String url, int RetCode, String retErrMsg);
    }
}
