/*
 * Asks the device to unmount a USB path by posting a "usbmount" request with cmd "umount" to the
 * system endpoint, and relays the outcome to an optional OnUsbListener. The caller sets the
 * listener first and then calls action. Every callback carries the request URL, so one listener
 * can tell calls apart.
 */
package com.lenovo.tv.model.deviceapi.api.file;

import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.OneDeviceBaseApi;
import com.lenovo.tv.utils.MapUtils;
import com.lenovo.tv.utils.filelogger.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OneDeviceUsbRemoveApi extends OneDeviceBaseApi {


    private static final String TAG = OneDeviceUsbRemoveApi.class.getSimpleName();

    /**
     * Optional; when null the request is still sent, but its reply is dropped without being
     * parsed.
     */
    private OnUsbListener listener;

    public interface OnUsbListener {

        void onStart(String url);

        void onSuccess(String url);

        void onFailure(String url, int code, String msg);
    }

    public void action(String usb) {
        url = genOneDeviceApiUrl("/oneapi/v1/sys");
        HashMap<String, Object> data = MapUtils.mapOf("cmd", "umount", "path", usb);
        // The reply is read as {"result": bool, "error": {"code", "msg"}}; a false result forwards
        // the device's own code and message unchanged.
        httpUtils.postJson(url, new RequestBody("usbmount", session, data), new OnHttpListener<String>() {


            @Override
            public void onSuccess(String s) {
                if (listener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.getBoolean("result")) {
                            listener.onSuccess(url);
                        } else {
                            JSONObject error = jsonObject.getJSONObject("error");
                            int code = error.getInt("code");
                            String msg = error.getString("msg");
                            listener.onFailure(url, code, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 5000 marks a reply that could not be parsed, such as one with "result"
                        // missing or a body that is not a JSON object, and it is paired with a
                        // local error string.
                        listener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int code, String strMsg) {
                LogUtils.e(TAG, "Response Data: " + code + " : " + strMsg);
                if (listener != null) {
                    listener.onFailure(url, code, strMsg);
                }
            }

        });

        // onStart is reported only after the request has been handed to postJson, whereas the
        // group APIs report it before posting.
        if (listener != null) {
            listener.onStart(url);
        }
    }


    public OneDeviceUsbRemoveApi(LoginSession session) {
        super(session);
    }

    public void setListener(OnUsbListener listener) {
        this.listener = listener;
    }
}
