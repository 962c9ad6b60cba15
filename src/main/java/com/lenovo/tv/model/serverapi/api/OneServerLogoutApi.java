/*
 * Logs a user out of the one-stop backend by posting the token and turning the JSON reply into
 * calls on an OnServerLogoutListener. The HTTP listener is one final field shared by every
 * doLogout call, and it reads onLogoutListener when the reply arrives, so callbacks reach
 * whichever listener is set at that moment. A true result gives onSuccess, a false one gives the
 * server's error code and message, and an unparseable body gives code -40002 with the app's
 * tip_params_error text.
 */
package com.lenovo.tv.model.serverapi.api;

import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.ui.base.MyApplication;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerLogoutApi extends OneServerBaseApi {
    private OnServerLogoutListener onLogoutListener;

    public void doLogout(String token) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        httpUtils.post("https://cloud-service.example/oneserver/api/v2/user/logout", map, httpListener);
    }

    /**
     * Declared with the raw OnHttpListener type, so the result arrives as Object and is turned
     * into text with String.valueOf before parsing.
     */
    private final OnHttpListener httpListener = new OnHttpListener() {
        @Override
        public void onSuccess(Object result) {
            if (null != onLogoutListener) {
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(result));
                    if (jsonObject.getBoolean("result")) {
                        onLogoutListener.onSuccess(url);
                    } else {
                        String error = jsonObject.getJSONObject("error").getString("msg");
                        int code = jsonObject.getJSONObject("error").getInt("code");
                        onLogoutListener.onFailure(url,code,error);
                    }
                } catch (JSONException e) {
                    onLogoutListener.onFailure(url,-40002,MyApplication.getAppContext().getResources().getString(R.string.tip_params_error));
                    e.printStackTrace();
                }
            }
        }
        @Override
        public void onFailure(Throwable p1, int p2, String errorMsg) {
            if (null != onLogoutListener) {
                onLogoutListener.onFailure(url,p2,errorMsg);
            }
        }
    };

    public void setOnListener(OnServerLogoutListener listener) {
        this.onLogoutListener = listener;
    }

    public interface OnServerLogoutListener {
        void onSuccess(String url);
        void onFailure(String url, int RetCode, String retErrMsg);
    }
}
