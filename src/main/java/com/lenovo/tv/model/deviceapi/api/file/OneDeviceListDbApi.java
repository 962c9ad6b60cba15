/*
 * Pages through the device's indexed file database for one file category, building a "listdb"
 * request from filters held in fields. Each page goes to a listener with icons, sizes and times
 * already formatted. Callers configure the instance through its setters (page size, directory,
 * order, document extensions, areas, creation-time and duration ranges) and then call list with a
 * page number. The filters persist between calls, so one instance can fetch page after page of the
 * same query. The listener gets onStart after dispatch, then either onSuccess with the totals and
 * the decorated OneFile list, or onFailure with a code and message.
 */
package com.lenovo.tv.model.deviceapi.api.file;

import com.google.gson.reflect.TypeToken;
import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.OneFileType;
import com.lenovo.tv.model.deviceapi.api.OneDeviceBaseApi;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.GsonUtils;
import com.lenovo.tv.utils.filelogger.LogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneDeviceListDbApi extends OneDeviceBaseApi {
    private static final String TAG = OneDeviceListDbApi.class.getSimpleName();

    /**
     * list(curPage, incrPage) overwrites this value, and the new size stays in effect for later
     * calls.
     */
    private int pageNum =100;//每页显示条目数量
    private final OneFileType type;
    private String path = null;//路径
    /**
     * The order is lowercased before sending, so "TIME_DESC" and "time_desc" give the same
     * request.
     */
    private String order = "time_desc";//排序方式 默认 最新的在前面

    /**
     * Extensions sent when the category's server name is "doc". Five defaults are added only if
     * the list is still empty when list runs, and setDocumentType appends to whatever is already
     * there.
     */
    private final ArrayList<String> documentType = new ArrayList<>();//文档种类
    private final ArrayList<String> areaList = new ArrayList<>();
    /**
     * Zero disables a bound: each time bound is sent only when it is positive.
     */
    private long ctTimeStart = 0;//要搜索文件的起始时间
    private long ctTimeEnd = 0;//结束时间
    /**
     * The duration bounds are sent as a pair whenever either one is non-zero, so setDuration(0,
     * 60) sends start 0 and end 60.
     */
    private long durationStart = 0;
    private long durationEnd = 0;

    private OnFileDbListListener listener;

    /**
     * 默认不使用path
     */
    public OneDeviceListDbApi(LoginSession session, OneFileType type){
        super(session);
        // Overwrites the inherited session field with the value taken from the LoginSession.
        this.session = session.getSession();
        this.type = type;
    }

    public void list(int curPage){
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        HashMap<String, Object> parm = new HashMap<>();
        parm.put("order", order.toLowerCase());
        parm.put("page", curPage);//当前页码
        parm.put("num", pageNum);//显示条目数
        //文件后缀
        Object mType;
        // Chooses the ftype. A server name of "doc" sends the extension list, BT sends "bt"
        // together with the area list, and any other category sends its server name as a single
        // string.
        if("doc".equals(OneFileType.getServerTypeName(type))){
            // Once the defaults are filled in they stay for every later call, and any types
            // appended afterwards are added to them.
            if(EmptyUtils.isEmpty(documentType)){
                documentType.add("txt");
                documentType.add("doc");
                documentType.add("xls");
                documentType.add("pdf");
                documentType.add("ppt");
            }
            mType = documentType;
            parm.put("ftype", mType);
        }else if(type.equals(OneFileType.BT)){
            parm.put("ftype", "bt");
            // The area list is sent even when it is empty.
            parm.put("area", areaList);
        } else {
            mType = OneFileType.getServerTypeName(type);
            parm.put("ftype", mType);
        }

        //Path
        if(!EmptyUtils.isEmpty(path)) parm.put("dir", path);
        //创建时间范围
        if(ctTimeStart > 0) parm.put("cttime_start", ctTimeStart);
        if(ctTimeEnd > 0) parm.put("cttime_end", ctTimeEnd);

        if(durationStart != 0 || durationEnd != 0) {
            parm.put("duration_start", durationStart);
            parm.put("duration_end", durationEnd);
        }

        // show_hidden is sent as 1 on every call.
        parm.put("show_hidden", 1);
        httpUtils.postJson(url, new RequestBody("listdb", session,parm), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String s) {
                if(listener == null) return;
                try {
                    JSONObject jo = new JSONObject(s);
                    if(jo.getBoolean("result")){
                        int total = 0;
                        // This curPage hides the method parameter and holds the page number the
                        // server reports.
                        int curPage = 0;
                        int pages = 0;
                        ArrayList<OneFile> files = null;
                        // A successful body without "data" still reaches onSuccess, with zero
                        // counts and a null file list.
                        if(jo.has("data")){
                            JSONObject data = jo.getJSONObject("data");
                            total = data.getInt("total");//文件总数量
                            curPage = data.getInt("page");//当前页
                            pages = data.getInt("pages");//页码总数
                            Type type = new TypeToken<List<OneFile>>() { }.getType();
                            files = GsonUtils.decodeJSON(data.getString("files"), type);
                            // Every file gets display fields. Folders get the folder icon and an
                            // empty size; other entries get an icon chosen from their name and a
                            // formatted size. Each entry also gets its time formatted by zone.
                            if(!EmptyUtils.isEmpty(files)){
                                for (OneFile tmp : files){
                                    String fmtSize;
                                    if(tmp.isDirectory()){
                                        tmp.setIcon(R.drawable.files_icon_folder);
                                        fmtSize = "";
                                    }else{
                                        tmp.setIcon(FileUtils.fmtFileIcon(tmp.getName()));
                                        fmtSize = FileUtils.fmtFileSize(tmp.getSize());
                                    }
                                    tmp.setFmtSize(fmtSize);
                                    String timface = FileUtils.fmtTimeByZone(tmp.getTime());
                                    tmp.setFmtTime(timface);
                                }
                            }
                        }
                        // type here is the instance's OneFileType field, because the Gson Type
                        // local declared inside the data block is out of scope.
                        listener.onSuccess(url, type, total, pages, curPage, files);
                    }else{
                        JSONObject err = jo.getJSONObject("error");
                        int ErrorNo = err.getInt("code");
                        String ErrorMsg = err.getString("msg");
                        listener.onFailure(url, ErrorNo, ErrorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailure(url, 5000,
                            context.getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Transport failures are logged before they are forwarded.
                LogUtils.e(TAG,"Response Data: ErrorNo=" + errorNo + " ; ErrorMsg="+ strMsg);
                if(listener != null) listener.onFailure(url, errorNo, strMsg);
            }
        });
        if(listener != null) listener.onStart(url);
    }

    public void list(int curPage, int incrPage){
        // incrPage widens one request to cover several pages: incrPage 2 gives 100 * 3 = 300
        // entries, and 0 or less keeps the current pageNum. The widened size remains for later
        // list(curPage) calls.
        if(incrPage > 0) pageNum = 100 * (incrPage + 1);
        list(curPage);
    }

    public void setPageNum(int num){
        this.pageNum = num;
    }

    public void setPath(String path){
        this.path = path;
    }

    public void setOrder(String order){
        this.order = order;
    }

    /**
     * Appends, so entries already present, including the defaults, are kept.
     */
    public void setDocumentType(ArrayList<String> type) {
        this.documentType.addAll(type);
    }

    /**
     * Appends to the areas sent with BT queries.
     */
    public void setAreaList(ArrayList<String> areas){
        this.areaList.addAll(areas);
    }

    /**
     * Each bound is sent only if it is positive, so passing 0 removes that bound from later
     * requests.
     */
    public void setTime(long start, long end){
        this.ctTimeStart = start;
        this.ctTimeEnd = end;
    }

    public void setDuration(long start, long end) {
        this.durationStart = start;
        this.durationEnd = end;
    }


    public void setOnFileListListener(OnFileDbListListener listener){
        this.listener = listener;
    }
    public interface OnFileDbListListener {
        void onStart(String url);
        void onFailure(String url, int ErrorNo, String ErrorMsg);
        void onSuccess(String url, OneFileType type, int total, int pages, int curPage,
                       ArrayList<OneFile> files);
    }
}
