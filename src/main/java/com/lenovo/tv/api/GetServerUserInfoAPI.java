/*
 * Fetches the signed-in user's nickname and avatar with an HTTP GET and passes them to an
 * OnUserInfoListener. The token comes from SessionManager's current user rather than the
 * constructor argument. With no session user, get() sends nothing and no callback fires. Parse
 * errors become code 5000 with the JSON-error text, transport errors keep their errno with a
 * generic text.
 */
package com.lenovo.tv.api;

import android.util.Log;

import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpRequestListener;
import com.lenovo.tv.model.SessionManager;
import com.lenovo.tv.model.UserInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetServerUserInfoAPI extends BaseAPI {

    private static final String TAG = "GetServerUserInfoAPI";

    private OnUserInfoListener listener;

    public GetServerUserInfoAPI(UserInfo userInfo) {
        // The user-info address goes into apiInfo, and get() sends the GET to that same address
        // with the token as a query parameter.
        super("https://nas-cloud.example/oneserver/api/v1/user/info", userInfo);
    }

    public GetServerUserInfoAPI listener(OnUserInfoListener listener) {
        this.listener = listener;
        return this;
    }

    public void get() {
        HashMap<String, String> params = new HashMap<>();
        // getUserInfo() is called twice, so the token is read from whatever user the session holds
        // at the second call.
        if (SessionManager.getUserInfo() != null) {
            params.put("token", SessionManager.getUserInfo().getSession());
            httpRequest.setOnHttpRequestListener(httpListener);
            httpRequest.get("https://nas-cloud.example/oneserver/api/v1/user/info", params);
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
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
                // Both keys are required; if either is missing the reply goes to onFailure instead
                // of onSuccess.
                String name = jsonObject.getString("nickname");
                String avatar = jsonObject.getString("avatar");
                if (listener != null) {
                    listener.onSuccess(apiInfo, name, avatar);
                }
                // Logging happens after the listener call, so a listener that throws stops it.
                Log.d(TAG, "user info:" + jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFailure(apiInfo, 5000, getString(R.string.error_json_exception));
                }
            }
        }

        @Override
        public void onFailure(String url, int code, int errno, String errmsg) {
            if (listener != null) {
                // The server's own message is replaced by the localized request-failed string.
                listener.onFailure(apiInfo, errno, getString(R.string.http_request_failed));
            }
        }
    };

    public interface OnUserInfoListener {
        void onStart(APIInfo call);

        void onSuccess(APIInfo call, String name, String avatar);

        void onFailure(APIInfo call, int errno, String errmsg);
    }
}
