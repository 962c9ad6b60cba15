/*
 * Queries the device's file API for location-based photo grouping: one method lists the known
 * places, and the other lists the photos for a given country, province and city. Both post to the
 * same file endpoint, which is fixed once in the constructor, with an "album_map" request body and
 * a command that selects the operation. Each method does nothing unless its own listener has been
 * set, and it reports through that listener's onStart, onSuccess and onFailure. The page size for
 * photo lists comes from a field that setNum can change between calls.
 */
package com.lenovo.tv.model.deviceapi.api.smartpic;

import com.google.gson.reflect.TypeToken;
import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.OneDeviceBaseApi;
import com.lenovo.tv.model.deviceapi.bean.pic.SmartFile;
import com.lenovo.tv.model.deviceapi.bean.pic.SmartLocation;
import com.lenovo.tv.utils.GsonUtils;
import com.lenovo.tv.utils.MapUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartLocationAPI extends OneDeviceBaseApi {

    private static final String TAG = SmartLocationAPI.class.getSimpleName();

    private OnGetLocationListListener onGetLocationListListener;
    private OnGetLocationsListener onGetLocationsListener;
    /**
     * Page size used only by getLocationList; it starts at 1000 and is changed with setNum, while
     * getLocations takes its own num argument instead.
     */
    private int num = 1000;

    /**
     * Built once in the constructor, so every request from this object goes to this address and
     * the listeners receive it unchanged.
     */
    private final String url;

    public SmartLocationAPI(LoginSession session) {
        super(session);
        url = genOneDeviceApiUrl("/oneapi/v1/file");
    }

    /**
     * 获取指定地区的图片信息列表。
     *
     * @param country  国家名
     * @param province 省/州名
     * @param city     城市名
     */
    public void getLocationList(String country, String province, String city, int page) {
        if (onGetLocationListListener == null) {
            return;
        }

        // All three place names, the page and the current page size are sent together with the
        // province_files command.
        HashMap params = MapUtils.mapOf("cmd", "province_files", "country", country);
        params.put("province", province);
        params.put("city", city);
        params.put("page", page);
        params.put("num", num);
        httpUtils.postJson(url, new RequestBody("album_map", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.getBoolean("result")) {
                        ArrayList<SmartFile> list = null;
                        int total = 0;
                        int pages = 0;
                        int page = 0;
                        // A successful response without data still counts as success: the listener
                        // then gets total, pages and page as 0 and a null list, so it must handle
                        // a null list.
                        if (jsonObject.has("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            total = data.getInt("total");
                            page = data.getInt("page");
                            pages = data.getInt("pages");
                            Type listType = new TypeToken<List<SmartFile>>() {
                            }.getType();
                            list = GsonUtils.decodeJSON(data.getString("list"), listType);
                        }

                        // The arguments follow the listener's declared order: total, then pages,
                        // then page.
                        onGetLocationListListener.onSuccess(url, total, pages ,page, list);
                    } else {
                        JSONObject error = jsonObject.getJSONObject("error");
                        int code = error.getInt("code");
                        String message = error.getString("msg");
                        onGetLocationListListener.onFailure(url, code, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors are reported with code 5000 and a localized message.
                    onGetLocationListListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                onGetLocationListListener.onFailure(url, errorNo, strMsg);
            }
        });

        onGetLocationListListener.onStart(url);
    }

    /**
     * 获取地址列表
     */
    public void getLocations(int page, int num) {
        if (onGetLocationsListener == null) {
            return;
        }

        HashMap params = MapUtils.mapOf("cmd", "list_province");
        // A negative page means no paging: neither page nor num is sent, so num is ignored; for
        // example, getLocations(-1, 20) sends only the list_province command.
        if (page >= 0) {
            params.put("page", page);
            params.put("num", num);
        }
        httpUtils.postJson(url, new RequestBody("album_map", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.getBoolean("result")) {
                        Type listType = new TypeToken<List<SmartLocation>>() {
                        }.getType();
                        // data is the location array itself, decoded with the generic type
                        // captured by the TypeToken.
                        ArrayList<SmartLocation> list = GsonUtils.decodeJSON(jsonObject.getString("data"), listType);

                        onGetLocationsListener.onSuccess(url, list);
                    } else {
                        JSONObject error = jsonObject.getJSONObject("error");
                        int code = error.getInt("code");
                        String message = error.getString("msg");
                        onGetLocationsListener.onFailure(url, code, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onGetLocationsListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                onGetLocationsListener.onFailure(url, errorNo, strMsg);
            }
        });

        onGetLocationsListener.onStart(url);
    }

    /**
     * Affects only getLocationList calls made after this point; the value is stored without any
     * check.
     */
    public void setNum(int num) {
        this.num = num;
    }

    public void setOnGetLocationListListener(OnGetLocationListListener onGetLocationListListener) {
        this.onGetLocationListListener = onGetLocationListListener;
    }

    public void setOnGetLocationsListener(OnGetLocationsListener onGetLocationsListener) {
        this.onGetLocationsListener = onGetLocationsListener;
    }

    public interface OnGetLocationsListener {
        void onStart(String url);

        void onSuccess(String url, ArrayList<SmartLocation> list);

        void onFailure(String url, int errorNo, String strMsg);
    }

    public interface OnGetLocationListListener {
        void onStart(String url);

        void onSuccess(String url, int total, int pages ,int page, ArrayList<SmartFile> list);

        void onFailure(String url, int errorNo, String strMsg);
    }
}
