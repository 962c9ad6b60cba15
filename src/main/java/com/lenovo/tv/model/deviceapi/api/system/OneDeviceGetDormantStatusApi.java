/*
 * Queries the device's standby schedule by posting a "status" request carrying the session token
 * to /oneapi/standby, then reports the parsed reply to one registered listener. get() builds the
 * URL and body, hands them to httpUtils and afterwards calls onStart. The response callback either
 * unpacks data.wake, data.setted, the range start/end/repeat strings and an optional state, or
 * forwards the server's error code and message. The repeat string is also turned into a list of
 * integers by stringToIntArray. With no listener set, the reply is not parsed at all.
 */
package com.lenovo.tv.model.deviceapi.api.system;

import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.OneDeviceBaseApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneDeviceGetDormantStatusApi extends OneDeviceBaseApi {
    private static final String TAG = OneDeviceGetDormantStatusApi.class.getSimpleName();

    /**
     * Builds against an explicit host on port "80" and stores the raw session string, which get()
     * sends both as the token and as the request session.
     */
    public OneDeviceGetDormantStatusApi(String session, String host) {
        super(host, "80");
        this.session = session;
    }

    public OneDeviceGetDormantStatusApi(LoginSession session) {
        super(session);
    }

    /**
     * Reads one digit at each odd index between the first and last character. For example,
     * "[1,0,1,1,0,0,1]" (length 15) is read at k = 1, 3, …, 13 and yields [1,0,1,1,0,0,1]. The
     * literal "null", in any letter case, gives seven -1 entries instead.
     */
    private ArrayList<Integer> stringToIntArray(String string){
        if("null".equalsIgnoreCase(string)){
            List<Integer> integerList = Arrays.asList(-1,-1,-1,-1,-1,-1,-1);
            return new ArrayList<>(integerList);
        }

        ArrayList<Integer> integers = new ArrayList<>();
        for (int k = 1; k < string.length() - 1; k++) {
            if (k % 2 == 1) {
                integers.add(Integer.parseInt(String.valueOf(string.charAt(k))));
            }
        }
        return integers;
    }

    public void get() {
        url = genOneDeviceApiUrl("/oneapi/standby");
        HashMap<String, Object> body = new HashMap<>();
        body.put("token", session);
        RequestBody requestBody = new RequestBody("status", session, body);
        httpUtils.postJson(url, requestBody, new OnHttpListener<String>() {
            @Override
            public void onSuccess(String t) {
                if (listener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        if (jsonObject.getBoolean("result")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            Boolean wake = data.getBoolean("wake");
                            Boolean setted = data.getBoolean("setted");
                            JSONObject range_object = data.getJSONObject("range");
                            String start = range_object.getString("start");
                            String end = range_object.getString("end");
                            String repeat = range_object.getString("repeat");
                            // Stays -1 when the reply carries no state field, so an absent state
                            // is passed on as -1.
                            int state = -1;
                            if (data.has("state")) {
                                state = data.getInt("state");
                            }
                            // Whitespace is stripped first so that the digits land on the odd
                            // positions stringToIntArray reads, while the listener still gets the
                            // original repeat string as well.
                            listener.onSuccess(url, state, wake, setted, start, end, repeat, stringToIntArray(repeat.replaceAll("\\s*", "")));
                        } else {
                            JSONObject error = jsonObject.getJSONObject("error");
                            int code = error.getInt("code");
                            String msg = error.getString("msg");
                            listener.onFailure(url, code, msg);
                        }
                    } catch (JSONException error) {
                        error.printStackTrace();
                        // Any missing or mistyped required field lands here and is reported as
                        // code 5000 with the error_json_exception message.
                        listener.onFailure(url, 5000, context.getResources().getString(R.string.error_json_exception));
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

    public void setOnSystemGetDormantStatusListener(OnSystemGetDormantStatusListener listener) {
        this.listener = listener;
    }

    private OnSystemGetDormantStatusListener listener;

    public interface OnSystemGetDormantStatusListener {
        void onStart(String tag);

        void onSuccess(String tag, int state, Boolean wake, Boolean setted, String start, String end, String repeat, ArrayList<Integer> object);

        void onFailure(String tag, int errorNo, String strMsg);
    }
}
