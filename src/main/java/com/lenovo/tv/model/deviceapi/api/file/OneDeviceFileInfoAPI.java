/*
 * Asks the device's file endpoint for details on one file, chosen by numeric id or by path, and
 * reports the outcome through a single listener. A caller sets the listener with
 * setOnGetInfoListener and then calls getInfo, which posts an "info" action with the session. A
 * response whose result is true is decoded from its "data" string into a list of OneFile. A false
 * result, or a body that cannot be parsed, becomes a code and message passed to onFailure.
 */
package com.lenovo.tv.model.deviceapi.api.file;

import com.google.gson.reflect.TypeToken;
import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.OneDeviceBaseApi;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneDeviceFileInfoAPI extends OneDeviceBaseApi {
    private final String url;
    private OnGetInfoListener onGetInfoListener;
    private static final String TAG = OneDeviceFileInfoAPI.class.getSimpleName();

    public OneDeviceFileInfoAPI(LoginSession session) {
        super(session);
        url = genOneDeviceApiUrl("/oneapi/v1/file");
    }

    public void getInfo(int id, String path){
        // Without a listener the request is not sent at all, so setOnGetInfoListener must come
        // before getInfo.
        if(onGetInfoListener == null) return;
        HashMap<String, Object> parm = new HashMap<>();
        // A positive id wins over path: id 12 with path "/a" sends only the id, and id 0 with an
        // empty path sends an empty parameter map.
        if(id > 0){
            parm.put("id", id);
        }else{
            if(!EmptyUtils.isEmpty(path)){
                parm.put("path", path);
            }
        }
        httpUtils.postJson(url, new RequestBody("info",session, parm), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String s) {
                JSONObject jo = null;
                try {
                    jo = new JSONObject(s);
                    // A body without a boolean "result" makes getBoolean throw JSONException,
                    // which ends in the 5000 failure below.
                    if(jo.getBoolean("result")){
                        Type type = new TypeToken<List<OneFile>>() { }.getType();
                        // The reply is decoded as a list even though one file is asked for, and
                        // the listener receives that list as decoded.
                        ArrayList<OneFile> info = GsonUtils.decodeJSON(jo.getString("data"), type);
                        onGetInfoListener.onSuccess(url, info);
                    }else{
                        // When result is false, the server's error object supplies the code and
                        // message, which are passed on unchanged.
                        JSONObject err = jo.getJSONObject("error");
                        int ErrorNo = err.getInt("code");
                        String ErrorMsg = err.getString("msg");
                        onGetInfoListener.onFailure(url, ErrorNo, ErrorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 5000 is the local code for an unparseable body, paired with a localized
                    // message from the app resources.
                    onGetInfoListener.onFailure(url, 5000,
                            context.getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Transport failures pass on the HTTP layer's code and message; there is no null
                // check here because of the guard at the top.
                onGetInfoListener.onFailure(url, errorNo, strMsg);
            }
        });
        // onStart is called after the request has been handed to postJson rather than before it.
        onGetInfoListener.onStart(url);
    }

    public void setOnGetInfoListener(OnGetInfoListener listener){
        this.onGetInfoListener = listener;
    }

    public interface OnGetInfoListener {
        void onStart(String url);
        void onFailure(String url, int ErrorNo, String ErrorMsg);
        void onSuccess(String url, ArrayList<OneFile> data);
    }
}
