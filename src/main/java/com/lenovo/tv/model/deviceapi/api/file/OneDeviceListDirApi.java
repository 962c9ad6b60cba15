/*
 * Lists the contents of one directory, or of several at once, through the device's file endpoint
 * with a "list" action, and hands the decorated OneFile entries to a listener. The path or path
 * list is set at construction; setPath can change the single path. Page, page size and type are
 * remembered from the last list call, so the no-argument list() repeats the last query. Each list
 * overload funnels into list(String type), which builds the parameter map, sends it and fires
 * onStart after dispatch. The response is turned into totals plus a list of entries with icon,
 * size and time text filled in.
 */
package com.lenovo.tv.model.deviceapi.api.file;

import com.google.gson.reflect.TypeToken;
import com.lenovo.tv.R;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.OneDeviceBaseApi;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneDeviceListDirApi extends OneDeviceBaseApi {
    private static final String TAG = OneDeviceListDirApi.class.getSimpleName();

    /**
     * Page number sent with the request; the overloads that take curPage set it, and it stays for
     * later calls.
     */
    private int page = 0;
    private int pageNum = 100;
    private String path = null;
    /**
     * When non-empty, this list is sent as "path" in place of the single path.
     */
    private final ArrayList<String> pathList = new ArrayList<>();
    /**
     * Last type listed, reused by list(), so a first list() call asks for "all".
     */
    private String type = "all";
    private String order = "name_asc";

    private OnFileListListener listener;
    /**
     * Sent as show_hidden, 1 by default.
     */
    private boolean isDirType = true;//为false时ftype额外拼接dir类型
    private int showHide = 1;

    public OneDeviceListDirApi(LoginSession session, String path){
        super(session);
        this.session = session.getSession();
        this.path = path;
    }

    /**
     * Repeats the request with the stored type, page and page size.
     */
    public void list(){
        list(this.type);
    }

    public OneDeviceListDirApi(LoginSession session, ArrayList<String> multiPath){
        super(session);
        this.session = session.getSession();
        this.pathList.addAll(multiPath);
    }

    /**
     * Sets both the page and the page size, and both are kept for later calls.
     */
    public void list(int curPage,int pageNum, String type){
        this.page = curPage;
        this.pageNum = pageNum;
        list(type);
    }

    public void list(int curPage, String type){
        this.page = curPage;
        list(type);
    }

    public void list(String type){
        // The field is stored before the "doc" expansion below changes the local type, so list()
        // later repeats "doc".
        this.type = type;
        url = genOneDeviceApiUrl("/oneapi/v1/file");
        HashMap<String, Object> parm = new HashMap<>();

        //Path:: 兼容单path和多paths
        parm.put("path", EmptyUtils.isEmpty(pathList) ? path : pathList);

        //对list添加dir筛选，拼list ftype参数
        if(isDirType || "all".equalsIgnoreCase(type)){
            // ftype is the plain type string when dir filtering is on, or when the type is "all"
            // in any letter case.
            parm.put("ftype", type);
        }else{
            // With isDirType false, the ftype list starts with "dir" so that folders come back
            // alongside files of the chosen type.
            ArrayList<String> list = new ArrayList<>();
            list.add("dir");
            // For "doc" the list becomes dir, txt, doc, xls, pdf and then ppt: the local type is
            // reassigned to "ppt" so that the shared add below supplies the last extension.
            if("doc".equals(type)){
                list.add("txt");
                list.add("doc");
                list.add("xls");
                list.add("pdf");
                type = "ppt";
            }
            list.add(type);
            parm.put("ftype", list);
        }

        // A negative page size leaves both page and num out of the request, while 0 or more sends
        // them.
        if(pageNum >= 0) {
            parm.put("page", page);//当前页码
            parm.put("num", pageNum);//显示条目数
        }
        parm.put("order", order.toLowerCase());
        parm.put("show_hidden", showHide);
        httpUtils.postJson(url, new RequestBody("list", session,parm), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String s) {
                if(listener == null) return;
                try {
                    JSONObject jo = new JSONObject(s);
                    if(jo.getBoolean("result")){
                        int total = 0;
                        int curPage = 0;
                        int pages = 0;
                        // result is never null: it stays empty when the reply has no data or no
                        // files.
                        ArrayList<OneFile> result = new ArrayList<>();
                        if(jo.has("data")){
                            JSONObject data = jo.getJSONObject("data");
                            total = data.getInt("total");//文件总数量
                            curPage = data.getInt("page");//当前页
                            pages = data.getInt("pages");//页码总数
                            Type type = new TypeToken<List<OneFile>>() { }.getType();
                            ArrayList<OneFile> files = GsonUtils.decodeJSON(data.getString("files"), type);
                            if(!EmptyUtils.isEmpty(files)){
                                for (OneFile tmp : files){
                                    if(tmp.isDirectory()){
                                        tmp.setIcon(R.drawable.files_icon_folder);
                                        tmp.setFmtSize("");
                                        // 修改系统文件夹名为中文名
                                        String customName = tmp.getName();
                                        String str = "USBDISK";
                                        // A folder whose path starts with either USB prefix and
                                        // whose name starts with "USBDISK" has that text replaced
                                        // by "U盘" in its name, so "USBDISK1" becomes "U盘1".
                                        // replace acts on every occurrence in the name.
                                        if ((tmp.getPath().startsWith("public/USBDISK") || tmp.getPath().startsWith("/sata/usbdisk/USBDISK")) && tmp.getName().startsWith(str)) {
                                            customName = customName.replace(str, "U盘");
                                            tmp.setName(customName);
                                        }
                                    }else{
                                        tmp.setIcon(FileUtils.fmtFileIcon(tmp.getName()));
                                        tmp.setFmtSize(FileUtils.fmtFileSize(tmp.getSize()));
                                    }
                                    String timface = FileUtils.fmtTimeByZone(tmp.getTime());
                                    tmp.setFmtTime(timface);
                                    result.add(tmp);
                                }
                            }
                        }
                        // Reports the single path field even when the request used pathList; with
                        // the multi-path constructor this is null unless setPath was called.
                        listener.onSuccess(url, path, total, pages, curPage, result);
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
                if(listener != null) listener.onFailure(url, errorNo, strMsg);
            }
        });
        // onStart fires after the request has been handed to postJson, and only when a listener is
        // set.
        if(listener != null) listener.onStart(url);
    }

    public void setDirType(boolean dirType) {
        isDirType = dirType;
    }

    /**
     * A negative value stops the page and num parameters from being sent.
     */
    public void setPageNum(int num){
        this.pageNum = num;
    }

    public void setPath(String path){
        this.path = path;
    }

    public void setOrder(String order){
        this.order = order;
    }

    public void setShowHide(int showHide) {
        this.showHide = showHide;
    }

    public void setOnFileListListener(OnFileListListener listener){
        this.listener = listener;
    }

    public interface OnFileListListener {
        void onStart(String url);
        void onFailure(String url, int ErrorNo, String ErrorMsg);
        void onSuccess(String url, String folderPath, int total, int pages, int curPage,
                       ArrayList<OneFile> files);
    }
}
