/*
 * Posts a timeline list request with the chosen unit and file type and parses a true result's data
 * array into TimeLineInfo objects in the order the server sends them. Every item must carry time,
 * path and count. A missing field in any item throws JSONException, so the whole reply is reported
 * as ERR_JSON_EXCEPTION rather than as a partial list. A false result reports the device's error
 * code and message.
 */
package com.lenovo.tv.model.deviceapi.api;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.bean.TimeLineInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the media library grouped by time ("timeline" on /oneapi/v1/file): one entry per
 * month (day, year) with its newest file and the file count, newest first.
 */
public class OneDeviceTimelineApi extends OneDeviceBaseApi {

    private OnListListener listener;

    public OneDeviceTimelineApi(LoginSession session) {
        super(session);
    }

    /**
     * @param unit  "month", "day" or "year"
     * @param ftype server type name: "video", "pic", "audio" or "all"
     */
    public void list(String unit, String ftype) {
        // url is a field read when the reply arrives, so a second list call on this instance
        // before the first reply changes the url that reply reports.
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        HashMap<String, Object> params = new HashMap<>();
        params.put("cmd", "list");
        params.put("unit", unit);
        params.put("ftype", ftype);
        // The body names the timeline method and carries the session token with cmd, unit and
        // ftype.
        httpUtils.postJson(url, new RequestBody("timeline", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String s) {
                // With no listener set, the reply is not parsed.
                if (listener == null) return;
                try {
                    JSONObject jo = new JSONObject(s);
                    if (jo.getBoolean("result")) {
                        ArrayList<TimeLineInfo> list = new ArrayList<>();
                        JSONArray data = jo.getJSONArray("data");
                        // An empty data array yields an empty list, which is still reported as
                        // success.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            // org.json getInt also accepts a numeric string, so a count sent as
                            // "12" is read as 12.
                            list.add(new TimeLineInfo(item.getString("time"), item.getString("path"), item.getInt("count")));
                        }
                        listener.onSuccess(url, list);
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

    public void setOnListener(OnListListener listener) {
        this.listener = listener;
    }

    public interface OnListListener {
        void onStart(String url);

        void onSuccess(String url, ArrayList<TimeLineInfo> list);

        void onFailure(String url, int errorNo, String errorMsg);
    }
}
