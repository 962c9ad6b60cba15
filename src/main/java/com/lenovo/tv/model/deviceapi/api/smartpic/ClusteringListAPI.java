/*
 * Fetches the images that belong to one person or thing cluster from the device, either as one
 * full list or page by page, and hands the results to a listener set by the caller. Each request
 * method first checks its matching listener and does nothing when it is unset. It then picks the
 * album endpoint from the flag read at construction, stores the address in the inherited url
 * field, posts a JSON body and finally calls onStart. Person and thing requests share one endpoint
 * and the same "images" command, and differ only in the first RequestBody argument. Results,
 * server errors and transport failures all arrive through the listener's onSuccess or onFailure.
 */
package com.lenovo.tv.model.deviceapi.api.smartpic;

import com.google.gson.reflect.TypeToken;
import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.OneDeviceBaseApi;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.utils.GsonUtils;
import com.lenovo.tv.utils.MapUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClusteringListAPI extends OneDeviceBaseApi {

    private static final String TAG = ClusteringListAPI.class.getSimpleName();
    /**
     * Read once from the session's device feature in the constructor, so the value is fixed for
     * the life of this object; true selects the smartalbum path and false selects the smartkit
     * path.
     */
    private final boolean isTuboAlbum;

    /**
     * Used by getPersonList and getThinglist; while it is null those methods send nothing.
     */
    private OnGetListListener onGetListListener;
    /**
     * Used by the two paged methods; while it is null they send nothing.
     */
    private OnGetPagedListListener onGetPagedListListener;

    public ClusteringListAPI(LoginSession session) {
        super(session);
        isTuboAlbum = session.getDeviceFeature().isTuboAlbum();
    }

    /**
     * 获取指定聚类下人物的分页信息列表
     *
     * @param cid 指定聚类 id
     */
    public void getPagedPersonList(String cid, int page, int num) {
        // With no listener there is nowhere to deliver a result, so the request is not sent at all
        // and no callback fires.
        if (onGetPagedListListener == null) {
            return;
        }

        String api;
        if (isTuboAlbum) {
            api = "/oneapi/v1/smartalbum";
        } else {
            api = "/oneapi/v1/smartkit";
        }
        // Overwrites the url field shared by every method of this object; the callbacks below read
        // it when they fire and pass it to the listener.
        url = genOneDeviceApiUrl(api);
        HashMap params = MapUtils.mapOf("cmd", "images", "cid", cid);
        // page and num are sent exactly as given, unlike in getPagedThinglist, which clamps them.
        params.put("page", page);
        params.put("num", num);
        httpUtils.postJson(url, new RequestBody("person", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // A result of true means data holds the paging counters plus the image array
                    // under "list"; a missing key makes getInt or getString throw, which ends in
                    // the catch block.
                    if (jsonObject.getBoolean("result")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int total = data.getInt("total");
                        int rPage = data.getInt("page");
                        int pages = data.getInt("pages");
                        // The anonymous TypeToken subclass keeps the generic ArrayList<OneFile>
                        // type, so Gson can decode the elements despite type erasure.
                        Type listType = new TypeToken<ArrayList<OneFile>>() {
                        }.getType();
                        ArrayList<OneFile> list = GsonUtils.decodeJSON(data.getString("list"), listType);

                        onGetPagedListListener.onSuccess(url, total, rPage, pages, list);
                    } else {
                        // When result is false, the server's own code and message are forwarded
                        // unchanged.
                        JSONObject error = jsonObject.getJSONObject("error");
                        String msg = error.getString("msg");
                        int code = error.getInt("code");
                        onGetPagedListListener.onFailure(url, code, msg);
                    }
                } catch (JSONException e) {
                    // A malformed or incomplete response is reported with code 5000 and a
                    // localized message instead of letting the exception escape.
                    onGetPagedListListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                onGetPagedListListener.onFailure(url, errorNo, strMsg);
            }
        });

        // onStart is called only after the request has been handed to postJson, not before it.
        onGetPagedListListener.onStart(url);
    }

    /**
     * 获取指定聚类下物体的分页信息列表
     *
     * @param cid 指定聚类 id
     */
    public void getPagedThinglist(String cid, int page, int num) {
        if (onGetPagedListListener == null) {
            return;
        }

        String api;
        if (isTuboAlbum) {
            api = "/oneapi/v1/smartalbum";
        } else {
            api = "/oneapi/v1/smartkit";
        }
        url = genOneDeviceApiUrl(api);
        HashMap params = MapUtils.mapOf("cmd", "images", "cid", cid);
        // A negative page is clamped to zero and a negative num becomes 100; for example, page -2
        // and num -1 send page 0 and num 100, while num 0 is kept as 0.
        params.put("page", Math.max(page, 0));
        params.put("num", (num < 0 ? 100 : num));
        httpUtils.postJson(url, new RequestBody("thing", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.getBoolean("result")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int total = data.getInt("total");
                        int rPage = data.getInt("page");
                        int pages = data.getInt("pages");
                        Type listType = new TypeToken<ArrayList<OneFile>>() {
                        }.getType();
                        // The thing variant reads the images from "files" rather than "list", so
                        // the two paged parsers are not interchangeable.
                        ArrayList<OneFile> list = GsonUtils.decodeJSON(data.getString("files"), listType);

                        onGetPagedListListener.onSuccess(url, total, rPage, pages, list);
                    } else {
                        JSONObject error = jsonObject.getJSONObject("error");
                        String msg = error.getString("msg");
                        int code = error.getInt("code");
                        onGetPagedListListener.onFailure(url, code, msg);
                    }
                } catch (JSONException e) {
                    onGetPagedListListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                onGetPagedListListener.onFailure(url, errorNo, strMsg);
            }
        });

        onGetPagedListListener.onStart(url);
    }

    /**
     * 获取指定聚类下的人物图片信息列表
     *
     * @param cid 指定聚类 cid
     */
    public void getPersonList(String cid) {
        if (onGetListListener == null) {
            return;
        }

        String api;
        if (isTuboAlbum) {
            api = "/oneapi/v1/smartalbum";
        } else {
            api = "/oneapi/v1/smartkit";
        }
        url = genOneDeviceApiUrl(api);
        // No page or num is sent, so the request asks for the cluster's images without paging.
        HashMap params = MapUtils.mapOf("cmd", "images", "cid", cid);
        httpUtils.postJson(url, new RequestBody("person", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.getBoolean("result")) {
                        Type listType = new TypeToken<ArrayList<OneFile>>() {
                        }.getType();
                        // Here data itself is the image array, with no total or page fields around
                        // it.
                        ArrayList<OneFile> list = GsonUtils.decodeJSON(jsonObject.getString("data"), listType);

                        onGetListListener.onSuccess(url, list);
                    } else {
                        JSONObject error = jsonObject.getJSONObject("error");
                        String msg = error.getString("msg");
                        int code = error.getInt("code");
                        onGetListListener.onFailure(url, code, msg);
                    }
                } catch (JSONException e) {
                    onGetListListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                onGetListListener.onFailure(url, errorNo, strMsg);
            }
        });

        onGetListListener.onStart(url);
    }

    /**
     * 获取指定聚类下的物体图片信息列表
     *
     * @param cid 指定聚类 cid
     */
    public void getThinglist(String cid) {
        if (onGetListListener == null) {
            return;
        }

        String api;
        if (isTuboAlbum) {
            api = "/oneapi/v1/smartalbum";
        } else {
            api = "/oneapi/v1/smartkit";
        }
        url = genOneDeviceApiUrl(api);
        HashMap params = MapUtils.mapOf("cmd", "images", "cid", cid);
        // Same endpoint and command as getPersonList; only the "thing" argument to RequestBody
        // differs.
        httpUtils.postJson(url, new RequestBody("thing", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.getBoolean("result")) {
                        Type listType = new TypeToken<ArrayList<OneFile>>() {
                        }.getType();
                        ArrayList<OneFile> list = GsonUtils.decodeJSON(jsonObject.getString("data"), listType);

                        onGetListListener.onSuccess(url, list);
                    } else {
                        JSONObject error = jsonObject.getJSONObject("error");
                        String msg = error.getString("msg");
                        int code = error.getInt("code");
                        onGetListListener.onFailure(url, code, msg);
                    }
                } catch (JSONException e) {
                    onGetListListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                onGetListListener.onFailure(url, errorNo, strMsg);
            }
        });

        onGetListListener.onStart(url);
    }

    public void setOnGetListListener(OnGetListListener onGetListListener) {
        this.onGetListListener = onGetListListener;
    }

    public void setOnGetPagedListListener(OnGetPagedListListener onGetPagedListListener) {
        this.onGetPagedListListener = onGetPagedListListener;
    }

    /**
     * Callbacks for the unpaged list methods; each one is given the current value of the url
     * field.
     */
    public interface OnGetListListener {
        void onStart(String url);

        void onSuccess(String url, ArrayList<OneFile> list);

        void onFailure(String url, int errorNo, String strMsg);
    }

    /**
     * Callbacks for the paged methods; onSuccess gets the server's total, page and pages values
     * along with the files of that page.
     */
    public interface OnGetPagedListListener {
        void onStart(String url);

        void onSuccess(String url, int total, int page, int pages, ArrayList<OneFile> list);

        void onFailure(String url, int errorNo, String strMsg);
    }
}
