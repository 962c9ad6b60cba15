/*
 * Reports app activity to the cloud server as a signed POST carrying the device uuid, Build fields
 * and the app version. report() fills the parameters and records the endpoint in url. The shared
 * httpListener parses the JSON reply and forwards the outcome, tagged with that url, to whatever
 * listener setOnListener stored. A listener that is not set by the time the reply arrives gets no
 * callback, and the reply is discarded.
 */
package com.lenovo.tv.model.serverapi.api;

import android.os.Build;

import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.ui.base.MyApplication;
import com.lenovo.tv.utils.AppVersionUtils;
import com.lenovo.tv.utils.UUIDUtils;
import com.lenovo.tv.utils.VerifyUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报APP活跃
 */
public class OneServerAppReportApi extends OneServerBaseApi {

    private final static String TAG = OneServerAppReportApi.class.getSimpleName();

    private String url;
    private OnReportListener onReportListener;
    /**
     * Expects {"result":true} on success; otherwise it reads "msg" and "code" from an "error"
     * object. A missing or wrongly typed key throws JSONException, which becomes code -40002 with
     * the localized parameter-error text.
     */
    private final OnHttpListener httpListener = new OnHttpListener() {
        @Override
        public void onSuccess(Object response) {
            if (onReportListener != null) {
                try {
                    // String.valueOf turns a null response into "null", which then fails to parse
                    // and takes the -40002 branch.
                    String resultStr = String.valueOf(response);
                    JSONObject jsonObject = new JSONObject(resultStr);
                    boolean result = jsonObject.getBoolean("result");
                    if (result) {
                        onReportListener.onSuccess(url);
                    } else {
                        String errorMsg = jsonObject.getJSONObject("error").getString("msg");
                        int errorCode = jsonObject.getJSONObject("error").getInt("code");
                        onReportListener.onFailure(url, errorCode, errorMsg);
                    }
                } catch (JSONException e) {
                    onReportListener.onFailure(url, -40002, MyApplication.getAppContext().getResources().getString(R.string.tip_params_error));
                    e.printStackTrace();
                }
            }
        }

        // Transport failures are passed on to onReportListener.
        @Override
        public void onFailure(Throwable error, int errorNo, String strMsg) {
            if (onReportListener != null) {
                onReportListener.onFailure(url, errorNo, strMsg);
            }
        }
    };

    public void report() {
        this.url = "https://cloud.example/oneserver/api/v2/app/active";
        HashMap<String, String> requestParams = new HashMap<>();
        // The nonce is new for every call, and sign is derived from that same nonce, so both must
        // come from one call.
        String nonce = VerifyUtils.random();
        requestParams.put("appid", "YOUR_APP_ID");
        requestParams.put("nonce", nonce);
        requestParams.put("sign", VerifyUtils.sign(nonce));
        String uuid = UUIDUtils.getUuid();
        requestParams.put("uuid", uuid);
        // Both "name" and "model" carry Build.MODEL.
        String modeName = Build.MODEL;
        requestParams.put("name", modeName);
        requestParams.put("brand", Build.BRAND);
        requestParams.put("product", Build.PRODUCT);
        requestParams.put("model", Build.MODEL);
        requestParams.put("os_ver", Build.VERSION.RELEASE);
        // SDK_INT is sent as decimal text, e.g. "30".
        requestParams.put("os_verno", String.valueOf(Build.VERSION.SDK_INT));
        String versionName = AppVersionUtils.getAppVersion();
        requestParams.put("app_ver", versionName);

        httpUtils.post(url, requestParams, httpListener);
    }

    public void setOnListener(OnReportListener onReportListener) {
        this.onReportListener = onReportListener;
    }

    public interface OnReportListener {
        void onSuccess(String url);

        void onFailure(String url, int errorNo, String strMsg);
    }

}
