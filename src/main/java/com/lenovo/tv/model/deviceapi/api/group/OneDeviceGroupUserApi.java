/*
 * Lists and manages the members of one group space on the device. Each call posts a "group_space"
 * request to the user endpoint, and "cmd" selects the action. Member listing decodes the "data"
 * array into GroupUser objects and reports them to OnGetGroupUserListener. The two manageGroupUser
 * overloads act on one member or on several members and report to OnManageGroupUserListener. Every
 * handler logs the raw reply and then maps {"result","error"} replies to success, to the device's
 * error, or to code 5000 when parsing fails.
 */
package com.lenovo.tv.model.deviceapi.api.group;

import com.google.gson.reflect.TypeToken;
import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.OneDeviceBaseApi;
import com.lenovo.tv.model.deviceapi.bean.GroupUser;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.GsonUtils;
import com.lenovo.tv.utils.MapUtils;
import com.lenovo.tv.utils.filelogger.LogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OneDeviceGroupUserApi extends OneDeviceBaseApi {

    private static final String TAG = OneDeviceGroupUserApi.class.getSimpleName();

    /**
     * Receives only member-list results.
     */
    private OnGetGroupUserListener onGetGroupUserListener;
    /**
     * Shared by both manageGroupUser overloads, so their results arrive through the same
     * callbacks.
     */
    private OnManageGroupUserListener onManageGroupUserListener;

    /**
     * Computed once per instance, after the base constructor has stored the session.
     */
    private final String url = genOneDeviceApiUrl("/oneapi/v1/user");

    public OneDeviceGroupUserApi(LoginSession session) {
        super(session);
    }

    /**
     * 获取群成员列表
     *
     * @param gid 群的gid
     */
    public void getGroupUserList(int gid) {
        // gid selects the group whose members are listed.
        HashMap<String, Object> data = MapUtils.mapOf("cmd", "list_member");
        data.put("gid", gid);
        if (onGetGroupUserListener != null) {
            onGetGroupUserListener.onStart(url);
        }
        httpUtils.postJson(url, new RequestBody("group_space", session, data), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String s) {
                // The raw reply is logged before the listener check, so it appears in the log even
                // when no listener is set.
                LogUtils.e(TAG, "result = " + s);
                if (onGetGroupUserListener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.getBoolean("result")) {
                            // The TypeToken subclass keeps ArrayList<GroupUser> at runtime so Gson
                            // creates GroupUser elements; "data" is fetched as JSON text and
                            // decoded a second time.
                            Type typeOfList = new TypeToken<ArrayList<GroupUser>>() {
                            }.getType();
                            ArrayList<GroupUser> groupUserList = GsonUtils.decodeJSON(jsonObject.getString("data"), typeOfList);
                            onGetGroupUserListener.onSuccess(url, groupUserList);
                        } else {
                            String msg = jsonObject.getJSONObject("error").getString("msg");
                            int code = jsonObject.getJSONObject("error").getInt("code");
                            onGetGroupUserListener.onFailure(url, code, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 5000 marks a reply that could not be parsed, such as one missing
                        // "result" or "error".
                        onGetGroupUserListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int code, String strMsg) {
                if (onGetGroupUserListener != null) {
                    onGetGroupUserListener.onFailure(url, code, strMsg);
                }
            }
        });
    }


    /**
     * 管理单个群成员
     *
     * @param cmd      操作命令
     * @param gid      群的gid
     * @param username 成员用户名
     * @param perm     权限，为空时不发送
     */
    public void manageGroupUser(String cmd, int gid, String username, String perm) {
        // cmd is passed through unchecked, so any command the device accepts for one member can be
        // sent here.
        HashMap<String, Object> data = MapUtils.mapOf("cmd", cmd);
        data.put("gid", gid);
        data.put("username", username);
        if (onManageGroupUserListener != null) {
            onManageGroupUserListener.onStart(url);
        }
        // For example, perm null or "" sends {"cmd","gid","username"} only, while perm "rw" adds
        // "perm":"rw".
        if (!EmptyUtils.isEmpty(perm)) {
            data.put("perm", perm);
        }
        httpUtils.postJson(url, new RequestBody("group_space", session, data), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.e(TAG, "result = " + s);
                if (onManageGroupUserListener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // A missing "result" throws JSONException here and ends in the 5000
                        // failure.
                        boolean result = jsonObject.getBoolean("result");
                        if (result) {
                            // onSuccess is reached only when result is true, so its boolean
                            // argument is always true.
                            onManageGroupUserListener.onSuccess(url, result);
                        } else {
                            String msg = jsonObject.getJSONObject("error").getString("msg");
                            int code = jsonObject.getJSONObject("error").getInt("code");
                            onManageGroupUserListener.onFailure(url, code, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onManageGroupUserListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int code, String strMsg) {
                if (onManageGroupUserListener != null) {
                    onManageGroupUserListener.onFailure(url, code, strMsg);
                }
            }
        });
    }


    /**
     * 管理多个群成员；ch_admin 时把管理员转让给列表中的第一个用户
     *
     * @param cmd      操作命令
     * @param gid      群的gid
     * @param username 成员用户名列表
     */
    public void manageGroupUser(String cmd, int gid, ArrayList<String> username) {
        // The request shape depends on cmd: either a single "to_user" or a "username" array.
        HashMap<String, Object> data = MapUtils.mapOf("cmd", cmd);
        data.put("gid", gid);
        // The comparison ignores case, so "CH_ADMIN" also takes the admin hand-over path.
        if ("ch_admin".equalsIgnoreCase(cmd)) {
            // Only the first name is used; an empty list throws IndexOutOfBoundsException here,
            // before onStart fires and before anything is posted.
            data.put("to_user", username.get(0));   //新管理员
        } else {
            // toArray turns the list into an Object[], for example ["a","b"], so the names are
            // posted as one array of usernames.
            data.put("username", username.toArray());   //用户名列表
        }
        if (onManageGroupUserListener != null) {
            onManageGroupUserListener.onStart(url);
        }
        httpUtils.postJson(url, new RequestBody("group_space", session, data), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String s) {
                // Reply handling is the same as in the single-member overload, so both report
                // through onManageGroupUserListener in the same way.
                LogUtils.e(TAG, "result = " + s);
                if (onManageGroupUserListener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        boolean result = jsonObject.getBoolean("result");
                        if (result) {
                            onManageGroupUserListener.onSuccess(url, result);
                        } else {
                            String msg = jsonObject.getJSONObject("error").getString("msg");
                            int code = jsonObject.getJSONObject("error").getInt("code");
                            onManageGroupUserListener.onFailure(url, code, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onManageGroupUserListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int code, String strMsg) {
                if (onManageGroupUserListener != null) {
                    onManageGroupUserListener.onFailure(url, code, strMsg);
                }
            }
        });
    }


    public void setOnGetGroupUserListener(OnGetGroupUserListener onGetGroupUserListener) {
        this.onGetGroupUserListener = onGetGroupUserListener;
    }

    public void setOnManageGroupUserListener(OnManageGroupUserListener onManageGroupUserListener) {
        this.onManageGroupUserListener = onManageGroupUserListener;
    }

    /**
     * onSuccess delivers the decoded members of the requested group.
     */
    public interface OnGetGroupUserListener {
        void onStart(String url);

        void onSuccess(String url, ArrayList<GroupUser> groupUserList);

        void onFailure(String url, int resultCode, String result);
    }

    /**
     * Callbacks for adding, removing or changing members, whether they are sent one at a time or
     * as a list.
     */
    public interface OnManageGroupUserListener {
        void onStart(String url);

        /**
         * b is the reply's "result" value, which is true whenever this method is called.
         */
        void onSuccess(String url, boolean b);

        void onFailure(String url, int resultCode, String result);
    }
}
