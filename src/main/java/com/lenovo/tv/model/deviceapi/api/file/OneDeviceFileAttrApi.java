/*
 * Asks the device for the attributes of one file path and passes the reply on. attr posts a
 * "manage" request to /oneapi/v1/file with cmd "attributes", the path and a show_hidden flag, then
 * calls onStart. The reply goes either to onSuccess as the unparsed string or to onFailure with
 * the server's error code and message. Replies are dropped when no listener is set.
 */
package com.lenovo.tv.model.deviceapi.api.file;

import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.OneDeviceBaseApi;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.utils.filelogger.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneDeviceFileAttrApi extends OneDeviceBaseApi {
    private static final String TAG = OneDeviceFileAttrApi.class.getSimpleName();
    private OnFileAttrListener listener;

    public OneDeviceFileAttrApi(LoginSession loginSession) {
        super(loginSession);
    }

    public void attr(OneFile file, boolean isShowHidden) {
        url = genOneDeviceApiUrl("/oneapi/v1/file");

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("cmd", "attributes");
        parameter.put("path", file.getPath());
        // The flag is sent as the integer 1 or 0, not as a JSON boolean.
        parameter.put("show_hidden", isShowHidden ? 1 : 0);

        httpUtils.postJson(url, new RequestBody("manage", session, parameter), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                if (listener != null) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // On a true "result" the whole reply string is passed on, so the caller
                        // parses the attributes itself; otherwise error.code and error.msg are
                        // read.
                        if (json.getBoolean("result")) {
                            listener.onSuccess(url, result);
                        } else {
                            JSONObject errorJson = json.getJSONObject("error");
                            int code = errorJson.getInt("code");
                            String msg = errorJson.getString("msg");
                            listener.onFailure(url, code, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFailure(url, 5000,
                                context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                LogUtils.e(TAG, "Response Data: ErrorNo=" + errorNo + " ; ErrorMsg=" + strMsg);
                if (listener != null) {
                    listener.onFailure(url, errorNo, strMsg);
                }
            }
        });

        // onStart is called only after the request has been handed to httpUtils.
        if (listener != null) {
            listener.onStart(url);
        }
    }

    public void setOnFileAttrListener(OnFileAttrListener listener) {
        this.listener = listener;
    }

    /**
     * Every callback receives the endpoint URL as its first argument.
     */
    public interface OnFileAttrListener {
        void onSuccess(String url, String result);

        void onFailure(String url, int code, String msg);

        void onStart(String url);
    }
}
