/*
 * Posts a logout command carrying the session token to the device and turns the JSON reply into
 * listener calls. A true result reports onSuccess. A false result reports the device's error code
 * and message from error. An unparsable body reports ERR_JSON_EXCEPTION with a localized message.
 */
package com.lenovo.tv.model.deviceapi.api;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.utils.filelogger.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the session out of the device ("logout" on /oneapi/user).
 */
public class OneDeviceLogoutApi extends OneDeviceBaseApi {
    private static final String TAG = OneDeviceLogoutApi.class.getSimpleName();

    private OnLogoutListener listener;

    public OneDeviceLogoutApi(LoginSession session) {
        super(session);
    }

    public void setListener(OnLogoutListener listener) {
        this.listener = listener;
    }

    public void logout() {
        url = genOneDeviceApiUrl("/oneapi/user");
        // The empty map sends the command with no parameters; session is the token taken from the
        // LoginSession.
        httpUtils.postJson(url, new RequestBody("logout", session, new HashMap<>()), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String s) {
                // With no listener set, the reply is not parsed at all.
                if (listener == null) return;
                try {
                    JSONObject jo = new JSONObject(s);
                    if (jo.getBoolean("result")) {
                        // url is a field, so a second logout on this instance before the reply
                        // changes the url reported here.
                        listener.onSuccess(url);
                    } else {
                        JSONObject error = jo.getJSONObject("error");
                        listener.onFailure(url, error.getInt("code"), error.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON, or lacks result or the error fields, ends here.
                    listener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION,
                            context.getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Transport failures are logged and passed on with HttpRequest's error number, not
                // mapped through parseFailure.
                LogUtils.e(TAG, "Response Data: " + errorNo + " : " + strMsg);
                if (listener != null) listener.onFailure(url, errorNo, strMsg);
            }
        });
        // onStart is reported only after the request has been handed to postJson.
        if (listener != null) listener.onStart(url);
    }

    public interface OnLogoutListener {
        void onStart(String url);

        void onSuccess(String url);

        void onFailure(String url, int errorNo, String errorMsg);
    }
}
