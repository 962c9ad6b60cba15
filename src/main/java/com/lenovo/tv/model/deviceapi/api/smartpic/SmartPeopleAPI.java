/*
 * Requests the list of person clusters from the device and delivers it to a single listener. The
 * endpoint path depends on a flag read from the session at construction, and the request goes out
 * as a "person" body with the list command. Nothing is sent unless the listener has been set, and
 * onStart follows the hand-off of the request.
 */
package com.lenovo.tv.model.deviceapi.api.smartpic;

import com.google.gson.reflect.TypeToken;
import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.OneDeviceBaseApi;
import com.lenovo.tv.model.deviceapi.bean.pic.SmartClustering;
import com.lenovo.tv.utils.GsonUtils;
import com.lenovo.tv.utils.MapUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartPeopleAPI extends OneDeviceBaseApi {
    private static final String TAG = SmartPeopleAPI.class.getSimpleName();

    /**
     * Fixed at construction from the session's device feature; it chooses between the smartalbum
     * and smartkit paths.
     */
    private final boolean isTuboAlbum;
    private OnGetSmartPeoplesListener onGetSmartPeoplesListener;

    public SmartPeopleAPI(LoginSession session) {
        super(session);
        isTuboAlbum = session.getDeviceFeature().isTuboAlbum();
    }

    /**
     * 获取智能人物列表
     *
     * @param showHidden 是否显示忽略人物的标志
     * @param page       当前页，小于 0 时不分页
     * @param num        每页的条目数
     */
    public void getSmartPeoples(int showHidden, int page, int num) {
        if (onGetSmartPeoplesListener == null) {
            return;
        }

        String api;
        if (isTuboAlbum) {
            api = "/oneapi/v1/smartalbum";
        } else {
            api = "/oneapi/v1/smartkit";
        }
        // Stored in the inherited url field, which the callbacks read when they fire.
        url = genOneDeviceApiUrl(api);
        HashMap params = MapUtils.mapOf("cmd", "list");
        // showHidden is passed through as an integer, and its value is not checked.
        params.put("show_hidden", showHidden);
        // Paging is optional: any negative page leaves out both page and num, so
        // getSmartPeoples(0, -1, 50) sends only cmd and show_hidden.
        if (page >= 0) {
            params.put("page", page);
            params.put("num", num);
        }
        httpUtils.postJson(url, new RequestBody("person", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.getBoolean("result")) {
                        Type listType = new TypeToken<List<SmartClustering>>() {
                        }.getType();
                        // On success, data is the cluster array; a missing data field throws and
                        // is reported with code 5000.
                        ArrayList<SmartClustering> list = GsonUtils.decodeJSON(jsonObject.getString("data"), listType);

                        onGetSmartPeoplesListener.onSuccess(url, list);
                    } else {
                        JSONObject error = jsonObject.getJSONObject("error");
                        int code = error.getInt("code");
                        String message = error.getString("msg");
                        onGetSmartPeoplesListener.onFailure(url, code, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onGetSmartPeoplesListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Transport failures pass the HTTP layer's error number and message straight to
                // the listener.
                onGetSmartPeoplesListener.onFailure(url, errorNo, strMsg);
            }
        });

        // onStart fires after the request has been passed to postJson.
        onGetSmartPeoplesListener.onStart(url);
    }

    public void setOnGetSmartPeoplesListener(OnGetSmartPeoplesListener onGetSmartPeoplesListener) {
        this.onGetSmartPeoplesListener = onGetSmartPeoplesListener;
    }

    public interface OnGetSmartPeoplesListener {
        void onStart(String url);

        void onSuccess(String url, ArrayList<SmartClustering> list);

        void onFailure(String url, int errorNo, String strMsg);
    }
}
