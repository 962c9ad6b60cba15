/*
 * Shows the device's picture directories in one MyVerticalGridView, either as a one-column list or
 * a five-column grid chosen by the "isImageListShow" preference, and opens GalleryDetailActivity
 * for a clicked directory. Loading happens in two stages: getGalleryList refills mGalleryList,
 * which both adapters are built on, and getPicList then sends one file-list request per directory,
 * with each reply refreshing only its own row. switchViewer rereads the preference, attaches the
 * matching adapter and reloads; it runs from init and whenever the fragment is shown again.
 * lastPosition holds the last selected or clicked item so that onResume can put focus back on it.
 */
package com.lenovo.tv.ui.cloud.picture;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.db.SharedPreferencesHelper;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.OneFileType;
import com.lenovo.tv.model.TokenManage;
import com.lenovo.tv.model.adapter.GalleryGridAdapter;
import com.lenovo.tv.model.adapter.GalleryListAdapter;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceGalleryListApi;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceListDbApi;
import com.lenovo.tv.model.deviceapi.bean.FileOrderType;
import com.lenovo.tv.model.deviceapi.bean.GalleryDir;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.ui.base.BasePictureFragment;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FastClickCheckUtil;
import com.lenovo.tv.utils.ToastHelper;
import com.tv.leanback.GridLayoutManager;
import com.tv.leanback.MyVerticalGridView;
import com.tv.leanback.OnItemListener;

import java.util.ArrayList;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.internal.CustomAdapt;

public class GalleryFragment extends BasePictureFragment implements CustomAdapt {

    private final static String TAG = "GalleryFragment";
    public MyVerticalGridView mFileListGridView;

    private GalleryListAdapter mListAdapter;
    private GalleryGridAdapter mGridAdapter;

    /**
     * Both adapters receive this instance at construction, and getGalleryList clears and refills
     * it in place rather than assigning a new list.
     */
    public final ArrayList<GalleryDir> mGalleryList = new ArrayList<>();

    // 文件类型：图片
    private final OneFileType mFileType = OneFileType.PICTURE;

    // 图片是否聚焦
    public boolean isFileOnFocus = false;

    //存储当前聚焦
    public int lastPosition = -1;

    // 文件排序
    public FileOrderType mOrderType = FileOrderType.NAME_ASC;

    /**
     * Set from the preference in init and switchViewer, and read by the load callbacks, the
     * focus-border code and GalleryChildSelectedListener to choose between list and grid
     * behaviour.
     */
    public boolean isListShown;  //是否列表展示

    // 供适配器监听器调用的入口
    public static void onListItemClick(GalleryFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        // Static entry points that GalleryFragmentListener calls with the fragment; each one
        // forwards to the matching private handler.
        fragment.openListDir(adapter, view, position);
    }

    public static boolean onListItemLongClick(GalleryFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        return fragment.showListManage(adapter, view, position);
    }

    public static boolean onGridItemLongClick(GalleryFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        return fragment.showGridManage(adapter, view, position);
    }

    public static void onGridItemClick(GalleryFragment fragment, BaseQuickAdapter adapter, View view, int position) {
        fragment.openGridDir(adapter, view, position);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_db_vertical_grid;
    }

    @Override
    public void init() {
        // Scales density to a design 1280 units wide, the same value given by isBaseOnWidth and
        // getSizeInDp.
        AutoSize.autoConvertDensity(getActivity(), 1280, true);
        // The session must be read before initViews, because initAdapter hands it to both adapters
        // and getGalleryList returns early while it is null.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        isListShown = SharedPreferencesHelper.get("isImageListShow", false);

        initViews();
    }


    private void initViews() {
        initFileListGridView();
        initAdapter();
        // Runs last because it attaches one of the adapters created above to the grid view and
        // starts the first load.
        switchViewer();
    }


    //获取图片目录
    public void getGalleryList() {
        // Without a session nothing is requested, and the page stays as it was.
        if (mLoginSession == null) return;
        OneDeviceGalleryListApi galleryListApi = new OneDeviceGalleryListApi(mLoginSession);
        galleryListApi.setOnListener(new OneDeviceGalleryListApi.OnListListener() {
            @Override
            public void onFailure(String path, int errorNo, String errorMsg) {
                // A failed directory load shows the empty page and a toast built from the error
                // number and message.
                showEmpty();
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, errorMsg));
            }

            @Override
            public void onStart(String path) {
                showLoading();
            }

            @Override
            public void onSuccess(String path, ArrayList<GalleryDir> list) {
                showSuccess();
                // Clearing before the empty check means that a reload returning nothing leaves no
                // stale directories behind.
                mGalleryList.clear();
                if (EmptyUtils.isEmpty(list)) {
                    Log.d(TAG, "onSuccess: 1111");
                    showEmpty();
                } else {
                    Log.d(TAG, "onSuccess: 222");
                    mGalleryList.addAll(list);
                    // File lists are requested only when directories exist; the rows are notified
                    // below before any file list arrives, and each reply later refreshes its own
                    // row.
                    getPicList();
                }
                // Only the adapter matching the current mode is refreshed; the other is refreshed
                // by switchViewer when it is attached.
                if (isListShown) {
                    mListAdapter.notifyDataSetChanged();
                } else {
                    mGridAdapter.notifyDataSetChanged();
                }
            }
        });

        galleryListApi.list("", OneFileType.getServerTypeName(mFileType));
    }

    //获取图片目目录下的列表
    private void getPicList() {
        // Each reply is stored by index i. A reload may change the list before the replies arrive,
        // so a reply is kept only while index i still holds its directory.
        for (int i = 0; i < mGalleryList.size(); i++) {
            //拿出目录地址请求获取列表
            String path = mGalleryList.get(i).getDirInfo().getPath();
            getOneFileList(path, i);
        }

        // Called right after the requests are sent, without waiting for any reply, so the page
        // stays in its success state while rows fill in.
        showSuccess();


    }

    //根据目录获取里面的图片列表
    private void getOneFileList(String dirPath, final int position) {
        if (mLoginSession == null) return;
        OneDeviceListDbApi mListDbApi = new OneDeviceListDbApi(mLoginSession, mFileType);
        // Only the first page of each directory is fetched, and no later page is requested for
        // that row.
        mListDbApi.setPageNum(1);
        mListDbApi.setPath(dirPath);

        mListDbApi.setOnFileListListener(new OneDeviceListDbApi.OnFileDbListListener() {
            @Override
            public void onStart(String path) {
            }

            @Override
            public void onSuccess(String path, OneFileType fileType, int galleryNo, int pageNum, int totalCount, ArrayList<OneFile> list) {

                // Writes the file list and gallery number into the directory at the index captured
                // when the request was sent, unless a reload has put another directory there.
                if (position >= mGalleryList.size() || !dirPath.equals(mGalleryList.get(position).getDirInfo().getPath())) return;
                // Once the index check above passes, the directory at that position receives the
                // list and gallery number, and only that row is redrawn in whichever adapter the
                // current mode uses.
                GalleryDir galleryDir = mGalleryList.get(position);
                galleryDir.setFileList(list);
                galleryDir.setGalleryNo(galleryNo);
                if (isListShown) {
                    mListAdapter.notifyItemChanged(position);
                } else {
                    mGridAdapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onFailure(String path, int errorNo, String errorMsg) {

                // A not-logged-in error starts a token refresh and retries the same path and index
                // after 2000 ms on the current thread's looper, and each further failure of this
                // kind schedules another retry.
                if (errorNo == HttpErrorNo.ERR_ONE_NO_LOGIN) {
                    TokenManage.getInstance().refreshToken();
                    Handler handler = new Handler(Looper.myLooper());
                    handler.postDelayed(() -> getOneFileList(dirPath, position), 2000);
                } else {
                    // Any other error only shows a toast, and the row keeps its current file list.
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, errorMsg));
                }
            }
        });

        mListDbApi.list(0);
    }


    /**
     * 初始化文件显示列表
     */
    private void initFileListGridView() {
        mFileListGridView = (MyVerticalGridView) findViewById(R.id.vertical_grid_view);
        // 列表显示的边框样式
        Drawable drawableBg = ContextCompat.getDrawable(mActivity, R.drawable.bg_file_grid_radius);

        Drawable drawableNomal = ContextCompat.getDrawable(mActivity, R.color.transparent);

        mFileListGridView.setHasFixedSize(true);
        // layout manager
        GridLayoutManager manager = (GridLayoutManager) mFileListGridView.getLayoutManager();
        // The layout manager is cast to the library's GridLayoutManager, so the view must be
        // created with that manager.
        manager.setFocusOutAllowed(true, true);
        // item listener
        mFileListGridView.setScrollEnabled(true);
        mFileListGridView.setOnItemListener(new OnItemListener<MyVerticalGridView>() {
            @Override
            public void onItemSelected(MyVerticalGridView parent, View itemView, int position) {
                // 获取参数
                lastPosition = position;
                // A selection records the position that focusToFile restores on resume, and marks
                // a file as focused.
                isFileOnFocus = true;
                // List rows use layout_container and grid cells use layout_image_view. The current
                // mode picks which one gets the border, and if that sub-layout is missing no
                // border is drawn.
                LinearLayout fileImgLayout = (LinearLayout) itemView.findViewById(R.id.layout_image_view);
                RelativeLayout listContainerLayout = (RelativeLayout) itemView.findViewById(R.id.layout_container);

                // 需要聚焦背景的子布局为空
                if ((listContainerLayout == null && isListShown) || (fileImgLayout == null && !isListShown)) {
                    return;
                }
                // 聚焦边框
                if (isListShown) {
                    listContainerLayout.setBackground(drawableBg);
                } else {
                    fileImgLayout.setBackground(drawableBg);
                }
            }

            @Override
            public void onItemPreSelected(MyVerticalGridView parent, View itemView, int position) {
                // 获取参数
                LinearLayout fileImgLayout = (LinearLayout) itemView.findViewById(R.id.layout_image_view);
                // Reverses onItemSelected by putting the transparent background on the same
                // mode-chosen sub-layout, with the same null guard.
                RelativeLayout listContainerLayout = (RelativeLayout) itemView.findViewById(R.id.layout_container);

                // 需要聚焦背景的子布局为空
                if ((listContainerLayout == null && isListShown) || (fileImgLayout == null && !isListShown)) {
                    return;
                }
                // 普通边框
                if (isListShown) {
                    listContainerLayout.setBackground(drawableNomal);
                } else {
                    fileImgLayout.setBackground(drawableNomal);
                }
            }
        });

        // 列表模式下屏蔽左右按键
        mFileListGridView.setOnChildViewHolderSelectedListener(new GalleryChildSelectedListener(this));

        // 设置正在获取数据界面
        this.setLoadSir(mFileListGridView);
    }


    private void initAdapter() {
        // Both adapters are built on the same mGalleryList, so a single load feeds whichever one
        // is attached.
        mListAdapter = new GalleryListAdapter(mActivity, mLoginSession, mGalleryList);
        // Every adapter event gets its own GalleryFragmentListener, told apart by mode: 0 and 1
        // are registered for the list's click and long click, and 2 and 3 for the grid's.
        mListAdapter.setOnItemClickListener(new GalleryFragmentListener(this, 0));
        mListAdapter.setOnItemLongClickListener(new GalleryFragmentListener(this, 1));

        mGridAdapter = new GalleryGridAdapter(mActivity, mLoginSession, mGalleryList);
        mGridAdapter.setOnItemClickListener(new GalleryFragmentListener(this, 2));
        mGridAdapter.setOnItemLongClickListener(new GalleryFragmentListener(this, 3));
    }

    private void openListDir(BaseQuickAdapter adapter, View view, int position) {
        FastClickCheckUtil.check(view);
        // The clicked index is kept so that focusToFile can return to this directory after the
        // detail screen closes.
        lastPosition = position;

        // The adapter position indexes mGalleryList directly, and a position outside the list
        // throws IndexOutOfBoundsException.
        GalleryDir galleryDir = mGalleryList.get(position);

        Intent intent = new Intent(getActivity(), GalleryDetailActivity.class);

        // The picture type's server name, the directory title and the directory path are passed as
        // extras under these keys.
        intent.putExtra("ftype", OneFileType.getServerTypeName(mFileType));
        intent.putExtra("titleTxt", galleryDir.getTitle());
        intent.putExtra("mCurPath", galleryDir.getDirInfo().getPath());

        startActivity(intent);
    }

    private void openGridDir(BaseQuickAdapter adapter, View view, int position) {
        FastClickCheckUtil.check(view);
        // Same steps as openListDir, for clicks coming from the grid adapter.
        lastPosition = position;
        GalleryDir galleryDir = mGalleryList.get(position);

        Intent intent = new Intent(getActivity(), GalleryDetailActivity.class);

        intent.putExtra("ftype", OneFileType.getServerTypeName(mFileType));
        intent.putExtra("titleTxt", galleryDir.getTitle());
        intent.putExtra("mCurPath", galleryDir.getDirInfo().getPath());

        startActivity(intent);
    }

    //列表展示 长按
    private boolean showListManage(BaseQuickAdapter adapter, View view, int position) {
        lastPosition = position;

        // This sets the flag on the hosting activity, not this fragment's isFileOnFocus, before
        // the manage and sort views are built and the manage list is shown.
        mActivity.isFileOnFocus = true;
        /**
         * 初始化 文件管理界面
         */
        mActivity.initFileManageView();
        /**
         * 初始化 文件排序界面
         */
        mActivity.initFileSortView();

        // 展示文件管理列表
        mActivity.showFileManageList();

        // Returning true tells the adapter the long click was consumed.
        return true;
    }

    //网格展示 长按
    private boolean showGridManage(BaseQuickAdapter adapter, View view, int position) {
        // Same as showListManage, for long clicks in grid mode; it always returns true, so the
        // long click is consumed.
        lastPosition = position;

        mActivity.isFileOnFocus = true;
        /**
         * 初始化 文件管理界面
         */
        mActivity.initFileManageView();
        /**
         * 初始化 文件排序界面
         */
        mActivity.initFileSortView();

        // 展示文件管理列表
        mActivity.showFileManageList();

        return true;
    }


    /**
     * 交互焦点
     *
     * @param position 焦点目标 ：position
     */
    public void focusToFile(int position) {
        // Negative positions, including lastPosition's initial -1, and an empty list leave focus
        // unchanged.
        if (position < 0 || mGalleryList.size() <= 0) {
            return;
        }

        if (position >= mGalleryList.size()) {
            // A position past the end is clamped to the last item, so 20 with 12 directories
            // becomes 11; this covers a reload that returned fewer directories.
            position = mGalleryList.size() - 1;
        }

        // 直接聚焦当前位置
        mFileListGridView.requestFocus();
        // The grid takes focus first, and then focus, selection and scroll all move to the same
        // index so the item is shown and highlighted.
        mFileListGridView.setFocusPosition(position);

        mFileListGridView.setSelectedPosition(position);
        mFileListGridView.scrollToPosition(position);

    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public float getSizeInDp() {
        return 1280;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty list, whether on first show or after a load that returned nothing, starts a new
        // load; otherwise focus goes back to the last selected or clicked item.
        if (EmptyUtils.isEmpty(mGalleryList)) {
            getGalleryList();
        } else {
            focusToFile(lastPosition);
        }


    }

    public void switchViewer() {
        // The preference is read again so that a mode change made elsewhere takes effect when the
        // fragment is shown again.
        isListShown = SharedPreferencesHelper.get("isImageListShow", false);
        if (isListShown) {
            // List mode uses one column with 7 units between rows; grid mode below uses five
            // columns with 1 unit of spacing each way.
            mFileListGridView.setNumColumns(1);
            mFileListGridView.setVerticalSpacing(7);
            mFileListGridView.setAdapter(mListAdapter);
            mListAdapter.notifyDataSetChanged();
        } else {
            mFileListGridView.setNumColumns(5);
            mFileListGridView.setVerticalSpacing(1);
            mFileListGridView.setHorizontalSpacing(1);
            mFileListGridView.setAdapter(mGridAdapter);
            mGridAdapter.notifyDataSetChanged();
        }

        // Every call reloads, so each mode switch or re-show fetches the directories again and
        // then the file list of each directory.
        getGalleryList();


    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a change to shown reruns switchViewer; hiding the fragment does nothing more.
        if (!hidden) {
            switchViewer();
        }
    }
}
