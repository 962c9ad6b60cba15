/*
 * Fetches disk capacity for the user's device by posting apiInfo with an empty parameter map, then
 * turns the reply into a OneOSHardDisk sent to an OnHDInfoListener. Sizes may come from a "vfs"
 * block of filesystem counters, from a "dev" block of byte counts, or both, in which case "dev"
 * wins. The second disk object passed to onSuccess is created empty and never filled here. Parse
 * errors become failure code 5000; transport errors keep their errno.
 */
package com.lenovo.tv.api;

import android.util.Log;

import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpRequestListener;
import com.lenovo.tv.model.OneOSHardDisk;
import com.lenovo.tv.model.UserInfo;
import com.lenovo.tv.utils.EmptyUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * get network disk info
 * <p/>
 */
public class GetHDInfoAPI extends BaseAPI {
    private static final String TAG = "GetHDInfoAPI";

    private OnHDInfoListener listener;

    public GetHDInfoAPI(UserInfo userInfo, String api, String method) {
        super(userInfo, api, method);
    }

    public GetHDInfoAPI listener(OnHDInfoListener listener) {
        this.listener = listener;
        return this;
    }


    public void query() {
        HashMap<String, Object> params = new HashMap<>();
        // An empty map still replaces any earlier parameters, so the posted body carries no
        // leftover values.
        setParams(params);
        httpRequest.setOnHttpRequestListener(httpListener);
        httpRequest.postJson(apiInfo);
    }

    private OnHttpRequestListener httpListener = new OnHttpRequestListener() {
        @Override
        public void onStart(String url) {
            if (listener != null) {
                listener.onStart(apiInfo);
            }
        }

        @Override
        public void onSuccess(String url, String result) {
            if (listener != null) {
                JSONObject jsonObject;
                // Nothing is parsed when no listener is set, since the result would have no
                // receiver.
                try {
                    jsonObject = new JSONObject(result);
                    Log.d(TAG, "onSuccess: ######" + result);
                    // getString throws if "vfs" is absent, so a reply without it goes to the 5000
                    // failure path even when "dev" is present.
                    String vfsStr = jsonObject.getString("vfs");
                    OneOSHardDisk disk = new OneOSHardDisk();
                    OneOSHardDisk diskSys = new OneOSHardDisk();
                    // The string "{}" is skipped. For example blocks 1000, frsize 4096 and bavail
                    // 250 give total 4096000, free 1024000 and used 3072000 bytes.
                    if (!EmptyUtils.isEmpty(vfsStr) && !vfsStr.equals("{}")) {
                        JSONObject vfsJsonObj = new JSONObject(vfsStr);
                        long vfsAbailable = vfsJsonObj.getLong("bavail");
                        long vfsBlock = vfsJsonObj.getLong("blocks");
                        long vfsFraSize = vfsJsonObj.getLong("frsize");
                        disk.setTotal(vfsBlock * vfsFraSize);
                        disk.setFree(vfsAbailable * vfsFraSize);
                        disk.setUsed(disk.getTotal() - disk.getFree());
                    }

                    // Checked after vfs, so when both blocks exist these byte counts overwrite the
                    // vfs-derived totals.
                    if (jsonObject.has("dev")) {
                        JSONObject devJsonObj = jsonObject.getJSONObject("dev");
                        long devCapacity = devJsonObj.getLong("capacity");
                        long devAvailable = devJsonObj.getLong("available");
                        disk.setTotal(devCapacity);//bytes
                        disk.setFree(devAvailable);//bytes
                        disk.setUsed(devCapacity - devAvailable);
                    }
                    listener.onSuccess(apiInfo, disk, diskSys);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures use the local code 5000 and the JSON-error resource text.
                    listener.onFailure(apiInfo, 5000, context.getResources().getString(R.string.error_json_exception));
                }
            }
        }

        @Override
        public void onFailure(String url, int code, int errno, String errmsg) {
            if (listener != null) {
                listener.onFailure(apiInfo, errno, getString(R.string.http_request_failed));
            }
        }
    };

    public interface OnHDInfoListener {
        void onStart(APIInfo call);

        void onSuccess(APIInfo call, OneOSHardDisk diskInfo, OneOSHardDisk diskInfoSys);

        void onFailure(APIInfo call, int errno, String errmsg);
    }
}
