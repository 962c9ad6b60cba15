/*
 * Exchanges the stored refresh token for new tokens. refresh reads the refresh token from
 * SessionManager's current user info and posts it to ONE_SERVER_REFRESH_TOKEN. On a reply,
 * httpListener reads the new refresh token, access token and expiry, writes them to the userInfo
 * given to the constructor, saves that object to SessionManager, and reports both tokens to
 * OnRefreshListener.
 */
package com.lenovo.tv.api;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.ServerAPIs;
import com.lenovo.tv.http.OnHttpRequestListener;
import com.lenovo.tv.model.SessionManager;
import com.lenovo.tv.model.UserInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 刷新访问令牌
 */

public class RefreshTokenAPI extends BaseAPI {

    private static final String TAG = "RefreshTokenAPI";

    private OnRefreshListener listener;

    public RefreshTokenAPI(UserInfo userInfo) {
        super(ServerAPIs.ONE_SERVER_REFRESH_TOKEN, userInfo);
    }

    public void setOnRefreshListener(OnRefreshListener listener){
        this.listener = listener;
    }

    public void refresh() {
        HashMap<String, String> params = new HashMap<>();
        // With no user info in the session, nothing is posted and no callback fires.
        if (SessionManager.getUserInfo() != null) {
            params.put("token", SessionManager.getUserInfo().getRefreshToken());
            httpRequest.setOnHttpRequestListener(httpListener);
            httpRequest.post(ServerAPIs.ONE_SERVER_REFRESH_TOKEN, params);
        }
    }

    private OnHttpRequestListener httpListener = new OnHttpRequestListener() {
        @Override
        public void onStart(String url) {
            if (listener != null) {
                listener.onStart(apiInfo);
            }
        }

        @Override
        public void onSuccess(String url, String result) {
            try {
                JSONObject json = new JSONObject(result);
                String refreshToken = json.getString("refresh_token");
                String accessToken = json.getString("access_token");
                // All three fields are read before any is written, so a reply missing one leaves
                // userInfo unchanged and goes to the -1 failure branch.
                int expiresIn = json.getInt("at_expires_in");
                userInfo.setRefreshToken(refreshToken);
                // The new access token is stored as the session value.
                userInfo.setSession(accessToken);
                // The expiry is converted from seconds to milliseconds, e.g. 7200 becomes 7200000;
                // this is int arithmetic, so it stays exact only up to 2147483 seconds.
                userInfo.setTime(expiresIn * 1000);
                SessionManager.getInstance().update(userInfo);
                if (listener != null) {
                    listener.onSuccess(apiInfo, refreshToken, accessToken);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFailure(apiInfo, -1, getString(R.string.http_request_failed));
                }
            }
        }

        @Override
        public void onFailure(String url, int code, int error, String datial) {
            if (listener != null) {
                listener.onFailure(apiInfo, error, getString(R.string.http_request_failed));
            }
        }
    };

    public interface OnRefreshListener {
        void onStart(APIInfo apiInfo);
        void onSuccess(APIInfo apiInfo, String refreshToken, String accessToken);
        void onFailure(APIInfo apiInfo, int error, String detial);
    }
}
