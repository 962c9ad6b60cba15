/*
 * Fetches per-type file counts from the device and reports how many video, picture and audio files
 * it holds. getCount posts a "stat" request with an empty parameter map to /oneapi/v1/file, then
 * calls onStart. The reply's data array is folded into three counts delivered through onSuccess. A
 * false result flag or unparseable JSON goes to onFailure, and nothing is reported when no
 * listener is set.
 */
package com.lenovo.tv.model.deviceapi.api.file;

import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.OneDeviceBaseApi;
import com.lenovo.tv.utils.filelogger.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneDeviceFileDbCountApi extends OneDeviceBaseApi {
    private static final String TAG = OneDeviceFileDbCountApi.class.getSimpleName();

    private OnFileDbCountListListener listener;

    public OneDeviceFileDbCountApi(LoginSession loginSession) {
        super(loginSession);
        // Sets the session that getCount sends in the request body.
        this.session = loginSession.getSession();
    }

    public void getCount() {
        url = genOneDeviceApiUrl("/oneapi/v1/file");

        Map<String, Object> parameter = new HashMap<>();

        httpUtils.postJson(url, new RequestBody("stat", session, parameter), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                if (listener != null) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.getBoolean("result")) {
                            // Defaults of 0 mean that a missing "data" array or a type absent from
                            // it is reported as zero.
                            int videoCnt = 0, picCnt = 0, audioCnt = 0;
                            if (json.has("data")) {
                                JSONArray dataJsonArray = json.getJSONArray("data");
                                // Example: [{"type":"Video","count":12},{"type":"doc","count":3}]
                                // gives video 12, pic 0 and audio 0, because "doc" matches no
                                // branch.
                                for (int index = 0; index < dataJsonArray.length(); index++) {
                                    JSONObject item = (JSONObject) dataJsonArray.get(index);
                                    // Types are compared case-insensitively; if a type appears
                                    // twice, the later count overwrites the earlier one.
                                    if (item.getString("type").equalsIgnoreCase("video")) {
                                        videoCnt = item.getInt("count");
                                    } else if (item.getString("type").equalsIgnoreCase("pic")) {
                                        picCnt = item.getInt("count");
                                    } else if (item.getString("type").equalsIgnoreCase("audio")) {
                                        audioCnt = item.getInt("count");
                                    }
                                }
                            }
                            listener.onSuccess(url,videoCnt, picCnt, audioCnt);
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
                // Transport failures pass on the HTTP layer's error number and message unchanged.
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

    public void setOnFileDbCountListener(OnFileDbCountListListener listener) {
        this.listener = listener;
    }

    /**
     * onSuccess receives the three counts in the order video, picture, audio.
     */
    public interface OnFileDbCountListListener {
        void onSuccess(String url, int video, int pic, int audio);

        void onFailure(String url, int code, String msg);

        void onStart(String url);
    }
}
