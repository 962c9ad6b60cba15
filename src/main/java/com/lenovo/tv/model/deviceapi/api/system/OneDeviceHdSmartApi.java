/*
 * Fetches SMART data for the device's hard disks by posting an "hdsmart" request to
 * /oneapi/v1/sys, and turns each entry of data.hds into a OneHardDisk. getInfo() sends the request
 * and then signals onStart. On success the listener receives the built list, which is empty when
 * the reply has no hds key; on a false result it receives the server's error code and message.
 * Callbacks go only to the listener set through setOnListener, and without one the reply is left
 * unparsed.
 */
package com.lenovo.tv.model.deviceapi.api.system;

import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.OneHardDisk;
import com.lenovo.tv.model.deviceapi.api.OneDeviceBaseApi;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneDeviceHdSmartApi extends OneDeviceBaseApi {
    private static final String TAG = OneDeviceHdSmartApi.class.getSimpleName();

    public OneDeviceHdSmartApi(LoginSession session) {
        super(session);
    }

    public void getInfo() {
        // The body stays empty; the session travels in the RequestBody wrapper.
        HashMap<String, Object> body = new HashMap<>();
        url = genOneDeviceApiUrl("/oneapi/v1/sys");
        httpUtils.postJson(url, new RequestBody("hdsmart", session, body), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String t) {
                if (listener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        if (jsonObject.getBoolean("result")) {
                            JSONObject data;
                            data = jsonObject.getJSONObject("data");
                            ArrayList<OneHardDisk> hds_list = new ArrayList<>();
                            if (data.has("hds")) {
                                JSONArray disks = data.getJSONArray("hds");
                                if (disks != null && !"[]".equals(disks)) {
                                    for (int i = 0; i < disks.length(); i++) {
                                        OneHardDisk hd = new OneHardDisk();
                                        // Each element must be an object holding name, slot and a
                                        // smart object with Temperature_Celsius and
                                        // Power_On_Hours. A missing required key raises
                                        // JSONException and drops the whole list in favour of a
                                        // failure callback.
                                        JSONObject temp = (JSONObject) disks.get(i);
                                        hd.setName(temp.getString("name"));
                                        hd.setSlot(temp.getInt("slot"));
                                        JSONObject smart = temp.getJSONObject("smart");
                                        hd.setTmp(smart.getInt("Temperature_Celsius"));
                                        hd.setTime(smart.getInt("Power_On_Hours"));
                                        // Serial number, capacity and model are optional. When
                                        // Device_Model is present, it replaces the name taken from
                                        // the "name" field above.
                                        if (smart.has("Serial_Number")) {
                                            hd.setSerial(smart.getString("Serial_Number"));
                                        }
                                        if (smart.has("User_Capacity")) {
                                            hd.setCapacity(smart.getString("User_Capacity"));
                                        }
                                        if (smart.has("Device_Model")) {
                                            hd.setName(smart.getString("Device_Model"));
                                        }
                                        hds_list.add(hd);
                                    }
                                }
                            }
                            // The list is delivered even when empty, so a reply without an hds key
                            // still counts as success.
                            listener.onSuccess(url, hds_list);
                        } else {
                            JSONObject error;
                            error = jsonObject.getJSONObject("error");
                            int code = error.getInt("code");
                            String msg = error.getString("msg");
                            listener.onFailure(url, code, msg);
                        }
                    } catch (JSONException error) {
                        error.printStackTrace();
                        // Parse failures use code 5000 with the request_error_json_exception
                        // message, a different string resource from the one the dormant-status and
                        // version calls use.
                        listener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (listener != null) {
                    listener.onFailure(url, errorNo, strMsg);
                }
            }
        });
        if (listener != null) {
            listener.onStart(url);
        }
    }

    /**
     * Replaces any previous listener, since only one receives callbacks.
     */
    public void setOnListener(OnSmartListener listener) {
        this.listener = listener;
    }

    private OnSmartListener listener;

    public interface OnSmartListener {
        void onStart(String tag);

        void onSuccess(String tag, ArrayList<OneHardDisk> object);

        void onFailure(String tag, int errorNo, String strMsg);
    }
}
