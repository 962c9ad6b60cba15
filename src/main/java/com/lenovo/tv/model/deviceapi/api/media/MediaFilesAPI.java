/*
 * Queries the device's media file index page by page and delivers decoded OneFile lists to a
 * caller-supplied listener. Callers first set the listener and any filters (page size, sort order,
 * file types, creation-time window); these live in instance fields and are reused by every later
 * request. Each get call turns the fields into a "listdb" request body, posts it through the
 * inherited httpUtils with the login session, then fires onStart. The asynchronous reply is parsed
 * into either a success callback or a failure callback carrying a code and message. Two reply
 * shapes are supported: the v2 paging shape (has_more/page/list) and the older total/pages/files
 * shape.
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
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ONE文件列表API（paged:v2）
 */
public class MediaFilesAPI extends OneDeviceBaseApi {
    private static final String TAG = MediaFilesAPI.class.getSimpleName();

    public MediaFilesAPI(LoginSession session) {
        super(session);
    }

    /**
     * Field initializers run after the superclass constructor returns, so genOneDeviceApiUrl can
     * use state that constructor set. The same URL is echoed back to the listeners.
     */
    private final String url = genOneDeviceApiUrl("/oneapi/v1/file");

    /**
     * Listener for the v2 paging reply, where the server reports only whether more pages follow
     * and not a total count.
     */
    public interface OnGetMediaFilesListener {
        void onStart(String url);

        void onFailure(String url, int code, String msg);

        void onSuccess(String url, boolean has_more, int page, ArrayList<OneFile> list);
    }

    private OnGetMediaFilesListener onGetMediaFilesListener;

    /**
     * Listener for the older paging reply, which reports the total item count and the page count.
     */
    public interface OnGetMediaFilesOldListener {
        void onStart(String url);

        void onFailure(String url, int code, String msg);

        void onSuccess(String url, int total, int pages, int page, ArrayList<OneFile> list);
    }

    private OnGetMediaFilesOldListener onGetMediaFilesOldListener;

    //默认100条
    private int num = 100;

    /**
     * Sent unchanged as "num", the page size, by both queries. No range check is made here.
     */
    public void setNum(final int num) {
        this.num = num;
    }

    //默认最新时间降序
    private FileOrderType order = FileOrderType.CTTIME_DESC;

    public void setOrder(final FileOrderType order) {
        this.order = order;
    }

    //默认所有
    private final ArrayList<String> ftype = new ArrayList<>();

    /**
     * Each call appends to the list, and the list is never cleared, so types from earlier calls
     * stay in every later request. The value "all", in any letter case, expands to the two entries
     * "pic" and "video".
     */
    public void setFtype(final String ftype) {
        if ("all".equalsIgnoreCase(ftype)) {
            this.ftype.add("pic");
            this.ftype.add("video");
        } else {
            this.ftype.add(ftype);
        }
    }

    // 默认无
    private long cttime_start = 0;
    // 默认无
    private long cttime_end = 0;

    /**
     * Zero, or any value at or below zero, leaves that bound out of the request, so setTime(0, 0)
     * means no time filter.
     */
    public void setTime(long cttime_start, long cttime_end) {
        this.cttime_start = cttime_start;
        this.cttime_end = cttime_end;
    }

    public void setOnGetMediaFilesListener(final OnGetMediaFilesListener onGetMediaFilesListener) {
        this.onGetMediaFilesListener = onGetMediaFilesListener;
    }

    public void setOnGetMediaFilesOldListener(final OnGetMediaFilesOldListener onGetMediaFilesOldListener) {
        this.onGetMediaFilesOldListener = onGetMediaFilesOldListener;
    }

    /**
     * Returns without sending anything when no v2 listener is set. The page argument is sent as
     * is; the page passed to onSuccess comes from the reply.
     */
    public void getMediaFileList(final MediaType type, final int page) {
        if (null == onGetMediaFilesListener) {
            return;
        }

        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("media_type", String.valueOf(type).toLowerCase());
        // With no types set, the literal string "all" is sent. Otherwise the list object itself
        // goes into the map, e.g. ["pic","video"] after setFtype("all").
        params.put("ftype", EmptyUtils.isEmpty(ftype) ? "all" : ftype);
        params.put("page", page);
        params.put("num", num);
        params.put("order", String.valueOf(order).toLowerCase());
        //特有版本参数
        params.put("paged", "v2");
        // Both bounds are independent, so a start without an end gives an open-ended window.
        if (cttime_start > 0) {
            params.put("cttime_start", cttime_start);
        }
        if (cttime_end > 0) {
            params.put("cttime_end", cttime_end);
        }

        // The callbacks below run when the HTTP layer answers, not before postJson returns.
        httpUtils.postJson(url, new RequestBody("listdb", session, params), new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable arg0, int errorNo, String strMsg) {
                onGetMediaFilesListener.onFailure(MediaFilesAPI.this.url, errorNo, strMsg);
            }

            @Override
            public void onSuccess(String t) {
                try {
                    final JSONObject jsonObject1 = new JSONObject(t);
                    // getBoolean throws JSONException if "result" is missing, so a reply without
                    // it takes the code-5000 path.
                    if (jsonObject1.getBoolean("result")) {
                        final JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                        final boolean has_more = jsonObject2.getBoolean("has_more");
                        final int page = jsonObject2.getInt("page");
                        final Type type = new TypeToken<List<OneFile>>() {
                        }.getType();
                        // A missing "list" key also throws JSONException and ends in the 5000
                        // failure.
                        final ArrayList<OneFile> list = (ArrayList<OneFile>) GsonUtils.decodeJSON(jsonObject2.getString("list"), type);
                        onGetMediaFilesListener.onSuccess(MediaFilesAPI.this.url, has_more, page, list);
                    } else {
                        final JSONObject jsonObject2 = jsonObject1.getJSONObject("error");
                        final int code = jsonObject2.getInt("code");
                        final String msg = jsonObject2.getString("msg");
                        onGetMediaFilesListener.onFailure(MediaFilesAPI.this.url, code, msg);
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                    // Parse failures are reported with the fixed code 5000 and a localized
                    // message, so they can be told apart from server error codes.
                    onGetMediaFilesListener.onFailure(MediaFilesAPI.this.url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }
        });
        // onStart is fired after postJson has been handed the request. If the HTTP layer ever
        // answered synchronously, the result callback would arrive before onStart.
        onGetMediaFilesListener.onStart(this.url);
    }

    /**
     * 查询文件列表（旧版分页：total/pages/files）。
     */
    public void getMediaFileListOld(final MediaType type, final int page) {
        // Unlike the v2 query, no "paged" flag is sent, and the reply is read as
        // total/pages/files.
        if (null == onGetMediaFilesOldListener) {
            return;
        }

        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("media_type", String.valueOf(type).toLowerCase());
        params.put("ftype", EmptyUtils.isEmpty(ftype) ? "all" : ftype);
        params.put("page", page);
        params.put("num", num);
        params.put("order", String.valueOf(order).toLowerCase());
        if (cttime_start > 0) {
            params.put("cttime_start", cttime_start);
        }
        if (cttime_end > 0) {
            params.put("cttime_end", cttime_end);
        }


        httpUtils.postJson(url, new RequestBody("listdb", session, params), new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable arg0, int errorNo, String strMsg) {
                onGetMediaFilesOldListener.onFailure(MediaFilesAPI.this.url, errorNo, strMsg);
            }

            @Override
            public void onSuccess(String t) {
                try {
                    final JSONObject jsonObject1 = new JSONObject(t);
                    if (jsonObject1.getBoolean("result")) {
                        final JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                        // Any of total, page, pages or files missing from "data" throws and is
                        // reported as code 5000.
                        final int total = jsonObject2.getInt("total");
                        final int page = jsonObject2.getInt("page");
                        final int pages = jsonObject2.getInt("pages");
                        final Type type = new TypeToken<List<OneFile>>() {
                        }.getType();
                        final ArrayList<OneFile> list = (ArrayList<OneFile>) GsonUtils.decodeJSON(jsonObject2.getString("files"), type);
                        onGetMediaFilesOldListener.onSuccess(MediaFilesAPI.this.url, total, pages, page, list);
                    } else {
                        final JSONObject jsonObject2 = jsonObject1.getJSONObject("error");
                        final int code = jsonObject2.getInt("code");
                        final String msg = jsonObject2.getString("msg");
                        onGetMediaFilesOldListener.onFailure(MediaFilesAPI.this.url, code, msg);
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                    onGetMediaFilesOldListener.onFailure(MediaFilesAPI.this.url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }
        });
        onGetMediaFilesOldListener.onStart(this.url);
    }

}
