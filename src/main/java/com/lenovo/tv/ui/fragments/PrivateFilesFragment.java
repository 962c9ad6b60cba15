/*
 * Shows a browsable directory listing from the device's file service in a TV recycler list, with a
 * detail panel for the focused entry. getFileList fetches one directory through ListDirAPI,
 * refills mFileList and the adapter together, then fills the panel through initCurFileInfo and
 * getCurFileUrl. curPath tracks the directory on screen, while rootPath and rootUrl, set by
 * initRootPath, mark the top level and its display label. Clicking a folder remembers the clicked
 * row in mClickMap and descends; onBackPressed moves up one level and reloads, and
 * popClickPosition then restores that row. Views must be bound in initViews before any listing
 * arrives.
 */
package com.lenovo.tv.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lenovo.tv.R;
import com.lenovo.tv.adapter.FilesAdapter;
import com.lenovo.tv.api.APIInfo;
import com.lenovo.tv.api.ListDirAPI;
import com.lenovo.tv.model.OSFile;
import com.lenovo.tv.model.SessionManager;
import com.lenovo.tv.model.UserInfo;
import com.lenovo.tv.ui.MainActivity;
import com.lenovo.tv.utils.EmptyLayout;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PrivateFilesFragment extends BaseFragment {
    private static final String TAG = "PrivateFilesFragment";

    private TvRecyclerView focusKeepRecyclerView;
    private EmptyLayout emptyLayout;
    private LinearLayout mCurFileInfoLayout, mCurFileFmtLayout, mCurFileSpaceLayout;
    private TextView mCurFileName, mCurFileTime, mCurFileFmt, mCurFileSpace, mCurFilePlace, mCurFilePlaceTop;
    private ImageView mCurFileIcon;
    private String loadUrl;
    /**
     * Holds a drawable id for non-image, non-video entries; loadUrl holds the thumbnail address
     * otherwise, and each keeps its last value between calls.
     */
    private int loadRes;

    private FilesAdapter mAdapter;

    /**
     * Kept in step with the adapter's data so a list position indexes the same entry in both.
     */
    private ArrayList<OSFile> mFileList = new ArrayList<>();
    /**
     * Maps a directory path, stored with a trailing slash, to the row last clicked inside it; each
     * entry is consumed once by popClickPosition.
     */
    private HashMap<String, Integer> mClickMap = new HashMap<>();

    /**
     * String resource id shown in place of rootPath wherever a location is displayed.
     */
    private int rootUrl;
    /**
     * Null until initRootPath runs; onViewCreated calls initRootPath(0), which sets it to "/".
     */
    private String curPath = null;
    private String rootPath = null;

    private MainActivity mCurActivity;
    protected UserInfo userInfo;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_private_files;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userInfo = SessionManager.getUserInfo();
        initViews(view);
        setListener();
        initRootPath(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity's isFirst flag is shared state: only the first load passes 0, which selects
        // row 0; later reloads pass -1, which is handed on to the adapter's select call.
        if (mCurActivity.isFirst) {
            getFileList(0,curPath,false);
            mCurActivity.isFirst = false;
        }else{
            // Reloads the current directory on every resume so the listing reflects changes made
            // while the fragment was away.
            getFileList(-1,curPath,false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The null check skips the reload if views were never bound; otherwise showing the
        // fragment again reloads with the same first-time rule as onResume.
        if (mCurActivity!=null && !hidden) {
            if (mCurActivity.isFirst) {
                getFileList(0,curPath,false);
                mCurActivity.isFirst = false;
            }else{
                getFileList(-1,curPath,false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onChangeFocus() {
        focusKeepRecyclerView.requestFocus();
    }

    private void initViews(View view) {
        mCurActivity = (MainActivity) getActivity();
        if (mCurActivity == null) {
            return;
        }
        focusKeepRecyclerView = mCurActivity.$(view, R.id.recycler_view);
        mCurFilePlaceTop = mCurActivity.$(view,R.id.text_left_place);
        mCurFileInfoLayout = mCurActivity.$(view, R.id.nav_right_content);
        mCurFileInfoLayout.setVisibility(View.VISIBLE);
        emptyLayout = mCurActivity.$(view, R.id.layout_empty);
        emptyLayout.setVisibility(View.GONE);
        emptyLayout.setEmptyContent(R.string.dir_is_empty);
        emptyLayout.setEmptyImageShow(View.GONE);
        mCurFileSpaceLayout = mCurActivity.$(view, R.id.nav_right_space);
        mCurFileFmtLayout = mCurActivity.$(view, R.id.nav_right_fmt);
        mCurFileFmt = mCurActivity.$(view, R.id.text_right_fmt);
        mCurFileIcon = mCurActivity.$(view, R.id.iv_right_image);
        mCurFileName = mCurActivity.$(view, R.id.text_right_name);
        mCurFileTime = mCurActivity.$(view, R.id.text_right_time);
        mCurFileSpace = mCurActivity.$(view, R.id.text_right_space);
        mCurFilePlace = mCurActivity.$(view, R.id.text_right_place);
        // The 7 dp spacing is converted to pixels for the screen's density.
        focusKeepRecyclerView.setSpacingWithMargins(Utils.dip2Px(7), 0);
        mAdapter = new FilesAdapter(mCurActivity);
        focusKeepRecyclerView.setAdapter(mAdapter);
    }

    private void setListener() {
        focusKeepRecyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView tvRecyclerView, View view, int position) {
                Log.d(TAG, "Remember onItemPreSelected: " + position + " --> ");
                view.setBackgroundResource(R.drawable.bg_list_item_normal);
            }

            @Override
            public void onItemSelected(TvRecyclerView tvRecyclerView, View view, int position) {
                Log.d(TAG, "Remember onItemSelected: " + position + " --> ");
                view.setBackgroundResource(R.drawable.bg_list_item_selected);
                // A negative position falls back to the first entry so the panel still shows
                // something; this needs mFileList to be non-empty.
                if(position<0){
                    OSFile file = mFileList.get(0);
                    initCurFileInfo(file);
                }else {
                    OSFile file = mFileList.get(position);
                    initCurFileInfo(file);
                }
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                Log.d(TAG, "Remember click: " + position + " --> " + curPath);
                // Normalizing to a trailing slash gives one key per directory; popClickPosition
                // only finds the entry if curPath has this same form after going back.
                if(curPath!=null && !curPath.endsWith("/")){
                    curPath+="/";
                }
                // A later click in the same directory overwrites the earlier entry, so only the
                // latest row is remembered.
                mClickMap.put(curPath, position);
                openFile(mAdapter.getItem(position), position);
            }
        });
        // Up and right edge presses return true, while left, down and any other direction return
        // false; the return value tells the list whether it consumed the key at its border.
        focusKeepRecyclerView.setOnInBorderKeyEventListener((direction, view) -> {
            switch (direction) {
                case View.FOCUS_LEFT:
                    return false;
                case View.FOCUS_UP:
                    return true;
                case View.FOCUS_RIGHT:
                    return true;
                case View.FOCUS_DOWN:
                    return false;
            }
            return false;
        });
    }

    /**
     * Returns false before a path exists or at the root, leaving back handling to the caller;
     * otherwise moves curPath to its parent and reloads with isBack true so the row clicked there
     * is restored.
     */
    public boolean onBackPressed() {
        Log.d(TAG, "backParentDir: curPath==" + curPath);
        if (curPath == null) {
            return false;
        }
        if(curPath.equals(rootPath)){
            return false;
        }
        curPath = FileUtils.getDirectory(curPath);
        getFileList(0,curPath,true);
        return true;
    }

    //首次进一级目录type
    public void initRootPath(int type){
        // Types 0 to 3 each set a root path with its label and reset curPath to that root; any
        // other type leaves all three fields unchanged. Type 2's root has no leading slash, unlike
        // the others.
        switch (type) {
            case 0:
                rootPath="/";
                rootUrl=R.string.dir_name_private;
                curPath=rootPath;
                break;
            case 1:
                rootPath="/sata/download/complete/";
                rootUrl=R.string.dir_name_aria;
                curPath=rootPath;
                break;
            case 2:
                rootPath="public/";
                rootUrl=R.string.dir_name_public;
                curPath=rootPath;
                break;
            case 3:
                rootPath="/sata/usbdisk/";
                rootUrl=R.string.dir_name_usb;
                curPath=rootPath;
                break;
            default:break;
        }
    }

    private void initCurFileInfo(OSFile file){
        //设置文件夹右侧信息是否显示
        if(file.isDirectory()){
            mCurFileFmtLayout.setVisibility(View.GONE);
            mCurFileSpaceLayout.setVisibility(View.GONE);
        }else{
            mCurFileFmtLayout.setVisibility(View.VISIBLE);
            mCurFileSpaceLayout.setVisibility(View.VISIBLE);
        }

        //设置右侧icon
        if (file.isImage()) {
            loadUrl = file.thumbnail(userInfo);
        } else if (file.isVideo()) {
            loadUrl = file.thumbnail(userInfo);
        }else if (file.isAudio()) {
            loadRes = R.drawable.pic_audio;
        } else {
            loadRes = file.icon();
        }

        // The same drawable serves as the placeholder and the error image, scaled with fitCenter.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.pic_placeholder_grid_item)
                .error(R.drawable.pic_placeholder_grid_item)
                .fitCenter();
        if (!file.isImage() && !file.isVideo()) {
            Glide.with(mCurActivity)
                    .load(loadRes)
                    .apply(options)
                    .into(mCurFileIcon);
        } else {
            Glide.with(mCurActivity)
                    .load(loadUrl)
                    .apply(options)
                    .into(mCurFileIcon);
        }

        mCurFileName.setText(file.getName());
        // A time equal to this fixed string is shown as an unknown-time label instead.
        if (file.getFmtTime().equals("1970-01-01 08:00:00")) {
            mCurFileTime.setText("未知时间");
        } else {
            mCurFileTime.setText(file.getFmtTime());
        }
        // The format is the lowercased text from the last dot, e.g. "Movie.MKV" gives ".mkv"; a
        // name with no dot is shown as unknown format.
        int index = file.getName().lastIndexOf(".");
        String fmt;
        if (index < 0) {
            fmt = "未知格式";
        } else {
            fmt = file.getName().substring(index).toLowerCase();
            if (EmptyUtils.isEmpty(fmt)) {
                fmt = "未知格式";
            }
        }
        mCurFileFmt.setText(fmt);
        mCurFileSpace.setText(Utils.formatSize(file.getSize()));
        // Both the panel and the top-left label show the containing location, not the entry's own
        // path.
        mCurFilePlace.setText(getCurFileUrl(file.getPath(),file.isDirectory(),file.getName().length()));
        mCurFilePlaceTop.setText(getCurFileUrl(file.getPath(),file.isDirectory(),file.getName().length()));
    }

    /**
     * Scans for the entry whose key equals curPath, or a null key when curPath is null, removes it
     * so each remembered row is restored once, and returns its row; returns 0 when nothing
     * matches.
     */
    public int popClickPosition() {
        Iterator<Map.Entry<String, Integer>> it = mClickMap.entrySet().iterator();
        Map.Entry<String, Integer> entry;
        String key;
        int position;
        while (it.hasNext()) {
            entry = it.next();
            key = entry.getKey();
            position = entry.getValue();
            if(curPath==null){
                if(key==null){
                    it.remove();
                    return position;
                }
            }else {
                if (key != null && key.equals(curPath)) {
                    it.remove();
                    return position;
                }
            }
        }
        return 0;
    }

    /**
     * Lists path sorted by name ascending. Position only chooses the initial selection, -1 versus
     * 0, and isBack turns on restoring the remembered row. Both success and failure dismiss the
     * loading indicator.
     */
    private void getFileList(int position,String path,boolean isBack) {
        ListDirAPI api = new ListDirAPI(userInfo);
        api.listener(new ListDirAPI.OnListDBListener() {
            @Override
            public void onStart(APIInfo apiInfo) {
                mCurActivity.showToast(R.string.loading);
            }

            @Override
            public void onSuccess(APIInfo apiInfo, ArrayList<OSFile> files) {
                // Both are cleared before refilling so list positions and adapter positions stay
                // aligned.
                mFileList.clear();
                mAdapter.clearDatas();
                String imgUrl;
                if (!EmptyUtils.isEmpty(files)) {//当前目录有子文件夹或文件
                    emptyLayout.setVisibility(View.GONE);
                    mFileList.addAll(files);
                    mAdapter.appendDatas(files);

                    //设置左侧当前路径由于空目录时设置了空，所以要重置
                    mCurFilePlaceTop.setVisibility(View.VISIBLE);

                    //由于空目录时隐藏了右侧信息，所以要重置
                    mCurFileInfoLayout.setVisibility(View.VISIBLE);

                    // The first entry's details and location are shown regardless of which
                    // selection call was made.
                    if(position==-1){
                        mAdapter.select(-1);
                    }else {
                        mAdapter.select(0);
                    }
                    //设置路径
                    imgUrl = getCurFileUrl(mFileList.get(0).getPath(),mFileList.get(0).isDirectory(),mFileList.get(0).getName().length());
                    mCurFilePlaceTop.setText(imgUrl);

                    //在前进时设置选中第一个
                    OSFile file = mFileList.get(0);
                    initCurFileInfo(file);

                } else {//空目录
                    // For an empty directory the panel falls back to the private-files label and
                    // placeholder texts, and the empty layout is shown.
                    mCurFileFmtLayout.setVisibility(View.GONE);
                    mCurFileSpaceLayout.setVisibility(View.GONE);
                    mCurFilePlace.setText(R.string.dir_name_private);
                    mCurFilePlaceTop.setText(R.string.dir_name_private);
                    mCurFileName.setText(R.string.item_type_myFile);
                    mCurFileTime.setText("未知时间");
                    emptyLayout.setVisibility(View.VISIBLE);
                }

                // The restored row is clamped to the last entry, e.g. a remembered row 12 in a
                // directory now holding 10 entries becomes 9.
                if(isBack){//后退
                    int pos = popClickPosition();
                    if (pos>=0 && !mFileList.isEmpty()) {
                        if(pos>=mFileList.size()){
                            pos=mFileList.size()-1;
                        }
                        focusKeepRecyclerView.scrollToPosition(pos);
                        mAdapter.select(pos);

                        OSFile file = mFileList.get(pos);
                        initCurFileInfo(file);

                        //设置路径
                        imgUrl = getCurFileUrl(mFileList.get(pos).getPath(),mFileList.get(pos).isDirectory(),mFileList.get(pos).getName().length());
                        mCurFilePlaceTop.setText(imgUrl);
                    }
                }
                // Notified once, after all list and selection changes are made.
                mAdapter.notifyDataSetChanged();
                mCurActivity.dismissLoading();
            }

            @Override
            public void onFailure(APIInfo apiInfo, int errCode, String message) {
                mCurActivity.dismissLoading();
                ToastHelper.showToast(message);
            }
        }).list(path,"name_asc");
    }

    /**
     * Turns an entry's full path into the label of its containing directory, with rootPath
     * replaced by the root label (replaceFirst treats rootPath as a regular expression). With
     * rootPath "/": file "/b.txt" has its last slash at 0, which equals rootPath.length()-1,
     * giving just the label; folder "/a/" named "a" has its last slash at 2, which equals 1+1, so
     * also the label; file "/a/b.txt" cuts to "/a" and becomes label+"a"; folder "/a/c/" cuts
     * twice, to "/a/c" and then "/a", also giving label+"a".
     */
    private String getCurFileUrl(String subPath,boolean isDirectory,int subLength) {
        Log.d(TAG, "getCurFileUrl: "+subPath);
        String url;
        if(subPath.lastIndexOf("/")==(rootPath.length()-1) || (isDirectory && subPath.lastIndexOf("/")==(rootPath.length()+subLength))){//当前路径为一级目录
            url = mCurActivity.getString(rootUrl);
        }else if(!isDirectory) {//子文件路径
            url = subPath.substring(0,subPath.lastIndexOf("/")).replaceFirst(rootPath,mCurActivity.getString(rootUrl));
        }else{//子文件夹路径
            url = subPath.substring(0,subPath.lastIndexOf("/"));
            url = url.substring(0,url.lastIndexOf("/")).replaceFirst(rootPath,mCurActivity.getString(rootUrl));
        }
        return url;
    }

    private void openFile(OSFile file,int pos) {
        // Opening a folder makes it the current path and reloads with a non-negative position, so
        // row 0 is selected.
        if (file.isDirectory()) {
            curPath = file.getPath();
            this.getFileList(pos,curPath,false);
        } else {
            if (file.isImage()) {
                // Collects only images and maps the clicked index into that subset, e.g. entries
                // [folder, image, text, image] clicked at 3 give two images and start position 1.
                ArrayList<OSFile> results = new ArrayList<>();
                int position = 0;
                for (int i = 0; i < mFileList.size(); i++) {
                    OSFile curFile = mFileList.get(i);
                    if (curFile.isImage()) {
                        if (pos == i) {
                            position = results.size();
                        }
                        results.add(curFile);
                    }
                }
                FileUtils.openOneOSPicture(mCurActivity, position, results);
            } else if (file.isAudio()) {
                ArrayList<OSFile> results = new ArrayList<>();
                int position = 0;
                for (int i = 0; i < mFileList.size(); i++) {
                    OSFile curFile = mFileList.get(i);
                    if (curFile.isAudio()) {
                        if (pos == i) {
                            position = results.size();
                        }
                        results.add(curFile);
                    }
                }
                FileUtils.openOneOSMusic(mCurActivity, position, results);
            } else {
                // Any other file type is opened individually with the session's user info.
                FileUtils.openOSFile(mCurActivity, userInfo, file);
            }
        }
    }
}
