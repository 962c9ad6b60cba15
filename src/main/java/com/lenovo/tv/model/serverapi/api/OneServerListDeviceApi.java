/*
 * Lists the devices bound to the user behind an access token. list() records the endpoint, calls
 * onStart, and sends a GET with the token appended as a query parameter. On success the whole
 * "data" array goes to the listener without being parsed. A false "result" passes on the server's
 * error code and message, and transport failures pass on the HTTP layer's values.
 */
package com.lenovo.tv.model.serverapi.api;

import com.lenovo.tv.http.OnHttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列出用户绑定设备
 */
public class OneServerListDeviceApi extends OneServerBaseApi {

    private final static String TAG = OneServerListDeviceApi.class.getSimpleName();
    private OnListDeviceListener onListDeviceListener;
    private String url;
    private final String accessToken;

    public OneServerListDeviceApi(String accessToken) {
        this.accessToken = accessToken;
    }

    public void list() {
        this.url = "https://cloud.example/oneserver/api/v1/user/devices";
        if (onListDeviceListener != null) onListDeviceListener.onStart("https://cloud.example/oneserver/api/v1/user/devices");
        Map<String, String> requestParams = new HashMap<>();

        // The token is appended by plain concatenation, giving .../user/devices?token=<token>.
        httpUtils.get(url + "?token=" + accessToken, new OnHttpListener<String>() {

            @Override
            public void onSuccess(String result) {
                if (onListDeviceListener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Boolean success = jsonObject.getBoolean("result");
                        if (success) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            // onSuccess may throw JSONException, so errors raised while the
                            // listener reads the array are caught below together with parse errors
                            // of the reply.
                            onListDeviceListener.onSuccess(url, jsonArray);
                        } else {
                            String msg = jsonObject.getJSONObject("error").getString("msg");
                            int code = jsonObject.getJSONObject("error").getInt("code");
                            onListDeviceListener.onFailure(url, code, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (onListDeviceListener != null) {
                    // Transport errors reuse the url field set in list(), which lacks the token
                    // query.
                    onListDeviceListener.onFailure(url, errorNo, strMsg);
                }
            }

        });
    }

    /**
     * Read when the callback runs, so it can be assigned after list() has been called.
     */
    public void setOnListDeviceListener(OnListDeviceListener onListDeviceListener) {
        this.onListDeviceListener = onListDeviceListener;
    }

    public interface OnListDeviceListener {
        void onStart(String url);

        void onSuccess(String url, JSONArray devices) throws JSONException;

        void onFailure(String url, int errorNo, String strMsg);
    }
}
