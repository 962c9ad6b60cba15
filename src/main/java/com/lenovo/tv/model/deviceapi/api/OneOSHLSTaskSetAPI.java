/*
 * Sends an HLS "params" command that sets the resolution of a transcoding task on the device,
 * identified by task ID. setTaskInfo builds the request and stores its address in the url field
 * that the callbacks report. The onHttpListener then passes on success, the server's error code
 * and message, or a transport failure through OnHLSListener. It does so only when a listener is
 * set.
 */
package com.lenovo.tv.model.deviceapi.api;

import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.utils.MapUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转码任务的相关命令
 */

public class OneOSHLSTaskSetAPI extends OneDeviceBaseApi {
    private static final String TAG = "OneOSHLSTaskSetAPI";

    private OnHLSListener listener;

    public OneOSHLSTaskSetAPI(LoginSession session) {
        super(session);
    }

    public void setListener(OnHLSListener listener) {
        this.listener = listener;
    }

    public void setTaskInfo(String taskID, String resolution) {
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        HashMap params = MapUtils.mapOf("cmd", "params", "id", taskID);
        // The resolution is added after the map is built, so the body carries cmd, id and
        // resolution together.
        params.put("resolution", resolution);
        httpUtils.postJson(url, new RequestBody("hls", session, params), onHttpListener);
        if (listener != null) {
            listener.onStart(url);
        }
    }

    private final OnHttpListener<String> onHttpListener = new OnHttpListener<String>() {
        @Override
        public void onSuccess(String t) {
            if (listener != null) {
                try {
                    JSONObject ojb = new JSONObject(t);
                    // Only the result flag is checked; no data is read on success.
                    if (ojb.getBoolean("result")) {
                        listener.onSuccess(url);
                    } else {
                        JSONObject error = ojb.getJSONObject("error");
                        int errorCode = error.getInt("code");
                        String msg = error.getString("msg");
                        listener.onFailure(url, errorCode, msg);

                    }
                } catch (JSONException e) {
                    // Parse failures, including an error object missing code or msg, are reported
                    // as code 5000 with a localized message.
                    e.printStackTrace();
                    listener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }
        }

        @Override
        public void onFailure(Throwable e, int errorNo, String strMsg) {
            if (listener != null) {
                listener.onFailure(url, errorNo, strMsg);
            }
        }
    };

    public interface OnHLSListener {
        void onStart(String url);

        void onSuccess(String url);

        void onFailure(String url, int errorNo, String strMsg);
    }

}
