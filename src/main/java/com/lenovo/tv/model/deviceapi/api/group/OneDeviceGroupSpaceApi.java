/*
 * Manages group spaces on the device: create, dissolve, list, hand over the admin role and rename.
 * Every call posts a "group_space" request to the user endpoint, with a "cmd" value that selects
 * the operation. The four changing calls share one response handler and report to OnGroupListener.
 * Listing has its own handler, which decodes the "data" array into GroupSpace objects for
 * OnGetGroupSpaceListener. The two listeners are independent, so a caller sets only the one
 * matching the calls it makes.
 */
package com.lenovo.tv.model.deviceapi.api.group;

import com.google.gson.reflect.TypeToken;
import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.OneDeviceBaseApi;
import com.lenovo.tv.model.deviceapi.bean.GroupSpace;
import com.lenovo.tv.utils.GsonUtils;
import com.lenovo.tv.utils.MapUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OneDeviceGroupSpaceApi extends OneDeviceBaseApi {

    /**
     * Receives only list results; changes to groups never reach it.
     */
    private OnGetGroupSpaceListener onGetGroupSpaceListener;
    /**
     * Shared by add, delete, admin change and update, so with several calls in flight the
     * callbacks cannot be told apart by URL alone.
     */
    private OnGroupListener onGroupListener;

    /**
     * Computed once per instance by a field initializer, which runs after the base constructor has
     * stored the session.
     */
    private final String url = genOneDeviceApiUrl("/oneapi/v1/user");

    public OneDeviceGroupSpaceApi(LoginSession session) {
        super(session);
    }

    /**
     * 创建群（desc 参数未使用，始终发送空描述）
     */
    public void addGroupSpace(String name, String desc) {
        // mapOf seeds the map with alternating key/value pairs, here {"cmd":"add","name":name},
        // and later entries are added with put.
        HashMap<String, Object> data = MapUtils.mapOf("cmd", "add", "name", name);
        data.put("desc", "");
        if (onGroupListener != null) {
            onGroupListener.onStart(url);
        }
        httpUtils.postJson(url, new RequestBody("group_space", session, data), onHttpListener);
    }


    /**
     * Reads the reply as {"result": bool, "error": {"code", "msg"}}; when onGroupListener is null
     * the reply is ignored entirely, without being parsed.
     */
    private final OnHttpListener<String> onHttpListener = new OnHttpListener<String>() {

        @Override
        public void onSuccess(String s) {
            if (onGroupListener != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("result")) {
                        onGroupListener.onSuccess(url);
                    } else {
                        // Both fields come from the same "error" object; a missing "error" or
                        // "code" throws JSONException and is reported as code 5000 below.
                        String msg = jsonObject.getJSONObject("error").getString("msg");
                        int code = jsonObject.getJSONObject("error").getInt("code");
                        onGroupListener.onFailure(url, code, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 5000 marks a reply that could not be parsed, and it goes to the same
                    // onFailure path as a device-reported error.
                    onGroupListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }
        }

        @Override
        public void onFailure(Throwable t, int code, String strMsg) {
            // Transport failures keep the code and message from the HTTP layer, so callers see
            // those alongside device codes and 5000.
            if (onGroupListener != null) {
                onGroupListener.onFailure(url, code, strMsg);
            }
        }
    };


    /**
     * 解散群
     */
    public void delGroupSpace(int gid) {
        // gid is added as an int, so it is posted as a JSON number, not a string.
        HashMap<String, Object> data = MapUtils.mapOf("cmd", "del");
        data.put("gid", gid);
        if (onGroupListener != null) {
            onGroupListener.onStart(url);
        }
        httpUtils.postJson(url, new RequestBody("group_space", session, data), onHttpListener);

    }

    /**
     * 获取群列表
     */
    public void getGroupSpaceList() {
        HashMap<String, Object> data = MapUtils.mapOf("cmd", "list");
        if (onGetGroupSpaceListener != null) {
            onGetGroupSpaceListener.onStart(url);
        }
        // A dedicated handler is used because this reply carries a payload that the shared handler
        // would discard.
        httpUtils.postJson(url, new RequestBody("group_space", session, data), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String s) {
                if (onGetGroupSpaceListener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.getBoolean("result")) {
                            // The anonymous TypeToken subclass keeps the generic type
                            // ArrayList<GroupSpace> at runtime, so Gson builds GroupSpace elements
                            // instead of plain maps.
                            Type typeOfList = new TypeToken<ArrayList<GroupSpace>>() {
                            }.getType();
                            // getString returns the "data" value as JSON text, which is then
                            // decoded a second time by Gson into the list.
                            ArrayList<GroupSpace> groupSpaceList = GsonUtils.decodeJSON(jsonObject.getString("data"), typeOfList);
                            onGetGroupSpaceListener.onSuccess(url, groupSpaceList);
                        } else {
                            String msg = jsonObject.getJSONObject("error").getString("msg");
                            int code = jsonObject.getJSONObject("error").getInt("code");
                            onGetGroupSpaceListener.onFailure(url, code, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onGetGroupSpaceListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int code, String strMsg) {
                if (onGetGroupSpaceListener != null) {
                    onGetGroupSpaceListener.onFailure(url, code, strMsg);
                }
            }
        });
    }

    /**
     * 更改群管理员
     */
    public void modifyAdmin(int gid, String to_user) {
        // to_user names the member who takes over as admin of group gid.
        HashMap<String, Object> data = MapUtils.mapOf("cmd", "ch_admin");
        data.put("gid", gid);
        data.put("to_user", to_user);
        if (onGroupListener != null) {
            onGroupListener.onStart(url);
        }
        httpUtils.postJson(url, new RequestBody("group_space", session, data), onHttpListener);
    }

    /**
     * 修改群空间（desc 参数未使用，始终发送空描述）
     */
    public void updateGroupSpace(int gid, String name, String desc) {
        HashMap<String, Object> data = MapUtils.mapOf("cmd", "update");
        data.put("gid", gid);
        data.put("name", name);
        data.put("desc", "");
        if (onGroupListener != null) {
            onGroupListener.onStart(url);
        }
        httpUtils.postJson(url, new RequestBody("group_space", session, data), onHttpListener);
    }


    public void setOnGetGroupSpaceListener(OnGetGroupSpaceListener onGetGroupSpaceListener) {
        this.onGetGroupSpaceListener = onGetGroupSpaceListener;
    }

    public void setOnGroupListener(OnGroupListener onGroupListener) {
        this.onGroupListener = onGroupListener;
    }

    /**
     * Callbacks for create, delete, admin change and update; onSuccess carries no payload, only
     * confirmation.
     */
    public interface OnGroupListener {
        void onStart(String url);

        void onSuccess(String url);

        void onFailure(String url, int resultCode, String result);
    }

    /**
     * onSuccess delivers the decoded group list together with the request URL.
     */
    public interface OnGetGroupSpaceListener {
        void onStart(String url);

        void onSuccess(String url, ArrayList<GroupSpace> groupSpaceList);

        void onFailure(String url, int resultCode, String result);
    }
}
