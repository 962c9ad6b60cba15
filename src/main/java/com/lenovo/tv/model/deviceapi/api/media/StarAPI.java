/*
 * Adds, removes or queries the favourite ("star") mark of a file on the device through "star"
 * requests to /oneapi/v1/file. manageStar and getStarInfo each return without sending anything
 * unless their listener was set beforehand. When it is set, they build the params, post the
 * request and then call onStart. A true "result" leads to onSuccess, a false one to onFailure with
 * the server's error code and msg, and a JSON parse error to onFailure with 5000.
 */
package com.lenovo.tv.model.deviceapi.api.media;

import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.OneDeviceBaseApi;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.MapUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 媒体管理中收藏接口
 */
public class StarAPI extends OneDeviceBaseApi {

    private static final String TAG = StarAPI.class.getSimpleName();

    private final String url = genOneDeviceApiUrl("/oneapi/v1/file");

    private OnManageStarListener onManageStarListener;
    private OnGetStarInfoListener onGetStarInfoListener;

    public StarAPI(LoginSession session) {
        super(session);
    }

    /**
     * isAdd selects "add" or "remove". fid is sent only when positive and path only when not
     * empty, so fid 0 with an empty path sends a request carrying only cmd.
     */
    public void manageStar(boolean isAdd, int fid, String path) {
        if (onManageStarListener == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("cmd", isAdd ? "add" : "remove");
        if(fid>0){
            // The key here is "fids", while getStarInfo sends "fid".
            params.put("fids", fid);
        }
        if(!EmptyUtils.isEmpty(path)){
            params.put("path", path);
        }

        httpUtils.postJson(url, new RequestBody("star", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean bool = jsonObject.getBoolean("result");

                    if (bool) {
                        // A successful add or remove returns no data to the listener, only the
                        // url.
                        onManageStarListener.onSuccess(url);
                    } else {
                        JSONObject error = jsonObject.getJSONObject("error");
                        int code = error.getInt("code");
                        String msg = error.getString("msg");
                        onManageStarListener.onFailure(url, code, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onManageStarListener.onFailure(url, 5000,
                            context.getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                onManageStarListener.onFailure(url, errorNo, strMsg);
            }
        });

        // onStart is called only after postJson has been given the request, not before it.
        onManageStarListener.onStart(url);
    }

    /**
     * Unlike manageStar, fid and path are always put in the params, even when fid is 0 or path is
     * null or empty.
     */
    public void getStarInfo(int fid,String path) {
        if (onGetStarInfoListener == null) {
            return;
        }
        HashMap<String, Object> params = MapUtils.mapOf("cmd", "info");
        params.put("fid", fid);
        params.put("path", path);

        httpUtils.postJson(url, new RequestBody("star", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean bool = jsonObject.getBoolean("result");

                    if (bool) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The server's fid and star values are read as ints; if either is missing,
                        // the catch reports code 5000.
                        onGetStarInfoListener.onSuccess(url, data.getInt("fid"), data.getInt("star"));
                    } else {
                        JSONObject error = jsonObject.getJSONObject("error");
                        int code = error.getInt("code");
                        String msg = error.getString("msg");
                        onGetStarInfoListener.onFailure(url, code, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onGetStarInfoListener.onFailure(url, 5000,
                            context.getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                onGetStarInfoListener.onFailure(url, errorNo, strMsg);
            }
        });
        onGetStarInfoListener.onStart(url);
    }


    public void setOnManageStarListener(OnManageStarListener onManageStarListener) {
        this.onManageStarListener = onManageStarListener;
    }

    public void setOnGetStarInfoListener(OnGetStarInfoListener onGetStarInfoListener) {
        this.onGetStarInfoListener = onGetStarInfoListener;
    }

    public interface OnManageStarListener {
        void onStart(String url);

        void onSuccess(String url);

        void onFailure(String url, int errorNo, String strMsg);
    }

    public interface OnGetStarInfoListener {
        void onStart(String url);

        void onSuccess(String url, int fid, int star);

        void onFailure(String url, int errorNo, String strMsg);
    }
}
