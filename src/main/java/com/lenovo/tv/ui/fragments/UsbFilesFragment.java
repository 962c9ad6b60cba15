/*
 * Lists the contents of the USB storage directory on the device and lets the user browse it with a
 * TV remote. Every listing goes through getFileList, whose success callback refills both mFileList
 * and the adapter and then fills the right-hand info panel through initCurFileInfo. curPath is
 * shared by navigation (openFile descends into a folder, onBackPressed climbs to the parent) and
 * by refreshes from onResume and onHiddenChanged. mClickMap stores, for each folder, the item that
 * was clicked there, so popClickPosition can put focus back on it when the user returns.
 * initRootPath must run before any listing because rootPath and rootUrl are read when building
 * location text.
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

/**
 * Fragment that browses the USB root; mFileList mirrors the adapter's data so positions from list
 * callbacks can index it directly.
 */
public class UsbFilesFragment extends BaseFragment{
    private static final String TAG = "UsbFilesFragment";

    private MainActivity mCurActivity;
    private TvRecyclerView focusKeepRecyclerView;
    private FilesAdapter mAdapter;

    private LinearLayout mCurFileInfoLayout;
    private TextView mCurFilePlaceTop;
    private EmptyLayout emptyLayout;

    private ImageView mCurFileIcon;
    private TextView mCurFileName;
    private TextView mCurFileTime;
    private TextView mCurFileFmt;
    private TextView mCurFileSpace;
    private TextView mCurFilePlace;

    private LinearLayout mCurFileSpaceLayout;
    private LinearLayout mCurFileFmtLayout;

    /**
     * loadRes and loadUrl live across calls, but initCurFileInfo reads only the one it has just
     * set, using the same image/video test as the Glide branch.
     */
    private int loadRes;
    private String loadUrl;

    private ArrayList<OSFile> mFileList = new ArrayList<>();
    /**
     * Maps a folder path, normalised to end in "/", to the list position clicked inside it; each
     * entry is removed once popClickPosition uses it.
     */
    private HashMap<String, Integer> mClickMap = new HashMap<>();
    private String curPath = null; // 当前路径
    private String rootPath = null; // 根目录
    /**
     * String resource id of the localised root name that getCurFileUrl puts in place of the
     * rootPath prefix.
     */
    private int rootUrl;
    protected UserInfo userInfo;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_private_files;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // userInfo must be set before any listing, because ListDirAPI and thumbnail URLs are built
        // from it.
        userInfo = SessionManager.getUserInfo();
        initViews(view);
        setListener();
        // Page type 3 selects the USB root, so curPath starts at "/sata/usbdisk/" before onResume
        // triggers the first listing.
        initRootPath(3);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Position -1 makes onSuccess call select(-1) rather than select(0), and switchGrid false
        // leaves mClickMap untouched on a plain refresh.
        getFileList(-1, curPath, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // mCurActivity is null only when initViews returned early; the views were never bound
        // then, so no refresh is attempted.
        if (mCurActivity != null && !hidden) {
            getFileList(-1, curPath, false);//refresh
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


    /**
     * Lets the host activity move remote focus back into the file list.
     */
    public void onChangeFocus() {
        focusKeepRecyclerView.requestFocus();
    }

    private void initViews(View view) {
        mCurActivity = (MainActivity) getActivity();
        // Without a hosting MainActivity none of the views are looked up, and setListener would
        // then fail on the null recycler view.
        if(mCurActivity == null){
            return;
        }
        focusKeepRecyclerView = mCurActivity.$(view, R.id.recycler_view);
        mCurFilePlaceTop = mCurActivity.$(view, R.id.text_left_place);
        mCurFileInfoLayout = mCurActivity.$(view, R.id.nav_right_content);
        mCurFileInfoLayout.setVisibility(View.VISIBLE);
        emptyLayout = mCurActivity.$(view, R.id.layout_empty);
        emptyLayout.setVisibility(View.GONE);
        emptyLayout.setEmptyContent(R.string.dir_is_empty);
        emptyLayout.setEmptyImageShow(View.GONE);
        mCurFileSpaceLayout = mCurActivity.$(view,R.id.nav_right_space);
        mCurFileFmtLayout = mCurActivity.$(view, R.id.nav_right_fmt);

        mCurFileFmt = mCurActivity.$(view, R.id.text_right_fmt);
        mCurFileIcon = mCurActivity.$(view, R.id.iv_right_image);
        mCurFileName = mCurActivity.$(view, R.id.text_right_name);
        mCurFileTime = mCurActivity.$(view, R.id.text_right_time);
        mCurFileSpace = mCurActivity.$(view, R.id.text_right_space);
        mCurFilePlace = mCurActivity.$(view, R.id.text_right_place);

        //横向item之间的间隔
        focusKeepRecyclerView.setSpacingWithMargins( Utils.dip2Px(7), 0);



        // The adapter holds the same items as mFileList; both are cleared and filled together in
        // onSuccess.
        mAdapter = new FilesAdapter(mCurActivity);
        focusKeepRecyclerView.setAdapter(mAdapter);
    }

    private void setListener() {
        // Swaps item backgrounds as remote focus moves and shows details for the focused file in
        // the side panel.
        focusKeepRecyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
                Log.d(TAG, "Remember onItemPreSelected: " + position + " --> ");
                itemView.setBackgroundResource(R.drawable.bg_list_item_normal);
            }
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                Log.d(TAG, "Remember onItemSelected: " + position + " --> ");
                itemView.setBackgroundResource(R.drawable.bg_list_item_selected);

                // 数组越界报错
                if(position<0){
                    // A negative position falls back to the first entry so the panel still shows a
                    // file.
                    OSFile curFile = mFileList.get(0);
                    initCurFileInfo(curFile);
                } else {
                    OSFile curFile = mFileList.get(position);
                    initCurFileInfo(curFile);
                }
            }
            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                Log.d(TAG, "Remember click: " + position + " --> " + curPath);

                // Adds a trailing slash so the mClickMap key has one form, e.g.
                // "/sata/usbdisk/movies" is stored as "/sata/usbdisk/movies/"; this also changes
                // curPath itself.
                if (curPath != null && !curPath.endsWith("/")) {
                    curPath = curPath + "/";
                }
                //refresh position待悬浮位置
                mClickMap.put(curPath, position);
                // The position is recorded before openFile changes curPath, so it is stored under
                // the folder the click happened in.
                openFile(mAdapter.getItem(position), position);
            }
        });

        // Returns true only for right and up at the list border, marking those key events as
        // handled; left and down return false.
        focusKeepRecyclerView.setOnInBorderKeyEventListener((direction, view) -> {
            switch (direction) {
                case View.FOCUS_RIGHT:
                case View.FOCUS_UP:
                    return true;
                default:
                    return false;
            }
        });
    }

    /**
     * Returns false at the root or with no path so the caller handles back itself; otherwise stays
     * inside this fragment and returns true.
     */
    public boolean onBackPressed() {
        Log.d(TAG, "backParentDir: curPath==" + curPath);
        if (curPath == null) {
            return false;
        }
        if (curPath.equals(rootPath)) {//in the root dir, not handled here
            return false;
        }
        // Moves up one level, then reloads with switchGrid true so the position remembered for
        // that parent in mClickMap gets focus again.
        curPath = FileUtils.getDirectory(curPath);
        getFileList( 0, curPath, true);
        return true;
    }

    /**
     * Sets the root folder, its display-name resource and the starting path together; a page type
     * outside 0 to 3 leaves all three unchanged.
     */
    public void initRootPath(int pageType){
        switch (pageType) {
            case 0://个人
                rootPath = "/";
                rootUrl = R.string.dir_name_private;
                curPath = rootPath;
                break;
            case 1://aria2
                rootPath = "/sata/download/complete/";
                rootUrl = R.string.dir_name_aria;
                curPath = rootPath;
                break;
            case 2://公共
                rootPath = "public/";
                rootUrl = R.string.dir_name_public;
                curPath = rootPath;
                break;
            case 3://usb
                rootPath = "/sata/usbdisk/";
                rootUrl = R.string.dir_name_usb;
                curPath = rootPath;
                break;
        }
    }
    private void initCurFileInfo(OSFile file) {
        /*文件夹隐藏格式和大小*/
        if(file.isDirectory()){
            // Format and size rows are hidden for folders and shown again for files, because the
            // panel is reused for every item.
            mCurFileFmtLayout.setVisibility(View.GONE);
            mCurFileSpaceLayout.setVisibility(View.GONE);
        } else {
            mCurFileFmtLayout.setVisibility(View.VISIBLE);
            mCurFileSpaceLayout.setVisibility(View.VISIBLE);
        }
        //列表不同类型的文件设置缩略图
        if (file.isImage()) {
            // Images and videos load a thumbnail URL built for this user; audio gets a fixed
            // drawable and anything else the file's own icon resource.
            loadUrl = file.thumbnail(userInfo);
        } else if (file.isVideo()) {
            loadUrl = file.thumbnail(userInfo);
        } else if (file.isAudio()){
            loadRes = R.drawable.pic_audio;
        }else {
            loadRes = file.icon();
        }

        // The placeholder shows while loading and also when the load fails, so the icon slot is
        // never left empty.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.pic_placeholder_grid_item)
                .error(R.drawable.pic_placeholder_grid_item)
                .fitCenter();
        if (file.isImage() || file.isVideo()) {
            Glide.with(mCurActivity).load(loadUrl).apply(options).into(mCurFileIcon);
        } else {
            Glide.with(mCurActivity).load(loadRes).apply(options).into(mCurFileIcon);
        }
        mCurFileName.setText(file.getName());

        // This timestamp is treated as no real time and shown with the unknown-time label instead.
        if (file.getFmtTime().equals("1970-01-01 08:00:00")) {
            mCurFileTime.setText("未知时间");
        } else {
            mCurFileTime.setText(file.getFmtTime());
        }
        // The format is the text from the last dot, lowercased and dot included: "Movie.MP4" gives
        // ".mp4"; a name with no dot gets the unknown-format label.
        int lastPoint = file.getName().lastIndexOf(".");
        String format;
        if (lastPoint < 0) {
            format = "未知格式";
        } else {
            format = file.getName().substring(lastPoint);
            format = format.toLowerCase();
            if(EmptyUtils.isEmpty(format)){
                format = "未知格式";
            }
        }

        mCurFileFmt.setText(format);
        mCurFileSpace.setText(Utils.formatSize(file.getSize()));
        // The same location text goes to the side panel and to the top bar.
        mCurFilePlace.setText(getCurFileUrl(file.getPath(),file.isDirectory(),file.getName().length()));
        mCurFilePlaceTop.setText(getCurFileUrl(file.getPath(),file.isDirectory(),file.getName().length()));
    }

    /**
     * Returns the position saved for curPath and removes that entry; with no match it returns 0,
     * so the first item is selected.
     */
    public int popClickPosition() {
        Iterator it = mClickMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String k = (String) entry.getKey();
            Integer v = (Integer) entry.getValue();

            if (curPath == null) {
                if (k == null) {
                    it.remove();
                    return v;
                }
            } else {
                // Keys are compared by value, so a match needs curPath spelled exactly as when it
                // was stored, trailing slash included.
                if (k != null && k.equals(curPath)) {
                    it.remove();
                    return v;
                }
            }
        }
        return 0;
    }

    /**
     * 获取文件夹列表之后刷新页面
     * @param position 点击的位置
     * @param path 当前的页面路径
     * @param switchGrid 是否恢复上次点击的位置
     */
    private void getFileList(int position, String path, boolean switchGrid) {
        // The list request is asynchronous; all view updates happen in the listener callbacks once
        // the result arrives.
        ListDirAPI api = new ListDirAPI(userInfo)
                .listener(new ListDirAPI.OnListDBListener() {
                    @Override
                    public void onStart(APIInfo apiParams) {
                        mCurActivity.showToast(R.string.loading);
                    }

                    @Override
                    public void onSuccess(APIInfo apiParams, ArrayList<OSFile> data) {
                        // Both copies are emptied first so a reload never appends to the previous
                        // folder's entries.
                        mFileList.clear();
                        mAdapter.clearDatas();

                        if (!EmptyUtils.isEmpty(data)) {
                            emptyLayout.setVisibility(View.GONE);
                            mFileList.addAll(data);
                            mAdapter.appendDatas(data);
                            mCurFilePlaceTop.setVisibility(View.VISIBLE);
                            mCurFileInfoLayout.setVisibility(View.VISIBLE);
                            // Only a refresh passes -1; any other position from navigation or back
                            // selects the first item.
                            if(position==-1){
                                mAdapter.select(-1);
                            }else {
                                mAdapter.select(0);
                            }
                            // The top-bar location and the panel start from the first entry; the
                            // switchGrid block below may replace them with the restored item.
                            String rootUrl =  getCurFileUrl(mFileList.get(0).getPath(),mFileList.get(0).isDirectory(),mFileList.get(0).getName().length());
                            mCurFilePlaceTop.setText(rootUrl);

                            //重要--设置获取焦点的默认item view
                            OSFile curFile = mFileList.get(0);
                            initCurFileInfo(curFile);

                        } else {
                            // An empty folder shows the empty layout and USB placeholder texts
                            // rather than details of a file.
                            mCurFileFmtLayout.setVisibility(View.GONE);
                            mCurFileSpaceLayout.setVisibility(View.GONE);

                            mCurFilePlace.setText(R.string.dir_name_usb);
                            mCurFilePlaceTop.setText(R.string.dir_name_usb);
                            mCurFileName.setText(R.string.item_tool_usb);
                            mCurFileTime.setText("未知时间");
                            emptyLayout.setVisibility(View.VISIBLE);
                        }

                        // Only back navigation sets switchGrid, restoring focus to the item last
                        // clicked in this folder.
                        if (switchGrid) {
                            int pos = popClickPosition();
                            if (pos >= 0 && !mFileList.isEmpty()) {
                                // The saved position is clamped to the current list: a stored 7
                                // with only 5 entries becomes 4.
                                if (pos >= mFileList.size()) {
                                    pos = mFileList.size() - 1;
                                }
                                focusKeepRecyclerView.scrollToPosition(pos);
                                mAdapter.select(pos);
                                OSFile curFile = mFileList.get(pos);
                                initCurFileInfo(curFile);

                                String rootUrl =  getCurFileUrl(mFileList.get(pos).getPath(),mFileList.get(pos).isDirectory(),mFileList.get(pos).getName().length());
                                mCurFilePlaceTop.setText(rootUrl);
                            }
                        }
                        // Redraws the list after selection changes; the loading state is dismissed
                        // once the view is complete.
                        mAdapter.notifyDataSetChanged();
                        mCurActivity.dismissLoading();
                    }

                    @Override
                    public void onFailure(APIInfo apiParams, int errorCode, String errorMsg) {
                        // On failure the previous list and panel stay as they were, and only the
                        // error message is shown.
                        mCurActivity.dismissLoading();
                        ToastHelper.showToast(errorMsg);
                    }
                });
        // Results come back sorted by name in ascending order.
        api.list(path, "name_asc");
    }

    /**
     * Builds the folder an item sits in, with the rootPath prefix replaced by the localised root
     * name; the curPath parameter hides the field of the same name.
     */
    private String getCurFileUrl(String curPath,boolean isDirectory,int nameLength) {
        Log.d(TAG, "getCurFileUrl: " +  curPath);

        //获取当前是第几级目录，目录层级数+ item name的长度 = 该字符串长度
        // 同时根据是否是最后一级目录，判断/的计算

        if(curPath.lastIndexOf("/")==rootPath.length()-1){
            // With rootPath "/sata/usbdisk/" (length 14), "/sata/usbdisk/a.mp4" has its last slash
            // at 13, so it lies in the root and shows only the root name.
            return mCurActivity.getString(rootUrl);
        }
        else if(isDirectory && curPath.lastIndexOf("/")==rootPath.length()+nameLength){
            // A folder path ending in "/" directly under the root, e.g. "/sata/usbdisk/movies/"
            // with name length 6, has its last slash at 14 + 6 = 20, so it also shows the root
            // name.
            return mCurActivity.getString(rootUrl);
        }
        else {
            // For a file the name is dropped: "/sata/usbdisk/movies/a.mp4" becomes
            // "/sata/usbdisk/movies", then the root prefix is replaced, giving the root name
            // followed by "movies".
            if(!isDirectory){
                String formatStr =  curPath.substring(0, curPath.lastIndexOf("/"));
                return formatStr.replaceFirst(rootPath, mCurActivity.getString(rootUrl));
            } else{
                // A folder path ending in "/" loses two segments: "/sata/usbdisk/movies/sub/"
                // becomes "/sata/usbdisk/movies", which gives the parent folder rather than the
                // folder itself.
                String formatStr =  curPath.substring(0, curPath.lastIndexOf("/"));
                formatStr = formatStr.substring(0, formatStr.lastIndexOf("/"));
                return formatStr.replaceFirst(rootPath, mCurActivity.getString(rootUrl));
            }
        }

    }

    /**
     * Folders are opened in place; images and audio go to a viewer or player with all siblings of
     * that type; any other file is opened through FileUtils.
     */
    private void openFile(OSFile file, int position) {
        if (file.isDirectory()) {
            // curPath follows the folder's own path, so later clicks and back navigation act on
            // it.
            curPath = file.getPath();
            getFileList(position, curPath, false);
        } else if (file.isImage()) {
            // The start index is re-counted within the images only: for [folder, a.jpg, b.txt,
            // c.jpg], clicking position 3 gives picList [a.jpg, c.jpg] and onePos 1.
            ArrayList<OSFile> picList = new ArrayList<>();
            int onePos = 0;
            for (int i = 0; i < mFileList.size(); i++) {
                OSFile _file = mFileList.get(i);
                if (_file.isImage()) {
                    if (position == i) {
                        onePos = picList.size();
                    }
                    picList.add(_file);
                }
            }

            FileUtils.openOneOSPicture(mCurActivity, onePos, picList);
        } else if (file.isAudio()) {
            // The same re-counting is done for audio, so the player opens on the clicked track
            // within the audio-only list.
            ArrayList<OSFile> musicList = new ArrayList<>();
            int onePos = 0;
            for (int i = 0; i < mFileList.size(); i++) {
                OSFile _file = mFileList.get(i);
                if (_file.isAudio()) {
                    if (position == i) {
                        onePos = musicList.size();
                    }
                    musicList.add(_file);
                }
            }
            FileUtils.openOneOSMusic(mCurActivity,onePos, musicList);
        }
        else {
            // Files that are neither folders, images nor audio are handed to FileUtils with the
            // user info.
            FileUtils.openOSFile(mCurActivity, userInfo, file);
        }
    }

}
