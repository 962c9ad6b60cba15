/*
 * Deletes terminals from a user's account on the one-stop backend. The constructor copies the
 * given terminal id list. delete builds a map of the token, sn and uid when non-empty, and the ids
 * under "tid" when the list is non-empty, then posts it to the terminal path with "/delete"
 * appended. The reply's result flag selects onSuccess or onFailure with the server's error, and a
 * body that cannot be parsed gives code -1.
 */
package com.lenovo.tv.model.serverapi.api;

import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.filelogger.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// 一站式管理终端接口
public class OneServerTermManageApi extends OneServerBaseApi {
    private static final String TAG = OneServerTermManageApi.class.getSimpleName();
    private final String token;
    private final String sn;
    private final String uid;
    /**
     * Holds its own copy of the ids, so later changes to the caller's list do not alter what
     * delete sends; a null list makes addAll throw a NullPointerException.
     */
    private final ArrayList tidList = new ArrayList();
    private OnTerminalListener onTerminalListener;

    private String url;

    public OneServerTermManageApi(String token, String sn, String uid, ArrayList list) {
        this.token = token;
        this.sn = sn;
        this.uid = uid;
        tidList.addAll(list);
    }

    public void delete() {
        url = "https://cloud-service.example/oneserver/api/v2/user/terminal";
        if (null != onTerminalListener) {
            onTerminalListener.onStart("https://cloud-service.example/oneserver/api/v2/user/terminal");
        }
        // Values are typed Object because tid is a list, which is why the request goes through
        // postObject instead of post.
        HashMap<String, Object> map = new HashMap<>();
        map.put("token",token);
        if (!EmptyUtils.isEmpty(sn)) {
            map.put("sn",sn);
        }
        if (!EmptyUtils.isEmpty(uid)) {
            map.put("uid",uid);
        }
        // An empty id list sends no tid key at all, leaving only the token and identifiers.
        if (!EmptyUtils.isEmpty(tidList)) {
            map.put("tid",tidList);
        }
        // Only the request path gets the "/delete" suffix; url keeps the base path, so the url
        // reported to the listener has no suffix.
        httpUtils.postObject(url + "/delete", map, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.d(TAG,"result = " + s + "");
                if (null != onTerminalListener) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.getBoolean("result")) {
                            onTerminalListener.onSuccess(url);
                        } else {
                            String error = jsonObject.getJSONObject("error").getString("msg");
                            int code = jsonObject.getJSONObject("error").getInt("code");
                            onTerminalListener.onFailure(url,code,error);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onTerminalListener.onFailure(url, -1, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, int p2, String errorMsg) {
                if (null != onTerminalListener) {
                    onTerminalListener.onFailure(url, p2, errorMsg);
                }
            }
        });
    }

    public void setOnTerminalListener(OnTerminalListener listener) {
        this.onTerminalListener = listener;
    }

    public interface OnTerminalListener {
        void onStart(String url);
        void onSuccess(String url);
        void onFailure(String url, int retCode, String retErrMsg);
    }
}
