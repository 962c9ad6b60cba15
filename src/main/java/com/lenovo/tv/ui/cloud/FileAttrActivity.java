/*
 * Shows the attributes of one device file or folder that the launching intent passes in. init
 * calls initView, which reads the OneFile and the optional group name and shows the folder-only
 * section only for directories. It then binds the text views and starts the attribute request. On
 * success the listener parses the JSON "data" object into the name, a formatted time, the size and
 * the display path, plus folder and file counts for directories. A request failure or any parse
 * exception shows a toast and closes the screen.
 */
package com.lenovo.tv.ui.cloud;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceFileAttrApi;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.ToastHelper;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FileAttrActivity extends MyBaseActivity {


    /**
     * Set from the "itemFile" intent extra in initView; both the request and the success handler
     * read it, so initView must run before getFileAttr.
     */
    private OneFile file=null;
    /**
     * When non-empty, replaces the first path segment in the displayed path.
     */
    private String curGroupName= "";
    private TextView mFileNameTv;
    private TextView mFileUpdateTimeTv;
    private TextView mFileSizeTv;
    private TextView mFilePath;
    private TextView mFileFolderNo;
    private TextView mFileFileNo;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_file_attr;
    }

    @Override
    public void init() {
        initView();
    }

    //获取文件夹属性信息
    private void getFileAttr() {
        // Re-reads the session here so the request uses the current login rather than whatever the
        // field held before.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        OneDeviceFileAttrApi dirAttrApi = new OneDeviceFileAttrApi(mLoginSession);
        dirAttrApi.setOnFileAttrListener(new OneDeviceFileAttrApi.OnFileAttrListener() {
            @Override
            public void onStart(String mac) {
                showLoading(R.string.getting_file_attr);
            }

            @Override
            public void onFailure(String mac, int errCode, String errMsg) {
                dismissLoading();
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errCode, errMsg));
                // Nothing can be shown without attributes, so the screen closes instead of staying
                // blank.
                finish();
            }

            @Override
            public void onSuccess(String mac, String result) {
                try {
                    Resources resources = getResources();
                    JSONObject rootObj = new JSONObject(result);
                    JSONObject obj = rootObj.getJSONObject("data");
                    long fileSize = obj.getLong("size");
                    long createTime = obj.getLong("time");
                    String path = obj.getString("path");
                    Log.d("TAG", "onSuccess: path"+path);
                    // Drops one trailing separator so that "/g1/docs/" is displayed as "/g1/docs".
                    if (path.endsWith(File.separator)) {
                        path = path.substring(0, path.length() - 1);
                    }
                    if(!EmptyUtils.isEmpty(curGroupName)){
                        String[] pathArray =path.split("/");
                        // "/g1/docs" splits into ["", "g1", "docs"], so index 1 is the first named
                        // segment; a group name "Team" turns the path into "/Team/docs". A path
                        // such as "abc" splits into one element and is left unchanged.
                        if (pathArray.length >= 2) {
                            // 按字面替换，避免路径或分组名中的正则字符被解析
                            path = path.replaceFirst(Pattern.quote(pathArray[1]), Matcher.quoteReplacement(curGroupName));
                        }
                    }
                    String fileName = file.getName();
                    // The server value is multiplied by 1000 before formatting, so 60 becomes
                    // 60000.
                    String modifyTime = FileUtils.formatTime(createTime * 1000l);
                    String filePath = FileUtils.formatPath(path);
                    String sizeStr = FileUtils.fmtFileSize(fileSize);
                    String []nameData;
                    // Only directories fill the folder and file count views, which initView makes
                    // visible for directories alone; each count has a localized suffix appended.
                    if (file.isDirectory()){
                        nameData = new String[]{
                                fileName,
                                modifyTime,
                                sizeStr,
                                filePath,
                                obj.getString("dirs") + resources.getString(R.string.tail_file_attr_folders),
                                obj.getString("files") + resources.getString(R.string.tail_file_attr_files)};
                        mFileNameTv.setText(nameData[0]);
                        mFileUpdateTimeTv.setText(nameData[1]);
                        mFileSizeTv.setText(nameData[2]);
                        mFilePath.setText(nameData[3]);
                        mFileFolderNo.setText(nameData[4]);
                        mFileFileNo.setText(nameData[5]) ;
                    }else {
                        nameData =new String[]{
                                fileName,
                                modifyTime,
                                sizeStr,
                                filePath};
                        mFileNameTv.setText(nameData[0]);
                        mFileUpdateTimeTv.setText(nameData[1]);
                        mFileSizeTv.setText(nameData[2]);
                        mFilePath.setText(nameData[3]);
                    }
                    dismissLoading();
                } catch (Exception e) {
                    dismissLoading();
                    e.printStackTrace();
                    ToastHelper.showToast(R.string.request_error_json_exception);
                    finish();
                }
            }


        });
        dirAttrApi.attr(file,false);
    }

    private void initView(){
        if (getIntent() != null) {
            file = (OneFile) getIntent().getSerializableExtra("itemFile");
            curGroupName=getIntent().getStringExtra("curGroupName");

        }

        LinearLayout mFolderAttr = (LinearLayout) $(R.id.layout_folder_attr);
        // Uses file, so the "itemFile" extra must be present.
        mFolderAttr.setVisibility(file.isDirectory() ? View.VISIBLE : View.GONE);

        mFileNameTv = (TextView) $(R.id.file_attr_name);
        mFileUpdateTimeTv = (TextView) $(R.id.file_attr_update_time);
        mFileSizeTv = (TextView) $(R.id.file_attr_file_size);
        mFilePath = (TextView) $(R.id.file_attr_file_path);
        mFileFolderNo = (TextView) $(R.id.file_attr_folder_no);
        mFileFileNo = (TextView) $(R.id.file_attr_file_no);

        // Called last because the success callback writes to the views bound just above.
        getFileAttr();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
