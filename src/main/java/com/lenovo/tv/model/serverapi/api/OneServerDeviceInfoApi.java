/*
 * Fetches the devices for an access token and picks out the one whose serial number matches sn,
 * then hands its name, product names, model and LAN IP to a listener. getInfo() calls onStart
 * first, then sends a GET with token and sn in the query string. The reply is parsed in the
 * callback. Server errors, JSON errors and transport failures all end in onFailure. The listener
 * field is read when the reply arrives, so it can be set after the call.
 */
package com.lenovo.tv.model.serverapi.api;

import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.utils.filelogger.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取设备信息
 */
public class OneServerDeviceInfoApi extends OneServerBaseApi {

    private final static String TAG = OneServerDeviceInfoApi.class.getSimpleName();
    private OnDeviceInfoListener onDeviceInfoListener;
    private String url;
    private final String accessToken;

    public OneServerDeviceInfoApi(String accessToken) {
        this.accessToken = accessToken;
    }

    public void getInfo(final String sn) {
        this.url = "https://cloud.example/oneserver/api/v1/device";
        if (onDeviceInfoListener != null) onDeviceInfoListener.onStart("https://cloud.example/oneserver/api/v1/device");

        // The query is built by plain concatenation, e.g. token "t1" and sn "X9" give
        // ...?token=t1&sn=X9.
        httpUtils.get(url + "?token=" + accessToken + "&sn=" + sn, new OnHttpListener<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtils.d(TAG, "result = "+result);
                if (onDeviceInfoListener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A reply without a boolean "result" throws here and is reported as code
                        // -1.
                        Boolean success = jsonObject.getBoolean("result");
                        if (success) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            String device_name = null;
                            String prod_display_name = null;
                            String product_name = null;
                            String model = null;
                            String lanip = null;
                            // Serial numbers compare case-insensitively, so "ab12" matches "AB12";
                            // the first matching entry wins.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // An entry in "data" that is not a JSON object makes this cast
                                // throw ClassCastException, which the JSONException handler does
                                // not catch.
                                JSONObject object = (JSONObject) jsonArray.get(i);
                                String serial_number = object.getString("sn");
                                if (serial_number.equalsIgnoreCase(sn)) {
                                    // If any of these keys is missing on the matching entry,
                                    // getString throws and the listener gets onFailure.
                                    device_name = object.getString("name");
                                    prod_display_name = object.getString("prod_display_name");
                                    product_name = object.getString("product_name");
                                    model = object.getString("model");
                                    lanip = object.getString("lanip");
                                    break;
                                }
                            }
                            // If no entry matches, or "data" is empty, onSuccess still fires with
                            // all five values null, so callers must check for null.
                            onDeviceInfoListener.onSuccess(url, device_name,prod_display_name,product_name,model ,lanip);
                        } else {
                            String msg = jsonObject.getJSONObject("error").getString("msg");
                            int code = jsonObject.getJSONObject("error").getInt("code");
                            onDeviceInfoListener.onFailure(url, code, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse failures use the fixed code -1 and the exception text as the
                        // message.
                        onDeviceInfoListener.onFailure(url, -1, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (onDeviceInfoListener != null) {
                    // Transport failures pass the HTTP layer's errorNo and message through
                    // unchanged.
                    onDeviceInfoListener.onFailure(url, errorNo, strMsg);
                }
            }

        });
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void setOnListDeviceListener(OnDeviceInfoListener onDeviceInfoListener) {
        this.onDeviceInfoListener = onDeviceInfoListener;
    }

    public interface OnDeviceInfoListener {
        void onStart(String url);

        void onSuccess(String url, String device_name,String prod_display_name,String product_name,String model ,String lanip);

        void onFailure(String url, int errorNo, String strMsg);

    }
}
