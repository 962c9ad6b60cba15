/*
 * Reads and changes a user's permissions on the device through /oneapi/v1/user; each call posts an
 * "fperm" request with the session. getPerm() sends cmd "auth" with a list of permission names.
 * Its reply is handled by the shared onHttpListener field, which decodes data with Gson into
 * OneUserPerm objects for OnGetUserPermListener. updatePerm() sends a caller-chosen cmd for one
 * permission and reports only the boolean result to OnUpdateUserPermListener through its own
 * inline callback. Both methods call onStart before posting and write the url field that the
 * callbacks later report as their tag.
 */
package com.lenovo.tv.model.deviceapi.api.userperm;

import com.google.gson.reflect.TypeToken;
import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.OneDeviceBaseApi;
import com.lenovo.tv.model.deviceapi.bean.OneUserPerm;
import com.lenovo.tv.utils.GsonUtils;
import com.lenovo.tv.utils.MapUtils;
import com.lenovo.tv.utils.filelogger.LogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OneDeviceGetUserPermApi extends OneDeviceBaseApi {
    private static final String TAG = OneDeviceGetUserPermApi.class.getSimpleName();
    /**
     * Shared by both requests and read by the callbacks when a reply arrives. Both methods set it
     * to the same path, so overlapping calls report the same tag.
     */
    private String url;

    public OneDeviceGetUserPermApi(LoginSession session) {
        super(session);
    }

    /**
     * Holds the most recently decoded permission list and is replaced on each successful getPerm
     * reply.
     */
    private ArrayList<OneUserPerm> oneDeviceUserPermsList = new ArrayList<>();

    private OnGetUserPermListener onGetUserPermListener;
    private OnUpdateUserPermListener onUpdateUserPermListener;


    /**
     * The permission names go in as a list under perm_name, whereas updatePerm sends a single
     * name.
     */
    public void getPerm(String userName, ArrayList<String> perms) {
        url = genOneDeviceApiUrl("/oneapi/v1/user");
        HashMap<String, Object> body = MapUtils.mapOf(
                "cmd", "auth",
                "username", userName
        );
        body.put("perm_name", perms);
        // Here onStart fires before the request is posted, the reverse of the order used by the
        // system APIs.
        if (onGetUserPermListener != null) {
            onGetUserPermListener.onStart(url);
        }
        httpUtils.postJson(url, new RequestBody("fperm", session, body), onHttpListener);
    }

    /**
     * cmd is passed through unchanged. perm is included only when it is exactly "r" or "rw", so
     * any other value, including null, sends the request without a perm key.
     */
    public void updatePerm(String userName, String cmd, String permName, String perm) {
        url = genOneDeviceApiUrl("/oneapi/v1/user");
        HashMap<String, Object> body = MapUtils.mapOf(
                "cmd", cmd,
                "username", userName
        );
        body.put("perm_name", permName);
        if ("r".equals(perm) || "rw".equals(perm)) {
            body.put("perm", perm);
        }
        if (onUpdateUserPermListener != null) {
            onUpdateUserPermListener.onStart(url);
        }
        httpUtils.postJson(url, new RequestBody("fperm", session, body), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String t) {
                if (onUpdateUserPermListener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        boolean result = jsonObject.getBoolean("result");
                        if (result) {
                            // result is true on this branch, so the listener's success call only
                            // ever receives true.
                            onUpdateUserPermListener.onSuccess(url, result);
                        } else {
                            JSONObject errorJsonObject = jsonObject.getJSONObject("error");
                            String msg = errorJsonObject.getString("msg");
                            int code = errorJsonObject.getInt("code");
                            onUpdateUserPermListener.onFailure(url, code, msg);
                        }
                    } catch (JSONException e) {
                        onUpdateUserPermListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (onUpdateUserPermListener != null) {
                    onUpdateUserPermListener.onFailure(url, errorNo, strMsg);
                }
            }
        });
    }

    public void setOnGetUserPermListener(OnGetUserPermListener onGetUserPermListener) {
        this.onGetUserPermListener = onGetUserPermListener;
    }

    public void setOnUpdateUserPermListener(OnUpdateUserPermListener onUpdateUserPermListener) {
        this.onUpdateUserPermListener = onUpdateUserPermListener;
    }

    public interface OnGetUserPermListener {
        void onStart(String tag);

        void onSuccess(String tag, ArrayList<OneUserPerm> oneDeviceUserPermsList);

        void onFailure(String tag, int errorNo, String strMsg);
    }

    public interface OnUpdateUserPermListener {
        void onStart(String tag);

        void onSuccess(String tag, boolean result);

        void onFailure(String tag, int errorNo, String strMsg);
    }


    /**
     * A raw-typed OnHttpListener kept as a field, so that every getPerm call reuses one callback,
     * which reports to whichever OnGetUserPermListener is set when the reply arrives.
     */
    private final OnHttpListener onHttpListener = new OnHttpListener<String>() {
        @Override
        public void onSuccess(String t) {
            // The whole reply body is logged at debug level before any parsing, even with no
            // listener set.
            LogUtils.d(TAG, "result = " + t);
            if (onGetUserPermListener != null) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    boolean result = jsonObject.getBoolean("result");
                    if (result) {
                        // A fresh list replaces the field, so the list handed to the previous
                        // onSuccess stays intact for a caller keeping that reference.
                        oneDeviceUserPermsList = new ArrayList<>();
                        Type type = new TypeToken<ArrayList<OneUserPerm>>() {
                        }.getType();
                        // The JSON text of data is decoded by GsonUtils using the generic type
                        // captured by the TypeToken subclass above, giving the list passed to
                        // onSuccess.
                        oneDeviceUserPermsList = GsonUtils.decodeJSON(jsonObject.getString("data"), type);
                        onGetUserPermListener.onSuccess(url, oneDeviceUserPermsList);
                    } else {
                        JSONObject errorJsonObject = jsonObject.getJSONObject("error");
                        String msg = errorJsonObject.getString("msg");
                        int code = errorJsonObject.getInt("code");
                        onGetUserPermListener.onFailure(url, code, msg);
                    }
                } catch (JSONException e) {
                    // A missing result, error or data field ends here and is reported as code
                    // 5000.
                    onGetUserPermListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            if (onGetUserPermListener != null) {
                onGetUserPermListener.onFailure(url, errorNo, strMsg);
            }
        }
    };
}
