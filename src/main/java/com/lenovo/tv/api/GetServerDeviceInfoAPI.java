/*
 * Looks up the user's first registered device with an HTTP GET and reports its name and LAN IP to
 * an OnDeviceInfoListener. The token and serial number come from SessionManager's current user,
 * not from the constructor's userInfo, while the constructor's userInfo is the one passed to
 * SessionManager.update on success. If no session user exists, get() sends nothing and no callback
 * fires.
 */
package com.lenovo.tv.api;

import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpRequestListener;
import com.lenovo.tv.model.SessionManager;
import com.lenovo.tv.model.UserInfo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetServerDeviceInfoAPI extends BaseAPI {

    private static final String TAG = "GetServerDeviceInfoAPI";

    private OnDeviceInfoListener listener;

    public GetServerDeviceInfoAPI(UserInfo userInfo) {
        // This address is stored only in apiInfo; get() sends its request to a different address
        // given there.
        super("https://nas-cloud.example/oneserver/api/v1/user/refresh/token", userInfo);
    }

    public GetServerDeviceInfoAPI listener(OnDeviceInfoListener listener) {
        this.listener = listener;
        return this;
    }

    public void get() {
        HashMap<String, String> params = new HashMap<>();
        // Both the token and the serial number are needed; without a session user the request is
        // skipped silently.
        if (SessionManager.getUserInfo() != null) {
            UserInfo userInfo = SessionManager.getUserInfo();
            params.put("token", userInfo.getSession());
            params.put("sn", userInfo.getSn());
            httpRequest.setOnHttpRequestListener(httpListener);
            httpRequest.get("https://nas-cloud.example/oneserver/api/v1/device", params);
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
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(result);
                // An empty array neither calls onSuccess nor onFailure, so the caller gets onStart
                // with no final callback.
                if (jsonArray.length() > 0) {
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String name = jsonObject.getString("name");
                    String ip = jsonObject.getString("lanip");
                    SessionManager sessionManager = SessionManager.getInstance();
                    // Runs before onSuccess, so the session is updated even when no listener is
                    // set.
                    sessionManager.update(userInfo);
                    if (listener != null) {
                        listener.onSuccess(apiInfo, name, ip);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (listener != null) {
                    // Missing "name" or "lanip" fields, or a non-array body, end here with code
                    // 5000.
                    listener.onFailure(apiInfo, 5000, getString(R.string.error_json_exception));
                }
            }
        }

        @Override
        public void onFailure(String url, int code, int errno, String errmsg) {
            if (listener != null) {
                listener.onFailure(apiInfo, errno, getString(R.string.http_request_failed));
            }
        }
    };

    public interface OnDeviceInfoListener {
        void onStart(APIInfo call);

        void onSuccess(APIInfo call, String name, String ip);

        void onFailure(APIInfo call, int errno, String errmsg);
    }
}
