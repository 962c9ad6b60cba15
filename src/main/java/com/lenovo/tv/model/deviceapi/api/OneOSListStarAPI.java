/*
 * Lists the starred files on the device page by page through the "star" method of /oneapi/file.
 * Setters adjust page size, ordering, type filtering and whether directories are kept, and list
 * reads them when it builds the request, so they must be called first. The response's files array
 * is decoded with Gson into OneFile objects, and each is given display fields and a star mark. The
 * page number, page count and list then go to OnListStarListener, which also receives server and
 * transport errors.
 */
package com.lenovo.tv.model.deviceapi.api;

import com.google.gson.reflect.TypeToken;
import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：获取设备内收藏内容
 */

public class OneOSListStarAPI extends OneDeviceBaseApi {
    private static final String TAG = "OneOSListStarAPI";

    /**
     * Fixed at construction, so fetching another page needs a new instance.
     */
    private final int page;
    private int num = 100;
    private boolean isDirType = true;
    private boolean isShowDir = true;
    private String order = "name_asc";
    /**
     * Set by list and passed back in every listener callback.
     */
    private String url;
    private OnListStarListener onListStarListener;
    /**
     * Filled by setFileType and never cleared here, so entries persist across list calls.
     */
    private final ArrayList<String> fileTypes = new ArrayList<>();
    public OneOSListStarAPI(LoginSession session, int page) {
        super(session);
        this.page = page;
    }

    /**
     * @param ftype 文件类型，为 all 时不按类型列表筛选
     */
    public void list(String ftype) {
        url = genOneDeviceApiUrl("/oneapi/file");
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("num", num);
        params.put("cmd", "list");
        // The order is sent in lower case, so "NAME_ASC" goes out as "name_asc".
        params.put("order", order.toLowerCase());
        params.put("show_hidden", 1);
        // A type list is built only when directory-type mode is off and ftype is not "all";
        // otherwise ftype is sent as a plain string.
        if (!isDirType && !"all".equalsIgnoreCase(ftype)) {
            ArrayList<String> fileTypeList = new ArrayList<>();
            if (isShowDir) {
                fileTypeList.add("dir");
            }

            // "doc" expands to several document extensions, with ppt taking ftype's place.
            // Example: with showDir true, ftype "doc" gives [dir, txt, doc, xls, pdf, ppt], while
            // ftype "video" gives [dir, video].
            if ("doc".equals(ftype)) {
                fileTypeList.add("txt");
                fileTypeList.add("doc");
                fileTypeList.add("xls");
                fileTypeList.add("pdf");
                ftype = "ppt";
            }

            fileTypeList.add(ftype);
            params.put("ftype", fileTypeList);
        } else {
            params.put("ftype", ftype);
        }

        // Any types added by setFileType replace whatever ftype was computed above.
        if (!fileTypes.isEmpty()) {
            params.put("ftype", fileTypes);
        }

        // onStart fires before the post is issued.
        if (onListStarListener != null) {
            onListStarListener.onStart(url);
        }
        httpUtils.postJson(url, new RequestBody("star", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String t) {
                if (onListStarListener != null) {
                    try {
                        JSONObject ojb = new JSONObject(t);
                        if (ojb.getBoolean("result")) {

                            JSONObject data = ojb.getJSONObject("data");
                            // A missing total, pages or page field sends the whole response to the
                            // 5000 error path.
                            data.getInt("total");
                            int pages = data.getInt("pages");
                            int p = data.getInt("page");
                            Type typeString = new TypeToken<ArrayList<OneFile>>() {}.getType();
                            ArrayList<OneFile> data1 = new ArrayList<>();
                            ArrayList<OneFile> files = GsonUtils.decodeJSON(data.getString("files"), typeString);
                            if (!EmptyUtils.isEmpty(files)) {
                                for (OneFile file : files) {
                                    String fmtSize = "";
                                    // Directories keep an empty size string and get no icon from
                                    // their name.
                                    if (!file.isDirectory()) {
                                        file.setIcon(FileUtils.fmtFileIcon(file.getName()));
                                        fmtSize = FileUtils.fmtFileSize(file.getSize());
                                    }
                                    file.setFmtSize(fmtSize);
                                    file.setFmtTime(FileUtils.fmtTimeByZone(file.getTime()));
                                    // Every entry comes from the starred listing, so each is
                                    // marked as starred.
                                    file.setStar(1);
                                    data1.add(file);
                                }
                            }
                            // When decoding gives no files, the listener still gets success with
                            // an empty list.
                            onListStarListener.onSuccess(url, p, pages, data1);

                        } else {
                            JSONObject error = ojb.getJSONObject("error");
                            String msg = error.getString("msg");
                            // A false result without error.code or error.msg falls through to the
                            // 5000 error path.
                            int errorcode = ojb.getJSONObject("error").getInt("code");
                            onListStarListener.onFailure(url, errorcode, msg);
                        }
                    } catch (JSONException e) {
                        onListStarListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, int errorNo, String strMsg) {
                if (onListStarListener != null) {
                    onListStarListener.onFailure(url, errorNo, strMsg);
                }
            }
        });
    }

    /**
     * When true, which is the default, list sends ftype as given without building a type list.
     */
    public void setDirType(boolean dirType) {
        isDirType = dirType;
    }

    /**
     * 按多个文件格式筛选
     */
    public void setFileType(String type) {
        this.fileTypes.add(type);
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setOnListStarListener(OnListStarListener listener) {
        this.onListStarListener = listener;
    }

    //按类型筛选时是否包含文件夹
    public void setShowDir(boolean showDir) {
        isShowDir = showDir;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public interface OnListStarListener {

        void onStart(String url);

        void onSuccess(String url, int pageNum, int totalPage, ArrayList<OneFile> list);

        void onFailure(String url, int errorNo, String strMsg);
    }
}
