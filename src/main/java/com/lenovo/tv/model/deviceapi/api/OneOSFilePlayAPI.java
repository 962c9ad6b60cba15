/*
 * Builds one play request whose cmd depends on whether setData was called, and reports the
 * duration and offset held in the reply's data. isUpdate stays true once set, so every later
 * manage call on the same instance sends update with the last values given. Reading the position
 * again without writing needs a fresh instance.
 */
package com.lenovo.tv.model.deviceapi.api;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file's play position on the device ("play" on /oneapi/v1/file): without setData it reads
 * the stored position ("info"), with it stores offset, duration and state first ("update").
 * Either way the reply holds what is stored.
 */
public class OneOSFilePlayAPI extends OneDeviceBaseApi {

    private OnPlayListener listener;
    /**
     * Set only by setData and never cleared.
     */
    private boolean isUpdate = false;
    private int offset;
    private int duration;
    private int state;

    public OneOSFilePlayAPI(LoginSession session) {
        super(session);
    }

    /**
     * @param state 1 when the file was played to the end
     */
    public void setData(int offset, int duration, int state) {
        this.isUpdate = true;
        this.offset = offset;
        this.duration = duration;
        this.state = state;
    }

    public void manage(String path, int fid) {
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        HashMap<String, Object> params = new HashMap<>();
        // For example, after setData(120, 3600, 0), manage(path, 7) sends update with path, fid 7,
        // offset 120, duration 3600 and state 0. Without setData it sends only info, path and fid.
        params.put("cmd", isUpdate ? "update" : "info");
        params.put("path", path);
        params.put("fid", fid);
        if (isUpdate) {
            params.put("offset", offset);
            params.put("duration", duration);
            params.put("state", state);
        }
        httpUtils.postJson(url, new RequestBody("play", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String s) {
                if (listener == null) return;
                try {
                    JSONObject jo = new JSONObject(s);
                    if (jo.getBoolean("result")) {
                        JSONObject data = jo.getJSONObject("data");
                        // Both fields must be in data or the reply counts as ERR_JSON_EXCEPTION.
                        // The listener gets duration before offset, the reverse of setData's
                        // order.
                        listener.onSuccess(url, data.getInt("duration"), data.getInt("offset"));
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
                // Transport failures pass through with HttpRequest's error number, unmapped.
                if (listener != null) listener.onFailure(url, errorNo, strMsg);
            }
        });
        // onStart is reported after the request has been posted.
        if (listener != null) listener.onStart(url);
    }

    public void setOnListener(OnPlayListener listener) {
        this.listener = listener;
    }

    public interface OnPlayListener {
        void onStart(String url);

        void onSuccess(String url, int duration, int offset);

        void onFailure(String url, int errorNo, String errorMsg);
    }
}
