/*
 * Lets the user browse folders on the device and pick a subtitle file, which is downloaded to
 * local storage and its local path handed to the listener. Navigation state is curPath, the listed
 * directory, and curPosition, the selected row. The root view shows two fixed entries, one for the
 * personal space and one for the public space. Clicking a row acts on the selected entry: a
 * directory is listed through OneDeviceListDirApi, the '..' entry goes up a level, and a subtitle
 * file is downloaded unless a local copy already exists. Each listing replaces the rows, keeps
 * only directories and subtitles, and puts '..' first.
 */
package com.lenovo.tv.widget.popwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceDownloadFileApi;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceListDirApi;
import com.lenovo.tv.model.deviceapi.api.group.OneDeviceGroupSpaceApi;
import com.lenovo.tv.model.deviceapi.bean.GroupSpace;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.model.deviceapi.bean.transfer.DownloadElement;
import com.lenovo.tv.model.deviceapi.bean.transfer.OnTransferFileListener;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.SdCardUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.ListFilePresenter;

import java.io.File;
import java.util.ArrayList;

import me.jessyan.autosize.internal.CancelAdapt;

public class SubtitleSelectWindow extends PopupWindow implements CancelAdapt {
    private final Context context;
    /**
     * Index of the focused row, kept by the selection listener. Clicks act on the entry at this
     * index.
     */
    private int curPosition;
    private TextView tvTitle;
    private VerticalGridView verticalGridView;
    private ArrayObjectAdapter objectAdapter;
    public ItemBridgeAdapter itemBridgeAdapter;
    private OnClickItemListener onClickItemListener;
    /**
     * Directory currently listed. Empty means the root view, and each successful listing
     * overwrites it with the path the server returns.
     */
    private String curPath;
    private LoginSession loginSession;
    private View view;

    /**
     * loginSession is stored before initView, which builds the presenter and starts the first
     * navigation with it.
     */
    public SubtitleSelectWindow(Context context, LoginSession loginSession) {
        this.context = context;
        this.loginSession = loginSession;
        initView();
        initWindow();
    }

    /**
     * Downloads into the subtitle folder, keyed only by file name, so a file of that name already
     * there is reported at once without a request.
     */
    private void downloadSubtitle(OneFile oneFile) {
        String downloadPath = SdCardUtils.createDownloadSubtitlePath();
        String localPath = downloadPath + oneFile.getName();
        File downloadFile = new File(localPath);
        if (downloadFile.exists()) {
            onDownComplete(localPath);
        } else {
            DownloadElement downloadElement = new DownloadElement(oneFile, downloadPath);
            downloadElement.setCheck(false);
            OneDeviceDownloadFileApi downloadFileApi = new OneDeviceDownloadFileApi(loginSession, downloadElement);
            downloadFileApi.setOnDownloadFileListener(new OnTransferFileListener<DownloadElement>() {
                @Override
                public void onComplete(String title, DownloadElement element) {
                    // Completion is only reported when the received length matches the size: 1024
                    // of 1024 gives 100, while 512 of 1024 gives 50 and nothing is reported. A
                    // zero size counts as 100.
                    int progress = element.getSize() == 0 ? 100 : (int) ((element.getLength() * 100) / element.getSize());
                    if (progress == 100) {
                        // Reports the path built before the request, not a path read from the
                        // element.
                        onDownComplete(localPath);
                    }
                }

                @Override
                public void onTransmission(String title, DownloadElement element) {

                }

                @Override
                public void onStart(String title, DownloadElement element) {

                }
            });
            downloadFileApi.download();
        }

    }

    /**
     * With a start path, initView's backToParent lists the parent of curPath rather than curPath
     * itself, unless curPath is empty, '/' or 'public/'.
     */
    public SubtitleSelectWindow(Context context, LoginSession loginSession, String curPath) {
        this.context = context;
        this.loginSession = loginSession;
        this.curPath = curPath;
        initView();
        initWindow();
    }

    /**
     * Synthetic '..' entry. Its path '..' is what the click handler tests to go up instead of
     * listing a directory.
     */
    private void addParent() {
        OneFile oneFile = new OneFile();
        oneFile.setName("..");
        oneFile.setPath("..");
        oneFile.setType("dir");
        // Index 0 keeps it at the top, even though it is added after the files.
        objectAdapter.add(0, oneFile);
    }

    private void backToParent() {
        // Empty, '/' and 'public/' are the root view and the two space roots, so going up from any
        // of them rebuilds the root entries. Any other path lists Utils.getParentPath(curPath)
        // instead.
        if (EmptyUtils.isEmpty(curPath) || "/".equals(curPath) || "public/".equals(curPath)) {
            initRootData();
        } else {
            getOneFileList(Utils.getParentPath(curPath));
        }
    }

    /**
     * Lists path on the device and rebuilds the rows from the result. A failure only shows a toast
     * and leaves the rows and curPath as they were.
     */
    private void getOneFileList(String path) {
        OneDeviceListDirApi oneDeviceListDirApi = new OneDeviceListDirApi(loginSession, path);
        oneDeviceListDirApi.setOnFileListListener(new OneDeviceListDirApi.OnFileListListener() {
            @Override
            public void onStart(String devId) {

            }

            @Override
            public void onSuccess(String devId, String path, int total, int count, int pageNum, ArrayList<OneFile> fileList) {

                // Takes the path from the response, so curPath changes only after a successful
                // listing.
                SubtitleSelectWindow.this.curPath = path;
                objectAdapter.clear();
                tvTitle.setText(Utils.getShowName(path));
                // A null or empty result still gets the '..' row below, so there is always a way
                // back up.
                if (!EmptyUtils.isEmpty(fileList)) {
                    for (OneFile oneFile : fileList) {
                        if (oneFile.isDirectory() || FileUtils.isSubtitle(oneFile.getName())) {
                            objectAdapter.add(oneFile);
                        }
                    }
                }
                addParent();
            }

            @Override
            public void onFailure(String devId, int code, String msg) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, msg));
            }
        });
        // These options must be set before list(), which sends the request.
        oneDeviceListDirApi.setShowHide(0);
        oneDeviceListDirApi.setPageNum(-1);
        oneDeviceListDirApi.setDirType(false);
        oneDeviceListDirApi.list();
    }

    private void initRootData() {
        // An empty curPath marks the root view for backToParent and for setTvTitle.
        curPath = "";
        objectAdapter.clear();
        OneFile myFile = new OneFile();
        myFile.setName(context.getString(R.string.tab_space_my));
        // The paths '/' and 'public/' match the root checks in backToParent, so '..' inside either
        // space returns here.
        myFile.setPath("/");
        myFile.setType("dir");
        OneFile publicFile = new OneFile();
        publicFile.setName(context.getString(R.string.tab_space_public));
        publicFile.setPath("public/");
        publicFile.setType("dir");
        objectAdapter.add(myFile);
        objectAdapter.add(publicFile);
        setTvTitle();

    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.video_player_list_view, null);
        view.measure(0, 0);
        tvTitle = view.findViewById(R.id.tv_title);
        verticalGridView = view.findViewById(R.id.vertical_grid_view);
        ListFilePresenter listFilePresenter = new ListFilePresenter(context, loginSession, MediaType.SUBTITLE_LIST);
        objectAdapter = new ArrayObjectAdapter(listFilePresenter);
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter);
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                super.onCreate(viewHolder);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the entry at curPosition from the selection listener rather than
                        // the clicked holder, and expects it to be a OneFile.
                        OneFile oneFile = (OneFile) objectAdapter.get(curPosition);
                        if (oneFile.isDirectory()) {
                            if ("..".equals(oneFile.getPath())) {
                                backToParent();
                            } else {
                                getOneFileList(oneFile.getPath());
                            }
                        } else {
                            // Files are already filtered to subtitles in listings, and this check
                            // keeps any other file from being downloaded.
                            if (FileUtils.isSubtitle(oneFile.getName())) {
                                downloadSubtitle(oneFile);
                            }

                        }

                    }
                });
            }
        });
        verticalGridView.setNumColumns(1);
        verticalGridView.setVerticalSpacing(Utils.dip2Px(12.0F));
        verticalGridView.setAdapter(itemBridgeAdapter);
        verticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                if (position >= 0 && position < objectAdapter.size()) {
                    SubtitleSelectWindow.this.curPosition = position;

                }
            }
        });
        // Fills the first rows once the adapter and grid exist.
        backToParent();

    }

    private void initWindow() {
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    private void onDownComplete(String localPath) {
        if (onClickItemListener != null) {
            // The listener receives the local file path, whether the file was just downloaded or
            // already present.
            onClickItemListener.onComplete(localPath);

        }
    }

    private void setTvTitle() {
        // Only the root view sets this default title; listings set the title from the path
        // themselves.
        if (EmptyUtils.isEmpty(curPath)) {
            tvTitle.setText("选择字幕文件");
        }
    }

    /**
     * Replaces the rows with the device's group spaces. On failure a toast is shown and the rows
     * stay as they were.
     */
    public void getGroupSpace() {
        OneDeviceGroupSpaceApi groupSpaceApi = new OneDeviceGroupSpaceApi(loginSession);
        groupSpaceApi.setOnGetGroupSpaceListener(new OneDeviceGroupSpaceApi.OnGetGroupSpaceListener() {
            @Override
            public void onStart(String devId) {

            }

            @Override
            public void onSuccess(String devId, ArrayList<GroupSpace> spaceList) {
                objectAdapter.clear();
                if (!EmptyUtils.isEmpty(spaceList)) {
                    objectAdapter.addAll(0, spaceList);
                }
            }

            @Override
            public void onFailure(String devId, int code, String msg) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, msg));
            }
        });
        groupSpaceApi.getGroupSpaceList();
    }

    /**
     * Only stores the path; the rows change on the next navigation, not now.
     */
    public void setCurPath(String curPath) {
        this.curPath = curPath;
    }

    /**
     * Stores the index without scrolling; showAtLocation scrolls to it.
     */
    public void setCurPosition(int curPosition) {
        this.curPosition = curPosition;
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    /**
     * Replaces the session read by later listings and downloads, refreshes the rows and scrolls to
     * curPosition. It then focuses the grid, so remote keys reach the list, before showing.
     */
    public void showAtLocation(LoginSession loginSession, View parent, int gravity, int x, int y) {
        this.loginSession = loginSession;
        objectAdapter.notifyItemRangeChanged(0, objectAdapter.size());
        verticalGridView.scrollToPosition(curPosition);
        verticalGridView.requestFocus();
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Callback for a finished subtitle pick. It receives the local path of the file.
     */
    public interface OnClickItemListener {
        void onComplete(String path);

    }

}
