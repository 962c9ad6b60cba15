/*
 * Sends a login request to a device address, either with a name and password or with a token, and
 * reports the outcome to an OnLoginListener. Both login methods put their parameters into the
 * inherited request, attach httpListener and post apiInfo as JSON. The userInfo chosen by the
 * constructor is shared with the callbacks, and it is saved to SessionManager once a reply parses
 * as JSON. The listener must be set before a login call, since every callback is skipped while it
 * is null.
 */
package com.lenovo.tv.api;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.ServerAPIs;
import com.lenovo.tv.http.HttpError;
import com.lenovo.tv.http.OnHttpRequestListener;
import com.lenovo.tv.model.SessionManager;
import com.lenovo.tv.model.UserInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 设备登录请求接口
 */
public class LoginAPI extends BaseAPI {
    private static final String TAG = "LoginAPI";
    private OnLoginListener listener;

    /**
     * 在已登录的情况下, 使用当前会话的用户信息
     *
     * @param address
     */
    public LoginAPI(String address) {
        super(address, ServerAPIs.API_USER, "access");
        // Starts from the user info SessionManager holds for the current session, and then
        // overrides only its address.
        userInfo = SessionManager.getUserInfo();
        userInfo.setAddress(address);
    }

    /**
     * 使用设备mac和地址创建新的登录信息
     * @param mac
     * @param address
     */
    public LoginAPI(String mac, String address) {
        super(address, ServerAPIs.API_USER, "login");
        // A fresh UserInfo carries just the address and mac until login fills in the name and
        // password.
        userInfo = new UserInfo();
        userInfo.setAddress(address);
        userInfo.setMac(mac);
    }


    /**
     * Returns this so calls can be chained, e.g. new LoginAPI(mac,
     * address).listener(l).login(name, pwd).
     */
    public LoginAPI listener(OnLoginListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 用户登录
     * @param name
     * @param pwd
     */
    public void login(String name, String pwd) {
        // The credentials are also kept on userInfo, because onSuccess saves this object to
        // SessionManager.
        userInfo.setName(name);
        userInfo.setPwd(pwd);
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", name);
        params.put("password", pwd);
        setParams(params);
        // The listener is attached before posting, so onStart and the result both pass through
        // httpListener.
        httpRequest.setOnHttpRequestListener(httpListener);
        httpRequest.postJson(apiInfo);
    }

    /**
     * 使用token登录
     * @param token
     */
    public void login(String token) {
        // Token login leaves the name and password on userInfo as they were.
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        setParams(params);
        httpRequest.setOnHttpRequestListener(httpListener);
        httpRequest.postJson(apiInfo);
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
                // 仅校验返回内容是否为JSON
                JSONObject json = new JSONObject(result);
                // Any JSON reply counts as a success: the user is marked logged in and the session
                // copy is updated.
                userInfo.setLogout(false);
                SessionManager.getInstance().update(userInfo);
                if (listener != null) {
                    listener.onSuccess(apiInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (listener!= null) {
                    // An unparseable reply is reported as error -40000 with the generic
                    // request-failed text.
                    listener.onFailure(apiInfo, -40000, getString(R.string.http_request_failed));
                }
            }
        }

        @Override
        public void onFailure(String url, int code, int error, String datial) {
            if (listener != null) {
                // Only the numeric error and its HttpError text are passed on; code and datial are
                // dropped.
                listener.onFailure(apiInfo, error, HttpError.toString(error));
            }
        }
    };

    public interface OnLoginListener {

        void onStart(APIInfo apiInfo);
        void onSuccess(APIInfo apiInfo);
        void onFailure(APIInfo apiInfo, int error, String detial);

    }
}
