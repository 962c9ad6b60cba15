/*
 * Fetches HLS transcoding details from the device's /oneapi/v1/file endpoint, either for an
 * existing task by ID or for a video by path, and turns the returned resolution array into a list
 * of VideoDetail entries. Both request methods set the shared url and isTaskInfo fields before
 * posting. The single onHttpListener reads those fields when the response arrives, so they
 * describe whichever request was started last. Results, server errors and transport failures all
 * reach the caller through OnHLSListener, which must be set before a request for any callback to
 * happen.
 */
package com.lenovo.tv.model.deviceapi.api;

import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.VideoDetail;
import com.lenovo.tv.utils.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转码任务的相关命令
 */

public class OneOSHLSTaskAPI extends OneDeviceBaseApi {
    private static final String TAG = "OneOSHLSTaskAPI";

    private OnHLSListener listener;
    private boolean isTaskInfo = true;//区分是任务信息还是视频信息

    public OneOSHLSTaskAPI(LoginSession session) {
        super(session);
    }

    public void setListener(OnHLSListener listener) {
        this.listener = listener;
    }

    public void getTaskInfo(String taskID) {
        // Task mode lets the response handler take the preselected resolution from the task's
        // params object.
        isTaskInfo = true;
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        HashMap params = MapUtils.mapOf("cmd", "detail", "id", taskID);
        httpUtils.postJson(url, new RequestBody("hls", session, params), onHttpListener);
        if (listener != null) {
            listener.onStart(url);
        }
    }

    public void getVideoInfo(String videoPath) {
        // Video mode skips the params lookup, so only an entry whose type matches "original",
        // ignoring case, is preselected.
        isTaskInfo = false;
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        HashMap params = MapUtils.mapOf("cmd", "info", "path", videoPath);
        httpUtils.postJson(url, new RequestBody("hls", session, params), onHttpListener);
        if (listener != null) {
            listener.onStart(url);
        }
    }


    private final OnHttpListener<String> onHttpListener = new OnHttpListener<String>() {
        @Override
        public void onSuccess(String t) {
            // With no listener set, the response is not parsed at all.
            if (listener != null) {
                try {
                    JSONObject ojb = new JSONObject(t);
                    if (ojb.getBoolean("result")) {
                        JSONObject data = ojb.getJSONObject("data");
                        String defaultResolution = "original";
                        if (isTaskInfo && data.has("params")) {
                            JSONObject params = data.getJSONObject("params");
                            if (params.has("resolution")) {
                                defaultResolution = params.getString("resolution");
                            }
                        }
                        ArrayList<VideoDetail> videos = new ArrayList<>();
                        // A missing resolution array yields an empty list, which is still reported
                        // as success.
                        if (data.has("resolution")) {
                            JSONArray resolution = data.getJSONArray("resolution");
                            for (int i = 0; i < resolution.length(); i++) {
                                JSONObject detail = resolution.getJSONObject(i);
                                if (detail != null) {
                                    int bitRate = detail.getInt("bitRate");
                                    String type = detail.getString("type");
                                    int width = detail.getInt("width");
                                    int height = detail.getInt("height");
                                    VideoDetail videoDetail = new VideoDetail(bitRate, type, width, height);
                                    // Example: task params resolution "720p" with entries typed
                                    // "original" and "720p" marks only the second as selected.
                                    videoDetail.setSelected(defaultResolution.equalsIgnoreCase(type));
                                    videos.add(videoDetail);
                                }
                            }
                        }
                        listener.onSuccess(url, videos);
                    } else {
                        // A false result must carry error.code and error.msg; if either is absent,
                        // the JSONException path reports code 5000 instead.
                        JSONObject error = ojb.getJSONObject("error");
                        int errorCode = error.getInt("code");
                        String msg = error.getString("msg");
                        listener.onFailure(url, errorCode, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any malformed or missing field in the body ends here with code 5000 and a
                    // localized message, so no partial list is delivered.
                    listener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }
        }

        @Override
        public void onFailure(Throwable e, int errorNo, String strMsg) {
            if (listener != null) {
                listener.onFailure(url, errorNo, strMsg);
            }
        }
    };

    /**
     * Every callback receives the request url; onStart fires only after the post call has
     * returned.
     */
    public interface OnHLSListener {
        void onStart(String url);

        void onSuccess(String url, ArrayList<VideoDetail> data);

        void onFailure(String url, int errorNo, String strMsg);
    }

}
