/*
 * Lists the entries of one directory on the device by posting a "list" call with the path, sort
 * order and hidden files turned off, then decodes the reply's "files" array into OSFile objects
 * for the listener. Unlike ListDBAPI it neither sends page parameters nor reads page counters.
 * Parse errors become code -40000, transport errors keep their errno with a generic message.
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
 * For list the files of a directory.
 */
public class ListDirAPI extends BaseAPI {
    private static final String TAG = "ListDirAPI";
    private OnListDBListener listener;

    public ListDirAPI(UserInfo userInfo) {
        super(userInfo, "/oneapi/file", "list");
    }

    public ListDirAPI listener(OnListDBListener listener) {
        this.listener = listener;
        return this;
    }

    public void list(String path, String order) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("path", path);
        params.put("order", order);
        // Sent as the number 0, so hidden entries are left out of every listing.
        params.put("show_hidden", 0);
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

                // Only "files" is required; any other fields in the reply are ignored.
                String files = jsonObject.getString("files");

                Type jsonType = new TypeToken<List<OSFile>>() {
                }.getType();
                // Gson produces an ArrayList for a List target, which makes this cast hold.
                ArrayList<OSFile> filesList = (ArrayList<OSFile>) GsonUtils.decodeJSON(files, jsonType);

                if (listener != null) {
                    listener.onSuccess(apiInfo, filesList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (listener != null) {
                    // Replies that are not JSON or lack "files" end here.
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

    /**
     * Nested in this class, so it is a separate type from the interface of the same simple name in
     * ListDBAPI, and its onSuccess takes no page counts.
     */
    public interface OnListDBListener {
        void onStart(APIInfo call);

        void onSuccess(APIInfo call, ArrayList<OSFile> filesList);

        void onFailure(APIInfo call, int errno, String errmsg);
    }
}
