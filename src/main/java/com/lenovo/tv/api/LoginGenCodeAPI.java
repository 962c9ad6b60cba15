/*
 * Asks the cloud server for a code used to build a login QR code, and hands that code string to an
 * OnLoginListener. genCode draws a random number, signs it with VerifyUtils, and posts both as
 * form fields, together with fixed client fields, to API_LOGIN_GEN_CODE. httpListener then reads
 * the reply's "code" field and passes it to onSuccess. Set the listener before genCode, because
 * each callback is skipped while it is null.
 */
package com.lenovo.tv.api;

import android.util.Log;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.ServerAPIs;
import com.lenovo.tv.http.HttpError;
import com.lenovo.tv.http.OnHttpRequestListener;
import com.lenovo.tv.utils.VerifyUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 生成登录二维码的code
 */
public class LoginGenCodeAPI extends BaseAPI {
    private static final String TAG = "LoginGenCodeAPI";
    private OnLoginListener listener;

    public LoginGenCodeAPI listener(OnLoginListener listener) {
        this.listener = listener;
        return this;
    }

    public void genCode() {
        // The random number from VerifyUtils.random, with bounds 100000 and 999999, is turned into
        // text; that same text is what gets signed, and both are sent together.
        String random = String.valueOf(VerifyUtils.random(100000, 999999));
        String sign = VerifyUtils.sign(random);
        HashMap<String, String> params = new HashMap<>();
        params.put("client", "tv");
        params.put("name", "数据守护者TV版");
        params.put("remark", "测试数据");
        params.put("random", random);
        params.put("sign", sign);
        httpRequest.setOnHttpRequestListener(httpListener);
        // Posts to a full URL with a form map instead of posting apiInfo as JSON, yet the
        // callbacks still report the inherited apiInfo.
        httpRequest.post(ServerAPIs.API_LOGIN_GEN_CODE, params);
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
                Log.d(TAG, "onSuccess: result received");
                JSONObject json = new JSONObject(result);
                // getString throws JSONException when "code" is absent, so a reply without it ends
                // up in the -40000 failure branch.
                String code = json.getString("code");
                if (listener != null) {
                    listener.onSuccess(apiInfo, code);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFailure(apiInfo, -40000, getString(R.string.http_request_failed));
                }
            }
        }

        @Override
        public void onFailure(String url, int code, int error, String datial) {
            if (listener != null) {
                listener.onFailure(apiInfo, error, HttpError.toString(error));
            }
        }
    };

    public interface OnLoginListener {

        void onStart(APIInfo apiInfo);
        void onSuccess(APIInfo apiInfo, String result);
        void onFailure(APIInfo apiInfo, int error, String detial);

    }
}
