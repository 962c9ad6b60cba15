/*
 * Fetches the attached USB drives from the device's system endpoint using a "usbList" action with
 * no parameters. It then derives byte totals and readable size strings for each drive before
 * passing the list to a listener. Sending does not need a listener, but each callback checks for
 * one. onStart follows dispatch, and a false result or a JSON error ends in onFailure with a code
 * and message.
 */
package com.lenovo.tv.model.deviceapi.api.file;

import com.google.gson.reflect.TypeToken;
import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.OneDeviceBaseApi;
import com.lenovo.tv.model.deviceapi.bean.UsbInfo;
import com.lenovo.tv.utils.GsonUtils;
import com.lenovo.tv.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneDeviceUsbInfoApi extends OneDeviceBaseApi {
    private static final String TAG = OneDeviceUsbInfoApi.class.getSimpleName();
    private OnListListener listener;

    public OneDeviceUsbInfoApi(LoginSession session) {
        super(session);
    }

    public void getUsbInfo(){
        // Uses the system endpoint rather than the file endpoint used by the other listings, and
        // rebuilds the url on each call.
        url = genOneDeviceApiUrl("/oneapi/v1/sys");
        HashMap<String, Object> parm = new HashMap<>();
        httpUtils.postJson(url, new RequestBody("usbList",session, parm), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String s) {
                if(listener == null) return;
                try {
                    JSONObject jo = new JSONObject(s);
                    if(jo.getBoolean("result")){
                        // The "data" string is decoded as a list of UsbInfo.
                        Type type = new TypeToken<List<UsbInfo>>() { }.getType();
                        ArrayList<UsbInfo> info = GsonUtils.decodeJSON(jo.getString("data"), type);
                        // A null decode skips the size pass but still reaches onSuccess, with
                        // null.
                        if(info != null){
                            for (UsbInfo tmp : info){
                                // Sizes come from the filesystem stats: total = blocks × frsize
                                // and free = bfree × frsize. For example, 1000 blocks of 4096
                                // bytes with 250 free give a total of 4,096,000 and free of
                                // 1,024,000, so used is 3,072,000.
                                tmp.setTotal(tmp.getVfs().getBlocks() * tmp.getVfs().getFrsize());
                                tmp.setFree(tmp.getVfs().getBfree() * tmp.getVfs().getFrsize());
                                // used must be set after total and free because it is computed
                                // from them, and the two size strings then read used and total.
                                tmp.setUsed(tmp.getTotal() - tmp.getFree());
                                tmp.setUsedStr(Utils.formatSize(tmp.getUsed()));
                                tmp.setTotalStr(Utils.formatSize(tmp.getTotal()));
                            }
                        }
                        listener.onSuccess(url, info);
                    }else{
                        JSONObject err = jo.getJSONObject("error");
                        int ErrorNo = err.getInt("code");
                        String ErrorMsg = err.getString("msg");
                        listener.onFailure(url, ErrorNo, ErrorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 5000 is the local code for a reply that cannot be parsed, paired with a
                    // localized message.
                    listener.onFailure(url, 5000,
                            context.getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if(listener != null) listener.onFailure(url, errorNo, strMsg);
            }
        });
        if(listener != null) listener.onStart(url);
    }


    public void setOnListener(OnListListener listener){
        this.listener = listener;
    }
    public interface OnListListener {
        void onStart(String url);
        void onFailure(String url, int ErrorNo, String ErrorMsg);
        void onSuccess(String url, ArrayList<UsbInfo> data);
    }
}
