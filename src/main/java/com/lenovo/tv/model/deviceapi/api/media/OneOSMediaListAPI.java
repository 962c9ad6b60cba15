/*
 * Posts "media_sheet" requests to the device's /oneapi/v1/file endpoint and hands the decoded
 * results to listeners registered through the setters. getMediaFiles lists the files under a sid,
 * optionally paged, and getMedias lists media of one MediaType using a caller-supplied cmd. Both
 * send the shared order field in lowercase; the constructor sets it from
 * FileOrderType.CTTIME_DESC, and setOrder can replace it before a call. Each response is parsed
 * with org.json: a true "result" goes to onSuccess with Gson-decoded data, a false one to
 * onFailure with the server's error code and msg, and a parse failure to onFailure with code 5000
 * and a localized message.
 */
package com.lenovo.tv.model.deviceapi.api.media;

import com.google.gson.reflect.TypeToken;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.OneDeviceBaseApi;
import com.lenovo.tv.model.deviceapi.bean.FileOrderType;
import com.lenovo.tv.model.deviceapi.bean.Media;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.GsonUtils;
import com.lenovo.tv.utils.MapUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * oneos媒体列表接口
 */
public class OneOSMediaListAPI extends OneDeviceBaseApi {

    private static final String TAG = OneOSMediaListAPI.class.getSimpleName();

    /**
     * Built once when the object is created; both requests post here and echo it back in every
     * callback.
     */
    private final String url = genOneDeviceApiUrl("/oneapi/v1/file");

    private OnGetMediaFilesListener onGetMediaFilesListener;
    private OnGetMediasListener onGetMediasListener;
    /**
     * Must not be null once a request is made, because both request methods call toLowerCase on
     * it.
     */
    private String order;

    /**
     * isV3 selects the paged request form; page and num are sent only in that case and are
     * otherwise ignored.
     */
    public void getMediaFiles(final int sid,final boolean isV3,int page,int num){
        HashMap<String, Object> param = MapUtils.mapOf("cmd", "files");
        param.put("sid", sid);
        param.put("order", order.toLowerCase());
        if (isV3) {
            param.put("paged", "v2");
            param.put("page", page);
            param.put("num", num);
        }
        httpUtils.postJson(url, new RequestBody("media_sheet", session, param),
                new OnHttpListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The listener is read when the response arrives, not when the call is
                        // made, so with no listener set the response is dropped.
                        if (onGetMediaFilesListener == null) {
                            return;
                        }

                        try {
                            JSONObject jo = new JSONObject(result);
                            if (jo.getBoolean("result")) {
                                Type type = new TypeToken<List<OneFile>>() {}.getType();
                                ArrayList<OneFile> list = null;
                                boolean hasMore = false;
                                // In the unpaged branch page stays 0 and hasMore stays false, so
                                // the listener sees a single complete list.
                                int page = 0;
                                if (isV3) {
                                    // A paged response nests page, has_more and list under data,
                                    // and the page passed on is the one the server reports.
                                    JSONObject data = jo.getJSONObject("data");
                                    page = data.getInt("page");
                                    hasMore = data.getBoolean("has_more");
                                    list = GsonUtils.decodeJSON(data.getString("list"), type);
                                } else {
                                    // An unpaged response carries the array directly as data. Only
                                    // this branch fills in the icon, formatted size and formatted
                                    // time; paged items are passed on exactly as decoded.
                                    list = GsonUtils.decodeJSON(jo.getString("data"), type);
                                    // Skips the formatting loop when EmptyUtils reports the
                                    // decoded list as empty.
                                    if (!EmptyUtils.isEmpty(list)) {
                                        for (OneFile file : list) {
                                            file.setIcon(FileUtils.fmtFileIcon(file.getName()));
                                            file.setFmtSize(FileUtils.fmtFileSize(file.getSize()));
                                            file.setFmtTime(FileUtils.fmtTimeByZone(file.getTime()));
                                        }
                                    }
                                }
                                onGetMediaFilesListener.onSuccess(url, hasMore, page, list);

                            } else {
                                // If the error object or either field is missing, a JSONException
                                // is thrown and the catch below reports code 5000 instead.
                                String msg = jo.getJSONObject("error").getString("msg");
                                int code = jo.getJSONObject("error").getInt("code");
                                onGetMediaFilesListener.onFailure(url, code, msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // 5000 is the fixed code reported for any response that cannot be
                            // parsed as expected.
                            onGetMediaFilesListener.onFailure(url, 5000,
                                    context.getResources().getString(R.string.request_error_json_exception));
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        if (onGetMediaFilesListener != null) {
                            onGetMediaFilesListener.onFailure(url, errorNo, strMsg);
                        }
                    }
                });
    }

    /**
     * The media type is sent as String.valueOf(type) lowercased, so a null type is sent as "null".
     */
    public void getMedias(MediaType type,String cmd) {
        HashMap<String, Object> param = MapUtils.mapOf("cmd", cmd);
        param.put("type", String.valueOf(type).toLowerCase());
        param.put("order", order.toLowerCase());

        httpUtils.postJson(url, new RequestBody("media_sheet", session, param),
                new OnHttpListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (onGetMediasListener == null) {
                            return;
                        }

                        try {
                            JSONObject jo = new JSONObject(result);
                            if (jo.getBoolean("result")) {
                                // Media items are decoded as they arrive, with no icon, size or
                                // time formatting.
                                Type type = new TypeToken<ArrayList<Media>>() {}.getType();
                                ArrayList<Media> list = GsonUtils.decodeJSON(jo.getString("data"), type);
                                onGetMediasListener.onSuccess(url, list);

                            } else {
                                String msg = jo.getJSONObject("error").getString("msg");
                                int code = jo.getJSONObject("error").getInt("code");
                                onGetMediasListener.onFailure(url, code, msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            onGetMediasListener.onFailure(url, 5000,
                                    context.getResources().getString(R.string.request_error_json_exception));
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        if (onGetMediasListener != null) {
                            onGetMediasListener.onFailure(url, errorNo, strMsg);
                        }
                    }
                });
    }

    public OneOSMediaListAPI(LoginSession session) {
        super(session);
        // Default order. For example, an enum constant with the default toString becomes
        // "CTTIME_DESC" here and "cttime_desc" on the wire.
        order = String.valueOf(FileOrderType.CTTIME_DESC);
    }

    public void setOnGetMediaFilesListener(OnGetMediaFilesListener onGetMediaFilesListener) {
        this.onGetMediaFilesListener = onGetMediaFilesListener;
    }

    public void setOnGetMediasListener(OnGetMediasListener onGetMediasListener) {
        this.onGetMediasListener = onGetMediasListener;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public interface OnGetMediasListener {
        void onStart(String url);

        void onSuccess(String url, ArrayList<Media> list);

        void onFailure(String url, int errorNo, String strMsg);
    }

    /**
     * hasMore and page in onSuccess carry server values only for paged (isV3) requests; otherwise
     * they are false and 0.
     */
    public interface OnGetMediaFilesListener {
        void onStart(String url);

        void onSuccess(String url, boolean hasMore, int page, ArrayList<OneFile> list);

        void onFailure(String url, int errorNo, String strMsg);
    }
}
