/*
 * Asks the device for its system version by posting a "getversion" request to /oneapi/v1/sys, and
 * reports the version string and numeric verno to a listener. query() sends the request and then
 * calls onStart. A false result or a transport failure is logged through LogUtils and passed on
 * with its code and message. A reply that cannot be parsed becomes code 5000.
 */
package com.lenovo.tv.model.deviceapi.api.system;

import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.OneDeviceBaseApi;
import com.lenovo.tv.utils.filelogger.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OneDeviceVersionApi extends OneDeviceBaseApi {
    private static final String TAG = OneDeviceVersionApi.class.getSimpleName();

    public OneDeviceVersionApi(LoginSession session) {
        super(session);
    }

    /**
     * Takes a schema, host and ssl flag rather than a LoginSession; query() works without a
     * session because it sends an empty one.
     */
    public OneDeviceVersionApi(String schema, String host, boolean ssl) {
        super(schema, host, ssl);
    }

    public void query() {
        url = genOneDeviceApiUrl("/oneapi/v1/sys");
        HashMap<String, Object> body = new HashMap<>();
        // An empty session string and an empty body are sent, so this request carries no login
        // token.
        httpUtils.postJson(url, new RequestBody("getversion", "", body), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String t) {
                if (listener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        if (jsonObject.getBoolean("result")) {
                            JSONObject data;
                            data = jsonObject.getJSONObject("data");
                            String version = data.getString("version");
                            // Both fields are required: a missing version, or a missing or
                            // non-numeric verno, throws and is reported as a parse error.
                            int verno = data.getInt("verno");
                            listener.onSuccess(url, version, verno);
                        } else {
                            LogUtils.e(TAG, "Get OneOS Version Failed");
                            JSONObject error;
                            error = jsonObject.getJSONObject("error");
                            int code = error.getInt("code");
                            String msg = error.getString("msg");
                            listener.onFailure(url, code, msg);
                        }
                    } catch (JSONException error) {
                        error.printStackTrace();
                        listener.onFailure(url, 5000, context.getResources().getString(R.string.error_json_exception));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Transport failures are logged even when no listener is set, whereas server-side
                // errors are logged only when a listener is present.
                LogUtils.e(TAG, "Response Data: " + errorNo + " : " +
                        strMsg);
                if (listener != null) {
                    listener.onFailure(url, errorNo, strMsg);
                }
            }
        });
        if (listener != null) {
            listener.onStart(url);
        }
    }

    public void setOnSystemVersionListener(OnSystemVersionListener listener) {
        this.listener = listener;
    }

    private OnSystemVersionListener listener;

    public interface OnSystemVersionListener {
        void onStart(String tag);

        void onSuccess(String tag, String version, int verno);

        void onFailure(String tag, int errorNo, String strMsg);
    }
}
