/*
 * Reads the system version from the device by posting a fixed "getversion" call to the system API
 * path with the user's session, and delivers the "version" string to an OnVersionListener.
 * version() sends no extra parameters, so the body holds only the method, session and the default
 * empty map. Parse errors become code -40000; transport errors keep their errno.
 */
package com.lenovo.tv.api;

import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpRequestListener;
import com.lenovo.tv.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For get OneOS version.
 */
public class GetVersionAPI extends BaseAPI {
    private static final String TAG = "GetVersionAPI";
    private OnVersionListener listener;
    public GetVersionAPI(UserInfo userInfo) {
        // Path and method are fixed, so each instance always makes the same call for the given
        // user.
        super(userInfo, "/oneapi/sys", "getversion");
    }

    public GetVersionAPI listener(OnVersionListener listener) {
        this.listener = listener;
        return this;
    }


    public void version() {
        // The listener must be attached before postJson so the start callback of this request is
        // delivered.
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
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
                String version = jsonObject.getString("version");
                if (listener != null) {
                    listener.onSuccess(apiInfo, version);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (listener != null) {
                    // A body that is not JSON or lacks "version" ends here with the generic
                    // request-failed text.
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

    public interface OnVersionListener {
        void onStart(APIInfo call);

        void onSuccess(APIInfo call, String version);

        void onFailure(APIInfo call, int errno, String errmsg);
    }
}
