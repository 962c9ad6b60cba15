/*
 * Sends a getsn request to an address given directly rather than from a LoginSession, using a
 * token the caller supplies, and reports the sn string from the reply's data. Unlike the other
 * device calls here, it maps transport exceptions through parseFailure. An unknown host, a refused
 * connection or a timeout therefore reach the listener as the matching HttpErrorNo values.
 */
package com.lenovo.tv.model.deviceapi.api;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the device at ip:port for its serial number ("getsn" on /oneapi/v1/sys), e.g. to tell
 * whether a LAN address reaches the signed-in device.
 */
public class OneOSGetSNAPI extends OneDeviceBaseApi {

    private OnGetSNListener listener;

    public OneOSGetSNAPI(String session, String ip, String port, boolean isHttp) {
        super(ip, port, isHttp);
        // Set after super because the ip and port constructors leave session unset.
        this.session = session;
    }

    public void getSN() {
        url = genOneDeviceApiUrl("/oneapi/v1/sys");
        // null parameters, because this command takes none.
        httpUtils.postJson(url, new RequestBody("getsn", session, null), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String s) {
                if (listener == null) return;
                try {
                    JSONObject jo = new JSONObject(s);
                    if (jo.getBoolean("result")) {
                        // A true result without data or sn throws JSONException and is reported as
                        // ERR_JSON_EXCEPTION.
                        listener.onSuccess(url, jo.getJSONObject("data").getString("sn"));
                    } else {
                        JSONObject error = jo.getJSONObject("error");
                        listener.onFailure(url, error.getInt("code"), error.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(url, HttpErrorNo.ERR_JSON_EXCEPTION,
                            context.getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Any other throwable, or none, keeps the errorNo that HttpRequest gave.
                if (listener != null) listener.onFailure(url, parseFailure(t, errorNo), strMsg);
            }
        });
        if (listener != null) listener.onStart(url);
    }

    public void setOnListener(OnGetSNListener listener) {
        this.listener = listener;
    }

    public interface OnGetSNListener {
        void onStart(String url);

        void onSuccess(String url, String sn);

        void onFailure(String url, int errorNo, String errorMsg);
    }
}
