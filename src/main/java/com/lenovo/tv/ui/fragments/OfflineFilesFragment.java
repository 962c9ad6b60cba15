/*
 * Browses a remote file listing on a TV screen. It starts at one of four fixed root directories
 * and lists each directory through ListDirAPI sorted by name. The rows fill a focusable list, and
 * a side panel describes the selected entry. After the view is created, initRootPath(1) sets the
 * root, and the current directory is reloaded on resume and whenever the fragment is shown again.
 * Clicking a directory descends into it and records the clicked row under the parent path.
 * onBackPressed climbs one level, and after the reload popClickPosition restores that row.
 * curPath, rootPath and rootUrl feed every path and label computation, so initRootPath must run
 * before any listing.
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

public class OfflineFilesFragment extends BaseFragment {

    private static final String TAG = "OfflineFilesFragment";

    private TvRecyclerView focusKeepRecyclerView;
    private TextView mCurFilePlaceTop, mCurFileFmt, mCurFileName, mCurFileTime, mCurFileSpace, mCurFilePlace;
    private ImageView mCurFileIcon;
    private LinearLayout mCurFileInfoLayout, mCurFileSpaceLayout, mCurFileFmtLayout;
    private FilesAdapter mAdapter;
    private MainActivity mCurActivity;
    private EmptyLayout emptyLayout;
    protected UserInfo userInfo;
    /**
     * Mirrors the adapter's rows in the same order, because positions reported by the list widget
     * index into this list. onSuccess clears and refills both together.
     */
    private ArrayList<OSFile> mFileList = new ArrayList<>();

    /**
     * Holds one remembered row per directory path. A later click in the same directory overwrites
     * the earlier entry.
     */
    private HashMap<String/*url*/, Integer/*click position*/> mClickMap = new HashMap<>();
    private String curPath = null;
    private String rootPath = null;
    /**
     * String resource id of the root's display name, which getCurFileUrl substitutes for the
     * rootPath prefix.
     */
    private int rootUrl;
    /**
     * Only one of loadRes and loadUrl is assigned per entry, and the other keeps an older value.
     * The load step picks between them with the same image/video test, so the stale one is not
     * read.
     */
    private int loadRes;
    private String loadUrl;

    public OfflineFilesFragment() {
    }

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
        // Type 1 selects the download-complete root, so curPath is already set when onResume runs
        // the first listing.
        initRootPath(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing -1 makes onSuccess call select(-1) instead of select(0). The directory is
        // reloaded so changes made while away appear.
        getFileList(-1, curPath, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads only when becoming visible and only if initViews obtained the activity, which
        // the listing callbacks use.
        if (mCurActivity != null && !hidden) {
            getFileList(-1, curPath, false);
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
        mCurActivity = (MainActivity) this.getActivity();
        // Returns early when detached, and every view field below then stays null.
        if (mCurActivity == null) return;
        focusKeepRecyclerView = (TvRecyclerView) mCurActivity.$(view, R.id.recycler_view);
        mCurFilePlaceTop = (TextView) mCurActivity.$(view, R.id.text_left_place);
        mCurFileInfoLayout = (LinearLayout) mCurActivity.$(view, R.id.nav_right_content);
        mCurFileInfoLayout.setVisibility(View.VISIBLE);
        emptyLayout = (EmptyLayout) mCurActivity.$(view, R.id.layout_empty);
        emptyLayout.setVisibility(View.GONE);
        emptyLayout.setEmptyContent(R.string.dir_is_empty);
        emptyLayout.setEmptyImageShow(View.GONE);

        mCurFileSpaceLayout = (LinearLayout) mCurActivity.$(view, R.id.nav_right_space);
        mCurFileFmtLayout = (LinearLayout) mCurActivity.$(view, R.id.nav_right_fmt);
        mCurFileFmt = (TextView) mCurActivity.$(view, R.id.text_right_fmt);
        mCurFileIcon = (ImageView) mCurActivity.$(view, R.id.iv_right_image);
        mCurFileName = (TextView) mCurActivity.$(view, R.id.text_right_name);
        mCurFileTime = (TextView) mCurActivity.$(view, R.id.text_right_time);
        mCurFileSpace = (TextView) mCurActivity.$(view, R.id.text_right_space);
        mCurFilePlace = (TextView) mCurActivity.$(view, R.id.text_right_place);

        focusKeepRecyclerView.setSpacingWithMargins(Utils.dip2Px(7), 0);
        mAdapter = new FilesAdapter(mCurActivity);
        focusKeepRecyclerView.setAdapter(mAdapter);
    }

    private void setListener() {
        focusKeepRecyclerView.setOnItemListener(new SimpleOnItemListener() {

            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
                //当item预选中的时候
                Log.d(TAG, "Remember onItemPreSelected: " + position + " --> ");
                itemView.setBackgroundResource(R.drawable.bg_list_item_normal);
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                //当item选中的时候
                Log.d(TAG, "Remember onItemSelected: " + position + " --> ");
                itemView.setBackgroundResource(R.drawable.bg_list_item_selected);

                // A negative position falls back to the first row so the side panel still shows an
                // entry. This needs a non-empty mFileList.
                if (position < 0) {
                    OSFile itemFile = mFileList.get(0);
                    initCurFileInfo(itemFile);
                } else {
                    OSFile itemFile = mFileList.get(position);
                    initCurFileInfo(itemFile);
                }
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                Log.d(TAG, "Remember click: " + position + " --> " + curPath);
                // Appends the trailing slash so "/sata/download/complete/movies" and
                // "/sata/download/complete/movies/" share one key. popClickPosition compares keys
                // to curPath with exact equality.
                if (curPath != null && !curPath.endsWith("/")) {
                    curPath = curPath + "/";
                }
                mClickMap.put(curPath, position);
                openFile(mAdapter.getItem(position), position);
            }
        });

        // Returning true consumes the key at the list edge. Up and right keep focus in the list,
        // while left and down let it leave.
        focusKeepRecyclerView.setOnInBorderKeyEventListener((direction, focused) -> {
            switch (direction) {
                case View.FOCUS_LEFT:
                    return false;
                case View.FOCUS_UP:
                    return true;
                case View.FOCUS_RIGHT:
                    return true;
                case View.FOCUS_DOWN:
                    return false;
                default:
                    break;
            }
            return false;
        });
    }

    public boolean onBackPressed() {
        Log.d(TAG, "backParentDir: curPath==" + curPath);
        // Returning false leaves back handling to the caller, both before any path is set and at
        // the root.
        if(curPath == null){
            return false;
        }
        // The comparison is an exact string match, so a path that differs from rootPath only by a
        // trailing slash is not treated as the root.
        if (curPath.equals(rootPath)) {
            return false;
        }
        curPath = FileUtils.getDirectory(curPath);
        // Position 0 selects the first row first. scroll2Last then restores the row remembered for
        // the directory being returned to.
        getFileList(0, curPath, true);
        return true;
    }

    /**
     * Types outside 0 to 3 leave all three fields unchanged. The type 2 root is relative and has
     * no leading slash.
     */
    public void initRootPath(int type) {
        switch (type) {
            case 0:
                rootPath = "/";
                rootUrl = R.string.dir_name_private;
                curPath = rootPath;
                break;
            case 1:
                rootPath = "/sata/download/complete/";
                rootUrl = R.string.dir_name_aria;
                curPath = rootPath;
                break;
            case 2:
                rootPath = "public/";
                rootUrl = R.string.dir_name_public;
                curPath = rootPath;
                break;
            case 3:
                rootPath = "/sata/usbdisk/";
                rootUrl = R.string.dir_name_usb;
                curPath = rootPath;
                break;
        }
    }

    private void initCurFileInfo(OSFile file) {

        // Format and size rows describe only files, so they are hidden for directories.
        if (file.isDirectory()) {
            mCurFileFmtLayout.setVisibility(View.GONE);
            mCurFileSpaceLayout.setVisibility(View.GONE);
        } else {
            mCurFileFmtLayout.setVisibility(View.VISIBLE);
            mCurFileSpaceLayout.setVisibility(View.VISIBLE);
        }

        // Images and videos load a thumbnail URL built with the session user. Audio uses a fixed
        // drawable, and any other type uses the icon the file reports.
        if (file.isImage()) {
            loadUrl = file.thumbnail(userInfo);
        } else if (file.isVideo()) {
            loadUrl = file.thumbnail(userInfo);
        } else if (file.isAudio()) {
            loadRes = R.drawable.pic_audio;
        } else {
            loadRes = file.icon();
        }

        // The same drawable serves as placeholder and error image, so a failed thumbnail shows the
        // generic tile.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.pic_placeholder_grid_item)
                .error(R.drawable.pic_placeholder_grid_item)
                .fitCenter();

        if (file.isImage() || file.isVideo()) {
            Glide.with(mCurActivity).load(loadUrl).apply(requestOptions).into(mCurFileIcon);
        } else {
            Glide.with(mCurActivity).load(loadRes).apply(requestOptions).into(mCurFileIcon);
        }

        mCurFileName.setText(file.getName());

        // This fixed timestamp is treated as a missing time and shown as the unknown-time label.
        if (file.getFmtTime().equals("1970-01-01 08:00:00")) {
            mCurFileTime.setText("未知时间");
        } else {
            mCurFileTime.setText(file.getFmtTime());
        }

        String ext;

        // The extension keeps its dot and is lowercased: "Movie.MKV" gives ".mkv", and a name with
        // no dot gets the unknown-format label.
        if (file.getName().lastIndexOf(".") < 0) {
            ext = "未知格式";
        } else {
            ext = file.getName().substring(file.getName().lastIndexOf("."));
            if (EmptyUtils.isEmpty(ext)) {
                ext = "未知格式";
            } else {
                ext = ext.toLowerCase();
            }
        }
        mCurFileFmt.setText(ext);

        mCurFileSpace.setText(Utils.formatSize(file.getSize()));

        // The side panel and the top bar show the same location for the entry.
        mCurFilePlace.setText(getCurFileUrl(file.getPath(), file.isDirectory(), file.getName().length()));
        mCurFilePlaceTop.setText(getCurFileUrl(file.getPath(), file.isDirectory(), file.getName().length()));
    }

    /**
     * Removes the matching entry so each remembered row is restored once. It returns 0 when
     * nothing matches, which lands on the first row. A null curPath matches only a null key, which
     * HashMap allows.
     */
    public int popClickPosition() {
        Iterator<Map.Entry<String, Integer>> iterator = mClickMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            String url = entry.getKey();
            int position = entry.getValue();
            if (curPath == null) {
                if (url == null) {
                    iterator.remove();
                    return position;
                }
            } else if (url != null && url.equals(curPath)) {
                iterator.remove();
                return position;
            }
        }
        return 0;
    }

    /**
     * position only chooses between select(-1), for -1, and select(0). scroll2Last asks onSuccess
     * to restore the row remembered for path.
     */
    private void getFileList(final int position, final String path, final boolean scroll2Last) {
        ListDirAPI api = new ListDirAPI(userInfo).listener(new ListDirAPI.OnListDBListener() {

            @Override
            public void onStart(APIInfo apiInfo) {
                // The loading message is closed by dismissLoading in both onSuccess and onFailure.
                mCurActivity.showToast(R.string.loading);
            }

            @Override
            public void onSuccess(APIInfo apiInfo, ArrayList<OSFile> list) {
                // Both are cleared before the emptiness check, so an empty result also leaves no
                // stale rows.
                mFileList.clear();
                mAdapter.clearDatas();
                if (!EmptyUtils.isEmpty(list)) {
                    emptyLayout.setVisibility(View.GONE);
                    mFileList.addAll(list);
                    mAdapter.appendDatas(list);
                    mCurFilePlaceTop.setVisibility(View.VISIBLE);
                    mCurFileInfoLayout.setVisibility(View.VISIBLE);
                    if (position == -1) {
                        mAdapter.select(-1);
                    } else {
                        mAdapter.select(0);
                    }
                    // initCurFileInfo sets the same text on the top label again just below.
                    String url = getCurFileUrl(mFileList.get(0).getPath(), mFileList.get(0).isDirectory(), mFileList.get(0).getName().length());
                    mCurFilePlaceTop.setText(url);

                    OSFile file = mFileList.get(0);
                    initCurFileInfo(file);

                } else {
                    // An empty directory shows the download root's labels whichever root is
                    // active.
                    mCurFileFmtLayout.setVisibility(View.GONE);
                    mCurFileSpaceLayout.setVisibility(View.GONE);
                    mCurFilePlace.setText(R.string.dir_name_aria);
                    mCurFilePlaceTop.setText(R.string.dir_name_aria);
                    mCurFileName.setText(R.string.item_type_aria2);
                    mCurFileTime.setText("未知时间");
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                if (scroll2Last) {
                    // Clamps the restored index to the last row. If row 12 was remembered but the
                    // directory now has 8 entries, position becomes 7.
                    int position = popClickPosition();
                    if (position >= 0 && !mFileList.isEmpty()) {
                        if (position >= mFileList.size()) {
                            position = mFileList.size() - 1;
                        }
                        focusKeepRecyclerView.scrollToPosition(position);
                        mAdapter.select(position);
                        OSFile file = mFileList.get(position);
                        initCurFileInfo(file);
                        String url = getCurFileUrl(mFileList.get(position).getPath(), mFileList.get(position).isDirectory(), mFileList.get(position).getName().length());
                        mCurFilePlaceTop.setText(url);
                    }
                }
                // Redraws once, after the data and selection changes above.
                mAdapter.notifyDataSetChanged();
                mCurActivity.dismissLoading();
            }

            @Override
            public void onFailure(APIInfo apiInfo, int stateCode, String errorMsg) {
                mCurActivity.dismissLoading();
                // On failure the previous listing and panel stay as they were.
                ToastHelper.showToast(errorMsg);
            }
        });

        api.list(path, "name_asc");
    }

    /**
     * Converts an entry path into its containing folder, with the root prefix replaced by the
     * root's display name. With root "/sata/download/complete/" (24 chars),
     * "/sata/download/complete/a.mp4" has its last slash at 23 and gives the root name.
     * "/sata/download/complete/movies/x.mkv" gives the root name followed by "movies".
     */
    private String getCurFileUrl(String path, boolean isDirectory, int length) {
        Log.d(TAG, "getCurFileUrl: " + path);
        String tmpUrl;

        // The second test catches a directory directly under the root, when its path ends in a
        // slash. For "/sata/download/complete/movies/", length 6 plus 24 equals the last slash
        // index 30.
        if (path.lastIndexOf("/") == (rootPath.length() - 1) || (isDirectory && path.lastIndexOf("/") == (length + rootPath.length()))) {
            tmpUrl = mCurActivity.getString(rootUrl);
        } else {
            if (!isDirectory) {
                tmpUrl = path.substring(0, path.lastIndexOf("/"));
            } else {
                tmpUrl = path.substring(0, path.lastIndexOf("/"));
                tmpUrl = tmpUrl.substring(0, tmpUrl.lastIndexOf("/"));
            }
            // replaceFirst reads rootPath as a regular expression. The four fixed roots contain
            // only letters and slashes, so it matches literally.
            tmpUrl = tmpUrl.replaceFirst(rootPath, mCurActivity.getString(rootUrl));
        }
        return tmpUrl;
    }

    private void openFile(OSFile path, int position) {
        if (path.isDirectory()) {
            curPath = path.getPath();
            // A non-negative position makes the new listing select its first row.
            getFileList(position, curPath, false);
        } else {
            if (path.isImage()) {
                // Builds a playlist of same-type siblings in listing order and maps the clicked
                // row to its index in that list. Clicking row 5, with rows 1 and 3 also images,
                // gives openPosition 2.
                ArrayList<OSFile> list = new ArrayList<>();
                int openPosition = 0;
                for (int i = 0; i < mFileList.size(); i++) {
                    OSFile item = mFileList.get(i);
                    if (item.isImage()) {
                        if (position == i) {
                            openPosition = list.size();
                        }
                        list.add(item);
                    }
                }
                FileUtils.openOneOSPicture(mCurActivity, openPosition, list);
            } else if (path.isAudio()) {
                ArrayList<OSFile> list = new ArrayList<>();
                int openPosition = 0;
                for (int i = 0; i < mFileList.size(); i++) {
                    OSFile item = mFileList.get(i);
                    if (item.isAudio()) {
                        if (position == i) {
                            openPosition = list.size();
                        }
                        list.add(item);
                    }
                }
                FileUtils.openOneOSMusic(mCurActivity, openPosition, list);
            } else {
                // Any other file type is handed to the generic opener together with the session
                // user.
                FileUtils.openOSFile(mCurActivity, userInfo, path);
            }
        }
    }
}
