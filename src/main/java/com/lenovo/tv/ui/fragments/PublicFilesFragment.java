/*
 * Shows a TV-focusable list of the files under the shared "public/" root, fetched through
 * ListDirAPI for the session user, with a side panel that describes whichever entry has focus.
 * onViewCreated binds the views, installs the list callbacks and fixes the root. onResume, and
 * becoming visible again, reload curPath. Clicking a directory stores the clicked position under
 * the current path in mClickMap and lists the child; back moves curPath to its parent, reloads,
 * and popClickPosition restores the earlier selection. Images and audio open as a list of
 * same-kind siblings starting at the clicked one, and other files go to FileUtils.openOSFile.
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

public class PublicFilesFragment extends BaseFragment {
    private static final String TAG = "PublicFilesFragment";

    private FilesAdapter mAdapter;
    /**
     * Mirrors the adapter's contents in the same order, so positions from the list callbacks index
     * straight into it; onSuccess refills both together.
     */
    private ArrayList<OSFile> mFileList = new ArrayList<>();
    /**
     * Directory path mapped to the position clicked inside it; an entry is consumed and removed by
     * popClickPosition when the user comes back to that directory.
     */
    private HashMap<String, Integer> mClickMap = new HashMap<>();
    private String curPath = null;
    /**
     * Directory where back navigation stops; getCurFileUrl also swaps this prefix for the rootUrl
     * label.
     */
    private String rootPath = null;
    private int rootUrl;

    private TvRecyclerView focusKeepRecyclerView;
    private EmptyLayout emptyLayout;
    private TextView mCurFileFmt;
    private TextView mCurFileName;
    private TextView mCurFileTime;
    private TextView mCurFileSpace;
    private TextView mCurFilePlace;
    private TextView mCurFilePlaceTop;
    private LinearLayout mCurFileInfoLayout;
    private LinearLayout mCurFileSpaceLayout;
    private LinearLayout mCurFileFmtLayout;
    private ImageView mCurFileIcon;
    private MainActivity mCurActivity;
    /**
     * Only one of these two is used per file, chosen by its type; the other keeps whatever an
     * earlier file set.
     */
    private String loadUrl;
    private int loadRes;

    protected UserInfo userInfo;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_private_files;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be read before any listing or thumbnail request, since both take the user.
        userInfo = SessionManager.getUserInfo();
        initViews(view);
        setListener();
        // 2 = public root
        initRootPath(2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Position -1 with isBack false lists curPath with no selection and no restore of an
        // earlier click.
        getFileList(-1, curPath, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // mCurActivity stays null when initViews returned early, so no reload is attempted without
        // bound views.
        if (mCurActivity != null) {
            if (!hidden) {
                getFileList(-1, curPath, false);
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

    /**
     * Gives D-pad focus back to the file list; needs initViews to have bound
     * focusKeepRecyclerView.
     */
    public void onChangeFocus() {
        focusKeepRecyclerView.requestFocus();
    }

    private void initViews(View view) {
        mCurActivity = (MainActivity) getActivity();
        // Without a host activity every view field stays null, while later methods assume they are
        // set.
        if (mCurActivity == null) {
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

        mCurFileSpaceLayout = mCurActivity.$(view, R.id.nav_right_space);
        mCurFileFmtLayout = mCurActivity.$(view, R.id.nav_right_fmt);
        mCurFileFmt = mCurActivity.$(view, R.id.text_right_fmt);
        mCurFileIcon = mCurActivity.$(view, R.id.iv_right_image);
        mCurFileName = mCurActivity.$(view, R.id.text_right_name);
        mCurFileTime = mCurActivity.$(view, R.id.text_right_time);
        mCurFileSpace = mCurActivity.$(view, R.id.text_right_space);
        mCurFilePlace = mCurActivity.$(view, R.id.text_right_place);

        focusKeepRecyclerView.setSpacingWithMargins(Utils.dip2Px(7), 0); //文件列表item间隔

        mAdapter = new FilesAdapter(mCurActivity);
        focusKeepRecyclerView.setAdapter(mAdapter);
    }

    private void setListener() {
        focusKeepRecyclerView.setOnItemListener(new SimpleOnItemListener() {

            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
                Log.d(TAG, "Remember onItemPreSelected: " + position + " --> ");
                // The pre-selected item is the one losing focus, so it goes back to the normal
                // background.
                itemView.setBackgroundResource(R.drawable.bg_list_item_normal);

            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                Log.d(TAG, "Remember onItemSelected: " + position + " --> ");
                itemView.setBackgroundResource(R.drawable.bg_list_item_selected);

                // A negative position is described as if it were the first entry.
                if (position < 0) {
                    OSFile file = mFileList.get(0);
                    initCurFileInfo(file);
                } else {
                    OSFile file = mFileList.get(position);
                    initCurFileInfo(file);
                }
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                Log.d(TAG, "Remember click: " + position + " --> " + curPath);
                // The key gets a trailing slash, so "public/docs" is stored as "public/docs/"; one
                // position is kept per directory, and a later click there overwrites it.
                if (curPath != null && !curPath.endsWith("/"))
                    curPath = curPath + "/";
                mClickMap.put(curPath, Integer.valueOf(position));
                openFile(mAdapter.getItem(position), position);
            }
        });

        // Returns true for up and right at the list's border and false for left or any other
        // direction, so only those are left to the library's default handling.
        focusKeepRecyclerView.setOnInBorderKeyEventListener((direction, view) -> {
            switch (direction) {
                case View.FOCUS_LEFT:
                    return false;
                case View.FOCUS_UP:
                    return true;
                case View.FOCUS_RIGHT:
                    return true;
            }
            return false;
        });
    }

    /**
     * Returns false when there is nowhere to go back to, either no path or already at rootPath, so
     * the caller can handle back itself; otherwise it lists the parent with isBack true to restore
     * the old selection.
     */
    public boolean onBackPressed() {
        Log.d(TAG, "backParentDir: curPath==" + curPath);
        if (curPath == null) {
            return false;
        }
        if (curPath.equals(rootPath)) {
            return false;
        }
        curPath = FileUtils.getDirectory(curPath);
        getFileList(0, curPath, true);
        return true;
    }

    /**
     * Codes 0 to 3 each set a root path, its label resource and curPath; any other code leaves all
     * three unchanged.
     */
    public void initRootPath(int rootType) {
        switch (rootType) {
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

    /**
     * Directories hide the format and size rows, while files show them.
     */
    private void initCurFileInfo(OSFile file) {
        if (file.isDirectory()) {
            mCurFileFmtLayout.setVisibility(View.GONE);
            mCurFileSpaceLayout.setVisibility(View.GONE);
        } else {
            mCurFileFmtLayout.setVisibility(View.VISIBLE);
            mCurFileSpaceLayout.setVisibility(View.VISIBLE);
        }

        // Images and videos load a thumbnail URL built from the file and user, audio a fixed
        // drawable, and anything else the file's own icon.
        if (file.isImage()) {
            loadUrl = file.thumbnail(userInfo);
        } else if (file.isVideo()) {
            loadUrl = file.thumbnail(userInfo);
        } else if (file.isAudio()) {
            loadRes = R.drawable.pic_audio;
        } else {
            loadRes = file.icon();
        }
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.pic_placeholder_grid_item) //加载成功之前占位图
                .error(R.drawable.pic_placeholder_grid_item) //加载错误之后的错误图
                .fitCenter();
        if (file.isImage() || file.isVideo()) {
            Glide.with(mCurActivity).load(loadUrl).apply(requestOptions).into(mCurFileIcon);
        } else {
            Glide.with(mCurActivity).load(loadRes).apply(requestOptions).into(mCurFileIcon);
        }

        mCurFileName.setText(file.getName());
        // This exact formatted value is taken as a missing timestamp and replaced by the
        // unknown-time text.
        if (file.getFmtTime().equals("1970-01-01 08:00:00"))
            mCurFileTime.setText("未知时间");
        else
            mCurFileTime.setText(file.getFmtTime());
        // The extension runs from the last dot and is lowercased, so "Movie.MKV" gives ".mkv"; a
        // name with no dot gets the unknown-format text.
        int extIndex = file.getName().lastIndexOf(".");
        String extName;
        if (extIndex < 0)
            extName = "未知格式";
        else {
            extName = file.getName().substring(extIndex).toLowerCase();
            if (EmptyUtils.isEmpty(extName))
                extName = "未知格式";
        }
        mCurFileFmt.setText(extName);
        mCurFileSpace.setText(Utils.formatSize(file.getSize()));
        // Both location labels get the parent-folder text from getCurFileUrl.
        mCurFilePlace.setText(getCurFileUrl(file.getPath(), file.isDirectory(), file.getName().length()));
        mCurFilePlaceTop.setText(getCurFileUrl(file.getPath(), file.isDirectory(), file.getName().length()));
    }

    /**
     * Scans for the entry whose key equals curPath, with a null key matching a null curPath, then
     * removes and returns it; it returns 0 when nothing matches, so the first item is selected.
     */
    public int popClickPosition() {
        Iterator<Map.Entry<String, Integer>> iterator = this.mClickMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            String path = entry.getKey();
            int pos = entry.getValue().intValue();
            if (this.curPath == null) {
                if (path == null) {
                    iterator.remove();
                    return pos;
                }
            } else if (path != null && path.equals(this.curPath)) {
                iterator.remove();
                return pos;
            }
        }
        return 0;
    }

    /**
     * Only -1 versus any other position matters here: -1 selects nothing, and any other value
     * selects item 0.
     */
    private void getFileList(int position, String path, boolean isBack) {
        new ListDirAPI(userInfo).listener(new ListDirAPI.OnListDBListener() {
            @Override
            public void onStart(APIInfo apiInfo) {
                mCurActivity.showToast(R.string.loading);
            }

            @Override
            public void onSuccess(APIInfo apiInfo, ArrayList<OSFile> files) {
                // List and adapter are cleared together before refilling, so their indexes stay
                // aligned.
                mFileList.clear();
                mAdapter.clearDatas();
                if (!EmptyUtils.isEmpty(files)) {
                    emptyLayout.setVisibility(View.GONE);
                    mFileList.addAll(files);
                    mAdapter.appendDatas(files);
                    mCurFilePlaceTop.setVisibility(View.VISIBLE);
                    mCurFileInfoLayout.setVisibility(View.VISIBLE);

                    if (position == -1) {
                        mAdapter.select(-1);
                    } else {
                        mAdapter.select(0);
                    }
                    // The panel first describes entry 0; the back-restore step below may replace
                    // it.
                    String showFileUrl = getCurFileUrl(mFileList.get(0).getPath(),
                            mFileList.get(0).isDirectory(),
                            mFileList.get(0).getName().length());
                    mCurFilePlaceTop.setText(showFileUrl);
                    OSFile file = mFileList.get(0);
                    initCurFileInfo(file);
                } else {
                    // An empty directory shows the public labels and the empty layout in place of
                    // file details.
                    mCurFileFmtLayout.setVisibility(View.GONE);
                    mCurFileSpaceLayout.setVisibility(View.GONE);
                    mCurFilePlace.setText(R.string.dir_name_public);
                    mCurFilePlaceTop.setText(R.string.dir_name_public);
                    mCurFileName.setText(R.string.item_type_public);
                    mCurFileTime.setText("未知时间");
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                if (isBack) {
                    int pos = popClickPosition();
                    // The saved position is clamped if the directory has shrunk: a saved 12 with 5
                    // entries becomes 4.
                    if (pos >= 0 && !mFileList.isEmpty()) {
                        if (pos >= mFileList.size()) {
                            pos = mFileList.size() - 1;
                        }
                        focusKeepRecyclerView.scrollToPosition(pos);
                        mAdapter.select(pos);

                        OSFile file = mFileList.get(pos);
                        initCurFileInfo(file);
                        String showFileUrl = getCurFileUrl(mFileList.get(pos).getPath(),
                                mFileList.get(pos).isDirectory(),
                                mFileList.get(pos).getName().length());
                        mCurFilePlaceTop.setText(showFileUrl);
                    }
                }

                // Called after all selection changes so the list redraws its items.
                mAdapter.notifyDataSetChanged();
                mCurActivity.dismissLoading();
            }

            @Override
            public void onFailure(APIInfo apiInfo, int errorNo, String strMsg) {
                // On failure the list keeps its previous contents; only the loading indicator is
                // cleared and the message is shown.
                mCurActivity.dismissLoading();
                ToastHelper.showToast(strMsg);
            }
        }).list(path, "name_asc");
    }

    /**
     * Builds the shown location of a file's parent folder with the root prefix swapped for the
     * rootUrl label. With rootPath "public/", the file "public/docs/a.txt" has its last slash at
     * 11, not 6, so it becomes the label plus "docs". The directory "public/docs/" has its last
     * slash at 4 + 7 = 11 and gets just the label.
     */
    private String getCurFileUrl(String path, boolean isDir, int loc) {
        Log.d(TAG, "getCurFileUrl: " + path);
        // The first test catches files directly in the root; the second catches a directory path
        // ending in a slash whose only segment after the root is its name.
        if (path.lastIndexOf("/") == (rootPath.length() - 1) || (isDir && path.lastIndexOf("/") == (loc + rootPath.length()))) {
            return mCurActivity.getString(rootUrl);
        }
        if (!isDir) {
            // replaceFirst reads rootPath as a regular expression; "public/" has no special
            // characters.
            String parentPath = path.substring(0, path.lastIndexOf("/"));
            return parentPath.replaceFirst(rootPath, mCurActivity.getString(rootUrl));
        } else {
            String parentPath = path.substring(0, path.lastIndexOf("/"));
            // For a directory ending in a slash, two trims are needed: "public/docs/sub/" becomes
            // "public/docs/sub" and then "public/docs".
            parentPath = parentPath.substring(0, parentPath.lastIndexOf("/"));
            return parentPath.replaceFirst(rootPath, mCurActivity.getString(rootUrl));
        }
    }

    /**
     * Directories become curPath and are listed; the clicked position is not -1, so the first
     * child is selected.
     */
    private void openFile(OSFile file, int position) {
        if (file.isDirectory()) {
            curPath = file.getPath();
            getFileList(position, curPath, false);
        } else if (file.isImage()) {
            // The index counts only same-type entries before the click: for [dir, img, txt, img],
            // clicking position 3 gives index 1.
            int index = 0;
            ArrayList<OSFile> list = new ArrayList<>();
            for (int n = 0; n < mFileList.size(); n++) {
                OSFile f = mFileList.get(n);
                if (f.isImage()) {
                    if (position == n) {
                        index = list.size();
                    }
                    list.add(f);
                }
            }
            FileUtils.openOneOSPicture(mCurActivity, index, list);
        } else if (file.isAudio()) {
            int index = 0;
            ArrayList<OSFile> list = new ArrayList<>();
            for (int n = 0; n < mFileList.size(); n++) {
                OSFile f = mFileList.get(n);
                if (f.isAudio()) {
                    if (position == n) {
                        index = list.size();
                    }
                    list.add(f);
                }
            }
            FileUtils.openOneOSMusic(mCurActivity, index, list);
        } else {
            // All other types are passed to FileUtils together with the user.
            FileUtils.openOSFile(this.mCurActivity, this.userInfo, file);
        }
    }
}
