/*
 * Queries the details of a generated auth code. genDetail() signs the request with a fresh nonce,
 * sends appid, nonce, sign and code as GET parameters, and hands the reply's "data" object to the
 * listener. A false "result" yields the server's error code and message, and JSON problems yield
 * code -1.
 */
package com.lenovo.tv.model.serverapi.api;

import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.utils.VerifyUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询code详情
 */
public class OneServerGenCodeDetailApi extends OneServerBaseApi {

    private final static String TAG = OneServerGenCodeDetailApi.class.getSimpleName();

    private String url;
    private OnGenCodeDetailListener listener;

    /**
     * No token is needed here; the request is authorized by the appid plus the nonce signature.
     */
    public OneServerGenCodeDetailApi() {
    }

    public void genDetail(String genCode) {
        url = "https://cloud.example/oneserver/api/v2/auth/gen/code";
        if (listener != null) listener.onStart("https://cloud.example/oneserver/api/v2/auth/gen/code");
        // sign must be computed from this exact nonce, since both travel together in the request.
        String nonce = VerifyUtils.random();
        String sign = VerifyUtils.sign(nonce);
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("appid", "YOUR_APP_ID");
        requestParams.put("nonce", nonce);
        requestParams.put("sign", sign);
        requestParams.put("code", genCode);

        httpUtils.get("https://cloud.example/oneserver/api/v2/auth/code", requestParams, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                if (listener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Boolean success = jsonObject.getBoolean("result");
                        if (success) {
                            // data goes to the listener as a raw JSONObject; reading its fields is
                            // left to the caller.
                            JSONObject data = jsonObject.getJSONObject("data");
                            listener.onSuccess("https://cloud.example/oneserver/api/v2/auth/code", data);
                        } else {
                            String msg = jsonObject.getJSONObject("error").getString("msg");
                            int code = jsonObject.getJSONObject("error").getInt("code");
                            listener.onFailure("https://cloud.example/oneserver/api/v2/auth/code", code, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A missing "result", "data" or "error" key lands here as code -1 with the
                        // exception text.
                        listener.onFailure("https://cloud.example/oneserver/api/v2/auth/code", -1, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Transport failures forward the HTTP layer's errorNo and message.
                if (listener != null) listener.onFailure("https://cloud.example/oneserver/api/v2/auth/code", errorNo, strMsg);
            }

        });
    }

    public void setListener(OnGenCodeDetailListener listener) {
        this.listener = listener;
    }

    public interface OnGenCodeDetailListener {
        void onStart(String url);

        void onSuccess(String url, JSONObject data);

        void onFailure(String url, int errorNo, String strMsg);

    }
}
