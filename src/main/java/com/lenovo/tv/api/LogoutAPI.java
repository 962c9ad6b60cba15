/*
 * Logs a user out of the device. logout posts apiInfo as JSON, then clears the session string,
 * marks the user logged out, saves the user to SessionManager and stops TokenManage. httpListener
 * only forwards start, success and failure to OnLogoutListener; the reply body is not read.
 */
package com.lenovo.tv.api;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.ServerAPIs;
import com.lenovo.tv.http.OnHttpRequestListener;
import com.lenovo.tv.model.SessionManager;
import com.lenovo.tv.model.TokenManage;
import com.lenovo.tv.model.UserInfo;

/**
 * Description: 服务器退出请求接口
 */
public class LogoutAPI extends BaseAPI {
    private static final String TAG = "LogoutAPI";

    private OnLogoutListener listener;

    public LogoutAPI(UserInfo userInfo) {
        super(userInfo, ServerAPIs.API_USER, "logout");
    }

    public LogoutAPI listener(OnLogoutListener listener){
        this.listener = listener;
        return this;
    }

    public void logout() {
        httpRequest.setOnHttpRequestListener(httpListener);
        httpRequest.postJson(apiInfo);
        // These steps run after postJson returns, and no callback reverses them, so local state is
        // logged out whatever the server replies.
        userInfo.setSession("");
        userInfo.setLogout(true);
        SessionManager.getInstance().update(userInfo);
        TokenManage.getInstance().stop();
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
            if (listener != null) {
                listener.onSuccess(apiInfo);
            }
        }

        @Override
        public void onFailure(String url, int code, int error, String datial) {
            if (listener != null) {
                // The failure text is always the generic string, whereas LoginAPI maps the error
                // through HttpError.
                listener.onFailure(apiInfo, error, getString(R.string.http_request_failed));
            }
        }
    };

    public interface OnLogoutListener {
        void onStart(APIInfo apiInfo);
        void onSuccess(APIInfo apiInfo);
        void onFailure(APIInfo apiInfo, int error, String detial);
    }
}
