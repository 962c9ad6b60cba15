/*
 * Sends hls commands to the device through one shared reply handler, so start, heartbeat and stop
 * all report through the same listener calls. The handler reads the url and hlsId fields when a
 * reply arrives, so they describe the latest call on this instance. With overlapping calls, such
 * as a heartbeat sent before a start replies, an earlier reply reports the later call's url. A
 * start reply supplies id and url from data.
 */
package com.lenovo.tv.model.deviceapi.api;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.utils.MapUtils;
import com.lenovo.tv.utils.filelogger.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transcoding (HLS) tasks ("hls" on /oneapi/v1/file): start one for a video at a resolution,
 * which answers the task id and the stream's path on the device; keep it alive or stop it.
 */
public class OneOSHLSAPI extends OneDeviceBaseApi {
    private static final String TAG = "OneOSHLSAPI";

    private OnHLSListener listener;
    /**
     * Set only by manageHls. getHlsUrl leaves it unchanged, so a start reply without data reports
     * the id of the last manageHls call, or null if there was none.
     */
    private String hlsId;

    public OneOSHLSAPI(LoginSession session) {
        super(session);
    }

    public void setListener(OnHLSListener listener) {
        this.listener = listener;
    }

    public void getHlsUrl(String path, String resolution) {
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        HashMap<String, Object> params = MapUtils.mapOf("cmd", "start", "path", path);
        params.put("resolution", resolution);
        // The shared handler receives the reply; nothing specific to this call is attached to it.
        httpUtils.postJson(url, new RequestBody("hls", session, params), onHttpListener);
        if (listener != null) {
            listener.onStart(url);
        }
    }

    /**
     * @param cmd "heartbeat" or "stop"
     */
    public void manageHls(String cmd, String id) {
        // Stored before posting so the handler can report this id when the device answers without
        // data.
        hlsId = id;
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        HashMap<String, Object> params = MapUtils.mapOf("cmd", cmd, "id", id);
        httpUtils.postJson(url, new RequestBody("hls", session, params), onHttpListener);
        if (listener != null) {
            listener.onStart(url);
        }
    }

    /**
     * A single field shared by every call; it keeps no per-call state and reads only the instance
     * fields.
     */
    private final OnHttpListener<String> onHttpListener = new OnHttpListener<String>() {
        @Override
        public void onSuccess(String t) {
            if (listener != null) {
                try {
                    JSONObject ojb = new JSONObject(t);
                    if (ojb.getBoolean("result")) {
                        // Only "start" answers data; heartbeat and stop report the task id they were given.
                        String id = hlsId;
                        String hlsUrl = null;
                        if (ojb.has("data")) {
                            JSONObject data = ojb.getJSONObject("data");
                            id = data.getString("id");
                            hlsUrl = data.getString("url");
                        }
                        // For heartbeat and stop, hlsUrl is null and id is the one passed to
                        // manageHls.
                        listener.onSuccess(url, id, hlsUrl);
                    } else {
                        JSONObject error = ojb.getJSONObject("error");
                        listener.onFailure(url, error.getInt("code"), error.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION,
                            context.getResources().getString(R.string.request_error_json_exception));
                }
            }
        }

        @Override
        public void onFailure(Throwable e, int errorNo, String strMsg) {
            // Failures are logged and passed on with HttpRequest's error number, not mapped
            // through parseFailure.
            LogUtils.e(TAG, "Response Data: " + errorNo + " : " + strMsg);
            if (listener != null) {
                listener.onFailure(url, errorNo, strMsg);
            }
        }
    };

    public interface OnHLSListener {
        void onStart(String url);

        void onSuccess(String url, String hlsId, String hlsUrl);

        void onFailure(String url, int errorNo, String strMsg);
    }
}
