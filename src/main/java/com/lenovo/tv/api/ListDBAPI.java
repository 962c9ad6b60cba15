/*
 * Lists indexed media files of one type from the device, page by page, by posting a "listdb" call
 * with type, page size, page number and order. The reply's pages and page counters and its "files"
 * array, decoded by Gson into OSFile objects, go to an OnListDBListener. images, audios and videos
 * only fix the type string and delegate to list. Each call replaces the previous parameters, and
 * the one shared listener receives all replies.
 */
package com.lenovo.tv.api;

import com.google.gson.reflect.TypeToken;
import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpRequestListener;
import com.lenovo.tv.model.OSFile;
import com.lenovo.tv.model.UserInfo;
import com.lenovo.tv.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For list database files, including audio, video, image...
 */
public class ListDBAPI extends BaseAPI {
    private static final String TAG = "ListDBAPI";
    private OnListDBListener listener;

    public ListDBAPI(UserInfo userInfo) {
        super(userInfo, "/oneapi/file", "listdb");
    }

    public ListDBAPI listener(OnListDBListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The server receives the type strings "pic", "audio" and "video" as given here.
     */
    public void images(int num, int page, String order) {
        list("pic", num, page, order);
    }

    public void audios(int num, int page, String order) {
        list("audio", num, page, order);
    }

    public void videos(int num, int page, String order) {
        list("video", num, page, order);
    }

    /**
     * num and page are sent as numbers, not strings, because the map holds Objects; no range check
     * is made here, so zero or negative values reach the server unchanged.
     */
    public void list(String type, int num, int page, String order) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ftype", type);
        params.put("num", num);
        params.put("page", page);
        params.put("order", order);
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
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
                // getInt throws when "pages" or "page" is missing, so such replies go to onFailure
                // with -40000.
                int pages = jsonObject.getInt("pages");
                int page = jsonObject.getInt("page");
                // The array is taken back out as text so Gson can decode it with a generic element
                // type.
                String files = jsonObject.getString("files");

                // The anonymous TypeToken subclass keeps List<OSFile> at run time; Gson builds an
                // ArrayList for a List target, which the cast relies on.
                Type jsonType = new TypeToken<List<OSFile>>() {
                }.getType();
                ArrayList<OSFile> filesList = (ArrayList<OSFile>) GsonUtils.decodeJSON(files, jsonType);

                if (listener != null) {
                    listener.onSuccess(apiInfo, pages, page, filesList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (listener != null) {
                    // Only JSONException is caught here, so this branch covers the org.json steps
                    // above.
                    listener.onFailure(apiInfo, -40000, getString(R.string.http_request_failed));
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

    public interface OnListDBListener {
        void onStart(APIInfo call);

        void onSuccess(APIInfo call, int pages, int page, ArrayList<OSFile> filesList);

        void onFailure(APIInfo call, int errno, String errmsg);
    }
}
