/*
 * Lists the members of one device, given by sn, on behalf of a token holder. list() builds url
 * from token and sn, calls onStart, and sends the GET. On a successful reply it reads "data"
 * twice: once into OneServerUserDevice beans through Gson and once as the raw JSONArray, and
 * passes both to the listener. Server errors pass on the error code and message, JSON errors give
 * code -1, and transport failures pass the HTTP layer's values through.
 */
package com.lenovo.tv.model.serverapi.api;

import com.google.gson.reflect.TypeToken;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.model.serverapi.bean.OneServerUserDevice;
import com.lenovo.tv.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列出设备成员
 */
public class OneServerListUsersApi extends OneServerBaseApi {

    private final static String TAG = OneServerListUsersApi.class.getSimpleName();

    private OnListUserListener onListUserListener;
    private String url;
    private final String token;
    private final String sn;

    /**
     * Note the argument order: token first, then sn.
     */
    public OneServerListUsersApi(String token, String sn) {
        this.sn = sn;
        this.token = token;
    }

    public void list() {
        // Built by concatenation, e.g. token "t1" and sn "X9" give ...members?token=t1&sn=X9.
        this.url = "https://cloud.example/oneserver/api/v1/user/device/members?token=" + token + "&sn=" + sn;
        if (onListUserListener != null)
            onListUserListener.onStart(url);

        httpUtils.get(url, new OnHttpListener<String>() {

            @Override
            public void onSuccess(String result) {
                if (onListUserListener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Boolean success = jsonObject.getBoolean("result");
                        if (success) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // The anonymous TypeToken subclass keeps the generic type
                            // ArrayList<OneServerUserDevice>, which erasure would otherwise lose,
                            // so Gson knows the element class.
                            Type type = new TypeToken<ArrayList<OneServerUserDevice>>() {
                            }.getType();
                            // getString turns the "data" array back into JSON text for Gson, so
                            // the bean list and jsonArray describe the same entries in the same
                            // order.
                            ArrayList<OneServerUserDevice> usersDevice = GsonUtils.decodeJSON(jsonObject.getString("data"), type);
                            onListUserListener.onSuccess(url, usersDevice, jsonArray);
                        } else {
                            String msg = jsonObject.getJSONObject("error").getString("msg");
                            int code = jsonObject.getJSONObject("error").getInt("code");
                            onListUserListener.onFailure(url, code, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A missing key or a body that is not JSON is reported as code -1 with the
                        // exception text.
                        onListUserListener.onFailure(url, -1, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (onListUserListener != null) {
                    onListUserListener.onFailure(url, errorNo, strMsg);
                }
            }

        });
    }

    public void setOnListUserListener(OnListUserListener onListUserListener) {
        this.onListUserListener = onListUserListener;
    }

    public interface OnListUserListener {
        void onStart(String url);

        void onSuccess(String url, ArrayList<OneServerUserDevice> usersDevice, JSONArray jsonArray);

        void onFailure(String url, int errorNo, String strMsg);
    }
}
