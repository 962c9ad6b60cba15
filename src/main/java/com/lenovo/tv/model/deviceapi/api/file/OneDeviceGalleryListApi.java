/*
 * Requests the gallery directories for one file type from the device's file endpoint, optionally
 * narrowed to a source, and forwards the decoded GalleryDir list to a listener. Unlike the
 * single-file info call, list sends the request even when no listener is set, and each callback
 * checks for null before using it. The request is a "typedir" action carrying the type and a fixed
 * "list" command. The listener gets onStart after the request is handed off, then onSuccess or
 * onFailure.
 */
package com.lenovo.tv.model.deviceapi.api.file;

import com.google.gson.reflect.TypeToken;
import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.OneDeviceBaseApi;
import com.lenovo.tv.model.deviceapi.bean.GalleryDir;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneDeviceGalleryListApi extends OneDeviceBaseApi {
    private static final String TAG = OneDeviceGalleryListApi.class.getSimpleName();
    private OnListListener listener;

    public OneDeviceGalleryListApi(LoginSession session) {
        super(session);
    }

    public void list(String source, String type){
        HashMap<String, Object> parm = new HashMap<>();
        // The url is rebuilt on every call and stored in the field that every callback reports
        // back.
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        // type is put into the map without any check.
        parm.put("ftype", type);
        parm.put("cmd", "list");
        // source is added only when it is non-empty, so an empty string and null produce the same
        // request.
        if(!EmptyUtils.isEmpty(source)){
            parm.put("source", source);
        }
        httpUtils.postJson(url, new RequestBody("typedir",session, parm), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String s) {
                // When no listener is set, a successful reply is dropped without being parsed.
                if(listener == null) return;
                try {
                    JSONObject jo = new JSONObject(s);
                    // A true result decodes the "data" string as a list of GalleryDir; a false
                    // result reads the code and message from the "error" object.
                    if(jo.getBoolean("result")){
                        Type type = new TypeToken<List<GalleryDir>>() { }.getType();
                        ArrayList<GalleryDir> info = GsonUtils.decodeJSON(jo.getString("data"), type);
                        listener.onSuccess(url, info);
                    }else{
                        JSONObject err = jo.getJSONObject("error");
                        int ErrorNo = err.getInt("code");
                        String ErrorMsg = err.getString("msg");
                        listener.onFailure(url, ErrorNo, ErrorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 5000 is the local code for a reply that is not valid JSON or lacks the
                    // expected fields.
                    listener.onFailure(url, 5000,
                            context.getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if(listener != null) listener.onFailure(url, errorNo, strMsg);
            }
        });
        // onStart fires after the request has been handed to postJson, and only when a listener is
        // set.
        if(listener != null) listener.onStart(url);
    }

    public void setOnListener(OnListListener listener){
        this.listener = listener;
    }

    public interface OnListListener {
        void onStart(String url);
        void onFailure(String url, int ErrorNo, String ErrorMsg);
        void onSuccess(String url, ArrayList<GalleryDir> data);
    }
}
