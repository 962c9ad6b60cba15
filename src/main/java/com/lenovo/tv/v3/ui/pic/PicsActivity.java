/*
 * Shows the pictures of one album, or the starred pictures, in a six-column leanback grid, and
 * opens the picture viewer or the video player for the clicked item. init reads the Media passed
 * under the "data" extra and builds the views. onResume requests page 0 when the grid is empty,
 * and pressing down on the last row requests the next page. getData chooses the starred-list
 * request when the album id is -1 and the album-files request otherwise. Both success callbacks
 * update the inherited paging fields, append to mOneFiles and the adapter together, and end in
 * checkIsEmpty, which clears the loading state.
 */
package com.lenovo.tv.v3.ui.pic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.OneOSListStarAPI;
import com.lenovo.tv.model.deviceapi.api.media.OneOSMediaListAPI;
import com.lenovo.tv.model.deviceapi.bean.FileOrderType;
import com.lenovo.tv.model.deviceapi.bean.Media;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.MediaPresenter;

import java.util.ArrayList;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

public class PicsActivity extends MyBaseActivity implements CustomAdapt {
    private static final String TAG = PicsActivity.class.getSimpleName();
    /**
     * Album passed in by the caller; an id of -1 selects the starred pictures instead of an
     * album's files.
     */
    private Media mMedia;//专辑数据

    /**
     * Column count of the grid; the key interceptor also uses it to find where the last row
     * starts.
     */
    private final int num = 6;

    /**
     * Adapter index of the selected item. The selection listener keeps it and the click listener
     * reads it, so a click acts on the focused item rather than on the holder's own position.
     */
    private int curPosition; // 当前的位置
    /**
     * Set before a next-page request and cleared in checkIsEmpty on success or failure, so
     * repeated down presses send one request at a time.
     */
    private boolean isLoadingMore;
    /**
     * Files kept in the same order as the adapter; the lists handed to the viewer and the player
     * are built from it.
     */
    private final ArrayList<OneFile> mOneFiles = new ArrayList<>();

    private TextView tvName;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_medias;
    }

    /**
     * Album requests use a page size of 180. Without a login session or extras, the activity
     * finishes before any view is set up.
     */
    @Override
    public void init() {
        mPageNum = 180;
        mLoginSession = LoginManage.getInstance().getLoginSession();
        Intent intent = getIntent();
        if (mLoginSession == null || intent == null || intent.getExtras() == null) {
            finish();
        } else {
            Parcelable data = intent.getExtras().getParcelable("data");
            if (data instanceof Media) {
                mMedia = (Media) data;
            }
            initView();
        }
    }

    /**
     * Writes nothing to the bundle and does not call super, so no view state is kept for
     * recreation.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    private void initView() {
        tvName = $(R.id.tv_name);
        tvName.setText(mMedia.getName());
        objectAdapter = new ArrayObjectAdapter(new MediaPresenter(this, mLoginSession, MediaType.PIC));
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter);
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder holder) {
                super.onCreate(holder);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The item is looked up through curPosition. For a picture, only the
                        // picture entries of mOneFiles are passed on, and the start index is the
                        // clicked file's index in that filtered list. For example, with files
                        // [video, pic A, pic B], clicking B opens index 1 of [A, B]. Videos
                        // receive the whole list and a start value of 0.
                        final Object o = objectAdapter.get(curPosition);
                        if (o instanceof OneFile) {
                            final OneFile oneFile = (OneFile) o;
                            if (oneFile.isPicture()) {//跳到图片展示页面
                                ArrayList<OneFile> oneFiles = new ArrayList<>();
                                for (OneFile file : mOneFiles) {
                                    if (file.isPicture()) {
                                        oneFiles.add(file);
                                    }
                                }
                                FileUtils.gotoPicView(mLoginSession, PicsActivity.this, oneFiles.indexOf(oneFile), oneFiles);
                            } else if (oneFile.isVideo()) {//跳到视频页面
                                FileUtils.gotoVideo(mLoginSession, PicsActivity.this, oneFile, mOneFiles, 0);
                            }
                        }
                    }
                });
            }
        });
        verticalGridView = findViewById(R.id.vertical_grid_view);
        verticalGridView.setNumColumns(num);
        verticalGridView.setVerticalSpacing(Utils.dip2Px(20));
        verticalGridView.setHorizontalSpacing(Utils.dip2Px(20));
        verticalGridView.setAdapter(itemBridgeAdapter);
        verticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                // Positions outside the adapter are ignored, so curPosition always indexes a
                // loaded item.
                if (position >= 0 && position < objectAdapter.size()) {
                    curPosition = position;
                }
            }
        });
        verticalGridView.setOnKeyInterceptListener(new BaseGridView.OnKeyInterceptListener() {
            @Override
            public boolean onInterceptKeyEvent(@NonNull KeyEvent event) {
                // mod gives the size of the last row, and a remainder of 0 means the last row is
                // full. With 14 items, mod is 2 and the last row starts at index 12; with 12
                // items, it starts at index 6.
                int mod = objectAdapter.size() % num;
                if (mHasMore && curPosition >= objectAdapter.size() - (mod == 0 ? num : mod) && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {//滑动到最底部，加载更多
                    // While more pages exist, the key is consumed even when a request is already
                    // running, so focus stays on the last row until the new items arrive.
                    if (!isLoadingMore) {
                        isLoadingMore = true;
                        getData(mPage + 1);
                    }
                    return true;
                }
                return false;
            }
        });
        // 4 is leanback's extra-small zoom factor for the focused card.
        FocusHighlightHelper.setupBrowseItemFocusHighlight(itemBridgeAdapter, 4, false);
        emptyView = findViewById(R.id.layout_empty);
        ImageView imgEmpty = emptyView.findViewById(R.id.img_empty);
        imgEmpty.setImageResource(R.drawable.icon_empty_pic);
        TextView tvEmpty = emptyView.findViewById(R.id.tv_empty);
        tvEmpty.setText(R.string.pic_empty);
    }

    /**
     * Only an empty grid is loaded, so returning from the viewer or the player keeps the pages
     * already fetched.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (objectAdapter.size() == 0) {
            getData(0);
        }
    }

    /**
     * Nothing is requested when no Media was passed in.
     */
    private void getData(int page) {
        if (mMedia != null) {
            if (mMedia.getId() == -1) {
                // The starred list is requested from the page that is asked for.
                getStarList(page);
            } else {
                getMediaFiles(page);
            }
        }
    }

    /**
     * Called after every success or failure. It hides the loading indicator, allows the next page
     * request, and shows the empty view instead of the grid when no items are loaded.
     */
    private void checkIsEmpty() {
        dismissLoading();
        isLoadingMore = false;
        boolean isEmpty = objectAdapter.size() == 0;
        verticalGridView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * 获取收藏的图片
     *
     * @param page -
     */
    private void getStarList(int page) {
        // While the session token needs refreshing, the same page is retried on the main thread
        // every 2 seconds until it no longer does.
        if (isNeedRefreshToken()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getStarList(page);
                }
            }, 2000);
        } else {
            // The session is read again because the token may have been renewed while waiting.
            mLoginSession = LoginManage.getInstance().getLoginSession();
            OneOSListStarAPI api = new OneOSListStarAPI(mLoginSession, page);//直接获取被标记的图片
            api.setOnListStarListener(new OneOSListStarAPI.OnListStarListener() {
                @Override
                public void onFailure(String tag, int errorNo, String strMsg) {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
                    checkIsEmpty();
                }

                @Override
                public void onStart(String tag) {
                    showLoading(R.string.loading, false);
                }

                @Override
                public void onSuccess(String tag, int page, int pages, ArrayList<OneFile> listMark) {
                    mPage = page;
                    mPages = pages;
                    // Pages are counted from 0: page 0 of 3 leaves more to load, while page 2 of 3
                    // does not.
                    mHasMore = mPage + 1 < mPages;
                    // Page 0 is a fresh load, so earlier items are dropped from both lists to keep
                    // them in step.
                    if (page == 0) {
                        mOneFiles.clear();
                        objectAdapter.clear();
                    }
                    if (!EmptyUtils.isEmpty(listMark)) {
                        mOneFiles.addAll(listMark);
                        objectAdapter.addAll(objectAdapter.size(), listMark);
                    }
                    checkIsEmpty();
                }
            });
            // Directories are excluded, only "pic" files are listed, and the order is
            // FileOrderType.CTTIME_DESC.
            api.setDirType(false);
            api.setShowDir(false);
            api.setOrder(String.valueOf(FileOrderType.CTTIME_DESC));
            api.setFileType("pic");
            api.list("pic");
        }
    }

    /**
     * 获取专辑内的图片列表
     */
    private void getMediaFiles(int page) {
        // Follows the same retry rule as getStarList: wait 2 seconds whenever the token needs
        // refreshing.
        if (isNeedRefreshToken()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMediaFiles(page);
                }
            }, 2000);
        } else {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            OneOSMediaListAPI api = new OneOSMediaListAPI(mLoginSession);
            api.setOnGetMediaFilesListener(new OneOSMediaListAPI.OnGetMediaFilesListener() {
                @Override
                public void onFailure(String tag, int errorNo, String strMsg) {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
                    checkIsEmpty();
                }

                @Override
                public void onStart(String tag) {
                    showLoading(R.string.loading, false);
                }

                @Override
                public void onSuccess(String tag, boolean refresh, int position, ArrayList<OneFile> listItem) {
                    // The callback's position is stored as the page, and its refresh flag decides
                    // whether more pages exist; mPages is not updated on this path.
                    mPage = position;
                    mHasMore = refresh;
                    if (position == 0) {
                        mOneFiles.clear();
                        objectAdapter.clear();
                    }
                    if (!EmptyUtils.isEmpty(listItem)) {
                        // Each file is marked as an album file and gets the album id in its media
                        // info string before it is stored.
                        for (OneFile oneFile : listItem) {
                            oneFile.setAlbumFile(true);
                            oneFile.setMediaInfo("&share=media_sheet&shareId=" + mMedia.getId());
                            mOneFiles.add(oneFile);
                        }
                        objectAdapter.addAll(objectAdapter.size(), listItem);
                    }
                    checkIsEmpty();
                }
            });
            api.setOrder(String.valueOf(FileOrderType.TIME_DESC));
            // Requests this page of the album's files, mPageNum (180) per page, ordered by
            // FileOrderType.TIME_DESC.
            api.getMediaFiles(mMedia.getId(), true, page, mPageNum);
        }
    }

    //-----------------适配屏幕start---------------
    @Override
    public boolean isBaseOnWidth() {
        // Screen scaling follows the width, with the 960 dp design width given by getSizeInDp.
        return true;
    }

    @Override
    public float getSizeInDp() {
        return 960;
    }

    /**
     * Density is converted on every call, so resources fetched by any caller use the 960 dp width
     * scaling.
     */
    @Override
    public Resources getResources() {
        AutoSizeCompat.autoConvertDensity(super.getResources(), 960, true);
        return super.getResources();
    }
    //-----------------适配屏幕end---------------
}
