/*
 * Asks the one-stop backend how many terminals an account has installed and the most it may
 * manage. getInfo announces the request and sends the token, plus sn and uid when they are
 * non-empty, as a GET query. It parses the JSON envelope into onSuccess with installed and max, or
 * onFailure with the server's code or -1 for a parse error. Token, sn and uid are fixed at
 * construction, so one instance always queries the same account and device. Callbacks run only
 * when a listener was set before getInfo.
 */
package com.lenovo.tv.model.serverapi.api;

import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.filelogger.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// 一站式查询终端接口可管理量
public class OneServerTermLimitApi extends OneServerBaseApi {
    private static final String TAG = OneServerTermLimitApi.class.getSimpleName();
    private final String token;
    private final String sn;
    private final String uid;
    private OnTerminalListener onTerminalListener;

    private String url;

    /**
     * sn and uid may be null or empty; either is then left out of the query instead of sent blank.
     */
    public OneServerTermLimitApi(String token, String sn, String uid) {
        this.token = token;
        this.sn = sn;
        this.uid = uid;
    }

    public void getInfo() {
        url = "https://cloud-service.example/oneserver/api/v2/user/terminal/limit";
        if (null != onTerminalListener) {
            onTerminalListener.onStart("https://cloud-service.example/oneserver/api/v2/user/terminal/limit");
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("token",token);
        // EmptyUtils decides emptiness, so an empty sn is omitted just like a null one.
        if (!EmptyUtils.isEmpty(sn)) {
            map.put("sn",sn);
        }
        if (!EmptyUtils.isEmpty(uid)) {
            map.put("uid",uid);
        }
        httpUtils.get(url, map, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String s) {
                // The raw response body is logged before parsing, even when no listener is set.
                LogUtils.d(TAG,"result = " + s + "");
                if (null != onTerminalListener) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // result decides the branch; if it is absent getBoolean throws and the
                        // catch below reports code -1.
                        if (jsonObject.getBoolean("result")) {
                            // installed and max are read from data as ints; a missing or
                            // non-numeric value throws and the listener gets onFailure.
                            jsonObject = jsonObject.getJSONObject("data");
                            int installed = jsonObject.getInt("installed");
                            int max = jsonObject.getInt("max");
                            onTerminalListener.onSuccess(url,installed,max);
                        } else {
                            // error.msg is read before error.code, so a missing msg fails before
                            // code is checked and ends in the -1 catch.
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
        void onSuccess(String url, int installed, int max);
        void onFailure(String url, int retCode, String retErrMsg);
    }
}
