/*
 * Asks the device how much space a given user has and has used by posting apiInfo with the
 * username, then reports both numbers to an OnSpaceListener. The reply's "space" is scaled by
 * 1024³ before delivery while "used" is passed as received. Without a listener the reply is not
 * parsed. Parse errors become code -40000, transport errors keep their errno.
 */
package com.lenovo.tv.api;

import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpRequestListener;
import com.lenovo.tv.model.UserInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * get network disk of size used.
 */
public class GetUserSpaceAPI extends BaseAPI {

    private static final String TAG = "GetUserSpaceAPI";

    private OnSpaceListener listener;
    private String username = null;

    public GetUserSpaceAPI(UserInfo userInfo, String api, String method) {
        super(userInfo, api, method);
    }

    public GetUserSpaceAPI listener(OnSpaceListener listener) {
        this.listener = listener;
        return this;
    }


    public void query(String username) {
        // The name is kept on the instance as well as placed in the request parameters.
        this.username = username;
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", username);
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
            if (listener != null) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    // getLong throws if either key is missing, sending the reply to the -40000
                    // failure path.
                    long space = jsonObject.getLong("space");
                    long used = jsonObject.getLong("used");

                    // Only the total is scaled: a reply of space 2 becomes 2147483648, while used
                    // goes out unchanged. The factors multiply as long, so this does not overflow
                    // int range.
                    space = space * 1024 * 1024 * 1024;

                    listener.onSuccess(apiInfo, space, used);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors reuse the generic request-failed text rather than the
                    // JSON-error text.
                    listener.onFailure(apiInfo, -40000, getString(R.string.http_request_failed));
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

    public interface OnSpaceListener {
        void onStart(APIInfo call);

        void onSuccess(APIInfo call, long total, long used);

        void onFailure(APIInfo call, int errno, String errmsg);
    }
}
