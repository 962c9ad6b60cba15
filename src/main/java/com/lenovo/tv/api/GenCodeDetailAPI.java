/*
 * Asks a remote auth endpoint for the details of a code with an HTTP GET, then passes the raw
 * response to an OnLoginListener. The request carries the code plus a random number and a
 * signature of that number made by VerifyUtils. It uses BaseAPI's no-argument constructor, so the
 * apiInfo handed to callbacks holds no address or session. Callbacks read the listener field when
 * they fire, so a listener set after genDetail() still receives them.
 */
package com.lenovo.tv.api;

import android.util.Log;

import com.lenovo.tv.R;
import com.lenovo.tv.http.HttpError;
import com.lenovo.tv.http.OnHttpRequestListener;
import com.lenovo.tv.utils.VerifyUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the detail of an auth code.
 * <p/>
 */
public class GenCodeDetailAPI extends BaseAPI {

    private static final String TAG = "GenCodeDetailAPI";

    private OnLoginListener listener;

    public GenCodeDetailAPI listener(OnLoginListener listener) {
        this.listener = listener;
        return this;
    }


    public void genDetail(String code) {
        // VerifyUtils.random is called with bounds 100000 and 999999, and sign() signs exactly
        // this string, so both values must be sent together.
        String random = String.valueOf(VerifyUtils.random(100000, 999999));
        String sign = VerifyUtils.sign(random);
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("random", random);
        params.put("sign", sign);
        // Registers the listener before get() so the start, success and failure events of this
        // call reach this object.
        httpRequest.setOnHttpRequestListener(httpListener);
        httpRequest.get("https://nas-cloud.example/oneserver/api/v1/auth/code", params);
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
                Log.d(TAG, "onSuccess: result is " + result);
                // only checks that the result is valid JSON
                new JSONObject(result);
                if (listener != null) {
                    listener.onSuccess(apiInfo, result);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (listener != null) {
                    // A body that cannot be parsed as JSON is reported with the local code -40000
                    // and the generic request-failed text.
                    listener.onFailure(apiInfo, -40000, getString(R.string.http_request_failed));
                }
            }

        }

        @Override
        public void onFailure(String url, int code, int errno, String errmsg) {
            if (listener != null) {
                // Unlike the other requests, the message comes from HttpError.toString for the
                // errno; the HTTP status code is dropped.
                listener.onFailure(apiInfo, errno, HttpError.toString(errno));
            }
        }
    };

    public interface OnLoginListener {
        void onStart(APIInfo call);

        void onSuccess(APIInfo call, String result);

        void onFailure(APIInfo call, int errno, String errmsg);
    }
}
