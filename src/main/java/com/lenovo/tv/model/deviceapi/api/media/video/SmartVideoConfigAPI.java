/*
 * Fetches the list of smart video types from /oneapi/v1/smartvideo with a "sheet" request whose
 * cmd is "info". Callers set the listener, and optionally an sid list, before calling
 * getVideoType; with no listener, nothing is sent. The response data is decoded with Gson into
 * SmartType objects. A false "result" is reported with the server's code and msg, and a parse
 * error with code 5000.
 */
package com.lenovo.tv.model.deviceapi.api.media.video;

import com.google.gson.reflect.TypeToken;
import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.OneDeviceBaseApi;
import com.lenovo.tv.model.deviceapi.bean.video.SmartType;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.GsonUtils;
import com.lenovo.tv.utils.MapUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 媒体管理中智能视频类型接口
 */
public class SmartVideoConfigAPI extends OneDeviceBaseApi {

    private static final String TAG = SmartVideoConfigAPI.class.getSimpleName();

    private final String url = genOneDeviceApiUrl("/oneapi/v1/smartvideo");

    private OnGetSmartVideoTypeListener onGetSmartVideoTypeListener;
    /**
     * Optional filter. It is sent only when EmptyUtils reports it non-empty, so an unset or empty
     * list leaves the sid key out.
     */
    private ArrayList<Integer> sid;

    public SmartVideoConfigAPI(LoginSession session) {
        super(session);
    }

    public void getVideoType() {
        if (onGetSmartVideoTypeListener == null) {
            return;
        }
        HashMap<String, Object> params = MapUtils.mapOf("cmd", "info");
        if (!EmptyUtils.isEmpty(sid)) {
            // The list object itself is placed in the params, and the HTTP layer serializes it as
            // part of the JSON body.
            params.put("sid", sid);
        }

        httpUtils.postJson(url, new RequestBody("sheet", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.getBoolean("result")) {
                        Type type = new TypeToken<ArrayList<SmartType>>() {}.getType();
                        // The data string is decoded straight into SmartType objects with no
                        // further processing.
                        ArrayList<SmartType> list = GsonUtils.decodeJSON(jo.getString("data"), type);
                        onGetSmartVideoTypeListener.onSuccess(url, list);

                    } else {
                        JSONObject error = jo.getJSONObject("error");
                        int code = error.getInt("code");
                        String msg = error.getString("msg");
                        onGetSmartVideoTypeListener.onFailure(url, code, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onGetSmartVideoTypeListener.onFailure(url, 5000,
                            context.getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                onGetSmartVideoTypeListener.onFailure(url, errorNo, strMsg);
            }
        });

        // Called after the request has been handed to postJson, matching the order used in
        // StarAPI.
        onGetSmartVideoTypeListener.onStart(url);
    }

    public void setOnGetSmartVideoTypeListener(OnGetSmartVideoTypeListener onGetSmartVideoTypeListener) {
        this.onGetSmartVideoTypeListener = onGetSmartVideoTypeListener;
    }

    /**
     * Keeps the caller's list reference; it is read again on each getVideoType call.
     */
    public void setSid(ArrayList<Integer> sid) {
        this.sid = sid;
    }

    public interface OnGetSmartVideoTypeListener {
        void onStart(String url);

        void onSuccess(String url, ArrayList<SmartType> list);

        void onFailure(String url, int errorNo, String strMsg);
    }
}
