/*
 * Requests a login code from the one-stop backend and hands it to a listener. genCode first
 * announces the request through onStart, then builds a signed form of app id, nonce, device uuid,
 * model name and a remark, and posts it through the inherited httpUtils. The response callback
 * parses a JSON envelope whose result flag picks between data.code and the error.msg and
 * error.code pair. The listener must be set before genCode, because every callback is skipped
 * while it is null.
 */
package com.lenovo.tv.model.serverapi.api;

import android.os.Build;

import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.utils.UUIDUtils;
import com.lenovo.tv.utils.VerifyUtils;
import com.lenovo.tv.utils.filelogger.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerLoginGenCodeApi extends OneServerBaseApi {

    private static final String TAG = OneServerLoginGenCodeApi.class.getSimpleName();

    private OnLoginGenCodeListener listener;

    private String url;

    private String token;


    //一站式后台API生成二维码登录接口
    public void genCode() {
        url = "https://cloud-service.example/oneserver/api/v2/auth/gen/code";
        LogUtils.d(TAG, "genCode " + url );
        if (null != listener) {
            listener.onStart(url);
        }
        // The signature is computed by VerifyUtils from this nonce alone, so the two must travel
        // in the same request; each call makes a new pair.
        String nonce = VerifyUtils.random();
        String sign = VerifyUtils.sign(nonce);
        HashMap<String, String> map = new HashMap<>();
        map.put("appid", "YOUR_APP_ID");
        map.put("nonce", nonce);
        map.put("sign", sign);
        map.put("uuid", UUIDUtils.getUuid());
        // Build.MODEL is the device model name reported by Android, sent as the display name.
        map.put("name", Build.MODEL);
        map.put("remark", "TV备注");

        httpUtils.post(url, map, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String s) {
                if (null != listener) {
                    try {
                        // A missing result, data.code or error field throws JSONException, which
                        // is reported as onFailure with code -1 and the parser's message.
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.getBoolean("result")) {
                            String code = jsonObject.getJSONObject("data").getString("code");
                            listener.onSuccess(url,code);
                        } else {
                            String error = jsonObject.getJSONObject("error").getString("msg");
                            int code = jsonObject.getJSONObject("error").getInt("code");
                            listener.onFailure(url,code,error);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFailure(url, -1, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, int p2, String errorMsg) {
                if (null != listener) {
                    listener.onFailure(url, p2, errorMsg);
                }
            }
        });
    }

    public void setListener(OnLoginGenCodeListener listener) {
        this.listener = listener;
    }

    public interface OnLoginGenCodeListener {
        void onSuccess(String url, String code);
        void onStart(String url);
        void onFailure(String url, int RetCode, String retErrMsg);
    }

}
