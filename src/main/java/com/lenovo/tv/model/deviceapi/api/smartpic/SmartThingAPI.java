/*
 * Reads thing clusters from the device: a list of clusters, which can be paged, and the avatar of
 * one cluster. Both methods choose the smartalbum or smartkit path from a flag fixed at
 * construction, write the address into the inherited url field, post a "thing" request body and
 * then call onStart on their own listener. The list call goes through the shared httpUtils, while
 * the avatar call builds a separate HttpRequest each time. Each method returns without sending
 * anything when its listener is unset.
 */
package com.lenovo.tv.model.deviceapi.api.smartpic;

import com.google.gson.reflect.TypeToken;
import com.lenovo.tv.R;
import com.lenovo.tv.http.HttpRequest;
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

public class SmartThingAPI extends OneDeviceBaseApi {

    private static final String TAG = SmartThingAPI.class.getSimpleName();
    /**
     * Set once from the session's device feature; true picks the smartalbum path.
     */
    private final boolean isTuboAlbum;

    private OnGetSmartThingsListener onGetSmartThingsListener;
    private OnGetTingAvatarListener onGetTingAvatarListener;

    public SmartThingAPI(LoginSession session) {
        super(session);
        isTuboAlbum = session.getDeviceFeature().isTuboAlbum();
    }

    /**
     * 获取智能事物列表
     *
     * @param listOnly 为 true 时请求 list，否则请求 list_all
     * @param page     当前页，小于 0 时不分页
     * @param num      每页的条目数
     */
    public void getSmartThings(boolean listOnly, int page, int num) {
        if (onGetSmartThingsListener == null) {
            return;
        }

        String api;
        if (isTuboAlbum) {
            api = "/oneapi/v1/smartalbum";
        } else {
            api = "/oneapi/v1/smartkit";
        }
        url = genOneDeviceApiUrl(api);
        HashMap<String, Object> params = new HashMap<>();
        // listOnly true sends the list command, and false sends list_all.
        params.put("cmd", (listOnly ? "list" : "list_all"));
        // A negative page leaves out both page and num, so the request asks for the whole list;
        // for example, getSmartThings(true, -1, 30) sends only cmd "list".
        if (page >= 0) {
            params.put("page", page);
            params.put("num", num);
        }
        httpUtils.postJson(url, new RequestBody("thing", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.getBoolean("result")) {
                        Type listType = new TypeToken<List<SmartClustering>>() {
                        }.getType();
                        // data is decoded straight into the cluster list with the generic type
                        // captured by the TypeToken.
                        ArrayList<SmartClustering> list = GsonUtils.decodeJSON(jsonObject.getString("data"), listType);

                        onGetSmartThingsListener.onSuccess(url, list);
                    } else {
                        JSONObject error = jsonObject.getJSONObject("error");
                        int code = error.getInt("code");
                        String message = error.getString("msg");
                        onGetSmartThingsListener.onFailure(url, code, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // JSON parse failures become code 5000 with a localized message.
                    onGetSmartThingsListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                onGetSmartThingsListener.onFailure(url, errorNo, strMsg);
            }
        });

        onGetSmartThingsListener.onStart(url);
    }

    /**
     * 获取物体聚类的头像
     *
     * @param cid 指定的聚类 id
     */
    public void getAvatar(String cid) {
        if (onGetTingAvatarListener == null) {
            return;
        }

        String api;
        if (isTuboAlbum) {
            api = "/oneapi/v1/smartalbum";
        } else {
            api = "/oneapi/v1/smartkit";
        }
        url = genOneDeviceApiUrl(api);
        HashMap params = MapUtils.mapOf("cmd", "avatar", "cid", cid);
        // A fresh HttpRequest is created for every avatar call instead of reusing httpUtils, and
        // its constructor argument of 3 is passed as given.
        HttpRequest<String> request = new HttpRequest<>(3);
        request.postJson(url, new RequestBody("thing", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.getBoolean("result")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // This local cid shadows the method's cid parameter, so the listener
                        // receives the id that the server returned rather than the one requested.
                        String cid = data.getString("cid");
                        String avatar = data.getString("avatar");

                        onGetTingAvatarListener.onSuccess(url, cid, avatar);
                    } else {
                        JSONObject error = jsonObject.getJSONObject("error");
                        String msg = error.getString("msg");
                        int code = error.getInt("code");
                        // When result is false, the server's error code and message are forwarded
                        // as they are.
                        onGetTingAvatarListener.onFailure(url, code, msg);
                    }
                } catch (JSONException e) {
                    onGetTingAvatarListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                onGetTingAvatarListener.onFailure(url, errorNo, strMsg);
            }
        });

        // onStart is called after the request has been handed off.
        onGetTingAvatarListener.onStart(url);
    }

    public void setOnGetSmartThingsListener(OnGetSmartThingsListener onGetSmartThingsListener) {
        this.onGetSmartThingsListener = onGetSmartThingsListener;
    }

    public void setOnGetTingAvatarListener(OnGetTingAvatarListener onGetTingAvatarListener) {
        this.onGetTingAvatarListener = onGetTingAvatarListener;
    }

    /**
     * Callbacks for getAvatar; onSuccess carries the returned cluster id and the avatar string.
     */
    public interface OnGetTingAvatarListener {
        void onStart(String url);

        void onSuccess(String url, String cid, String avatar);

        void onFailure(String url, int errorNo, String strMsg);
    }

    /**
     * Callbacks for getSmartThings; onSuccess gets the decoded cluster list along with the current
     * url field.
     */
    public interface OnGetSmartThingsListener {
        void onStart(String url);

        void onSuccess(String url, ArrayList<SmartClustering> list);

        void onFailure(String url, int errorNo, String strMsg);
    }
}
