/*
 * Fetches the list of terminals registered to a user from the one-stop backend. getList announces
 * the request and sends the token, with sn and uid when present, as GET parameters. On a true
 * result it decodes data into an ArrayList of TerminalInfo with Gson before calling onSuccess. A
 * false result forwards the server's error code and message, and a JSON parse error gives code -1.
 * The listener must be set before getList, since each callback is skipped when it is null.
 */
package com.lenovo.tv.model.serverapi.api;

import com.google.gson.reflect.TypeToken;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.model.serverapi.bean.TerminalInfo;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.GsonUtils;
import com.lenovo.tv.utils.filelogger.LogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OneServerTerminalApi extends OneServerBaseApi {
    private static final String TAG = OneServerTerminalApi.class.getSimpleName();
    private final String token;
    private final String sn;
    private final String uid;
    private OnTerminalListener onTerminalListener;

    private String url;

    public OneServerTerminalApi(String token, String sn, String uid) {
        this.token = token;
        this.sn = sn;
        this.uid = uid;
    }

    public void getList() {
        url = "https://cloud-service.example/oneserver/api/v2/user/terminal";
        if (null != onTerminalListener) {
            onTerminalListener.onStart("https://cloud-service.example/oneserver/api/v2/user/terminal");
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("token",token);
        // These are optional filters: a blank sn or uid is left out rather than sent empty.
        if (!EmptyUtils.isEmpty(sn)) {
            map.put("sn",sn);
        }
        if (!EmptyUtils.isEmpty(uid)) {
            map.put("uid",uid);
        }
        httpUtils.get(url, map, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.d(TAG,"result = " + s + "");
                if (null != onTerminalListener) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.getBoolean("result")) {
                            // The anonymous TypeToken subclass keeps the generic element type at
                            // run time, which Gson needs to build TerminalInfo objects for the
                            // list.
                            Type type = new TypeToken<ArrayList<TerminalInfo>>() {}.getType();
                            // data is read as text and handed to GsonUtils with that type; the
                            // cast assumes it returns the ArrayList built for the type.
                            ArrayList<TerminalInfo> list = (ArrayList<TerminalInfo>) GsonUtils.decodeJSON(jsonObject.getString("data"),type);
                            onTerminalListener.onSuccess(url,list);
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
        void onSuccess(String url, ArrayList<TerminalInfo> list);
        void onFailure(String url, int retCode, String retErrMsg);
    }
}
