/*
 * Shows the user's audio files, two per row, one server page of 12 at a time, with left and right
 * arrows to step between pages. Each fetched page is cached in dataMap by its 1-based page number.
 * It is also appended to mOneFiles, the flat list handed to the player, so playback can span every
 * loaded page. getMediaFilesOld records the paging state and moves showPage to the page just
 * fetched. checkIsEmpty then rebuilds the grid from the cached page for showPage. The right arrow
 * fetches only when the last loaded page is shown; otherwise both arrows just change showPage and
 * redraw from the cache.
 */
package com.lenovo.tv.v3.ui.audio;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.deviceapi.api.media.MediaFilesAPI;
import com.lenovo.tv.model.deviceapi.bean.FileOrderType;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.ui.base.BaseEasyFragment;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.MusicPresenter;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;

import me.jessyan.autosize.internal.CustomAdapt;

public class MyMusicFragment extends BaseEasyFragment implements CustomAdapt {

    private static final String TAG = MyMusicFragment.class.getSimpleName();

    private AudioMainActivity mAudioMainActivity;
    private final int num = 2;
    private int curPosition;

    private ImageView imgLeft;
    private ImageView imgRight;
    private TextView tvPageInfo;
    private LinearLayout layoutPageInfo;

    /**
     * All loaded files in page order, passed to the player on click; cleared together with dataMap
     * whenever server page 0 is loaded again.
     */
    private final ArrayList<OneFile> mOneFiles = new ArrayList<>();
    /**
     * Cached pages keyed by 1-based page number, so server page 0 is stored under key 1.
     */
    private final ConcurrentHashMap<Integer, ArrayList<OneFile>> dataMap = new ConcurrentHashMap<>();
    /**
     * The 1-based page currently shown; it is 0 before the first page arrives, which matches no
     * cached entry and so shows the empty view.
     */
    private int showPage;

    /**
     * Redraws whatever page showPage points to, so paging back through cached pages needs no
     * request; a missing page gives an empty grid and hides the page indicator.
     */
    private void checkIsEmpty() {
        objectAdapter.clear();
        ArrayList<OneFile> dataList = dataMap.get(showPage);
        if (!EmptyUtils.isEmpty(dataList)) {
            objectAdapter.addAll(0, dataList);
        }
        boolean isEmpty = (objectAdapter.size() == 0);
        // The indicator reads showPage of mPages, e.g. page 2 of 5.
        tvPageInfo.setText(String.format(mAudioMainActivity.getString(R.string.page_info), showPage, mPages));
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        layoutPageInfo.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        verticalGridView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        mAudioMainActivity.getLayoutManager().setFocusOutSideAllowed(false, !isEmpty);
        mAudioMainActivity.dismissLoading();
    }

    /**
     * Waits like the other list fragments while a token refresh is pending, re-posting every 2000
     * ms, then requests one page of audio files, newest first.
     */
    private void getMediaFilesOld(int page) {
        if (mAudioMainActivity.isNeedRefreshToken()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMediaFilesOld(page);
                }
            }, 2000);
            return;
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        MediaFilesAPI musicAPI = new MediaFilesAPI(mLoginSession);
        musicAPI.setOnGetMediaFilesOldListener(new MediaFilesAPI.OnGetMediaFilesOldListener() {
            @Override
            public void onStart(String tag) {
                mAudioMainActivity.showLoading(R.string.loading, false);
            }

            @Override
            public void onSuccess(String tag, int total, int pages, int page, ArrayList<OneFile> files) {
                mPage = page;
                mPages = pages;
                // Server pages are 0-based, so with pages = 3 the last page is 2, and 2 + 1 < 3 is
                // false.
                mHasMore = page + 1 < pages;
                if (page == 0) {
                    mOneFiles.clear();
                    dataMap.clear();
                }
                // An empty page leaves showPage and the cache unchanged, so the view stays on the
                // last page that had files.
                if (!EmptyUtils.isEmpty(files)) {
                    // Moves the view to the newly fetched page, so a right-arrow fetch shows its
                    // result right away.
                    showPage = page + 1;
                    dataMap.put(showPage, files);
                    mOneFiles.addAll(files);
                }
                checkIsEmpty();
            }

            @Override
            public void onFailure(String tag, int errNo, String message) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errNo, message));
                // On failure the cached current page is redrawn and loading is hidden.
                checkIsEmpty();
            }
        });
        musicAPI.setNum(mPageNum);
        musicAPI.setOrder(FileOrderType.TIME_DESC);
        musicAPI.getMediaFileListOld(MediaType.AUDIO, page);
    }

    private void initView(View view) {
        imgLeft = view.findViewById(R.id.img_left);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 1 is the first page; stepping below it is ignored.
                if (showPage <= 1) {
                    return;
                }
                showPage--;
                checkIsEmpty();
            }
        });
        imgRight = view.findViewById(R.id.img_right);
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last loaded page, fetch the next one from the server
                if (showPage == mPage + 1) {
                    // Showing the last loaded page means showPage equals the next 0-based server
                    // page, so it is passed as is: showing page 2 (server page 1) requests server
                    // page 2; with no more pages the arrow does nothing.
                    if (mHasMore) {
                        getMediaFilesOld(showPage);
                    }
                } else {
                    // Pages before the last loaded one are cached, so moving right only redraws.
                    showPage++;
                    checkIsEmpty();
                }
            }
        });
        tvPageInfo = view.findViewById(R.id.tv_page_info);
        layoutPageInfo = view.findViewById(R.id.layout_page_info);

        objectAdapter = new ArrayObjectAdapter(new MusicPresenter(mAudioMainActivity, mLoginSession, MediaType.MUSIC_MY));
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter);
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                super.onCreate(viewHolder);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object obj = objectAdapter.get(curPosition);
                        if (obj instanceof OneFile) {
                            // The index into mOneFiles, not the position within the shown page, is
                            // passed so the player gets the file's place in the full loaded list;
                            // indexOf returns the first equal entry.
                            FileUtils.openOneMusic(mLoginSession, mAudioMainActivity, mOneFiles.indexOf((OneFile) obj), mOneFiles);
                        }
                    }
                });
            }
        });
        verticalGridView = view.findViewById(R.id.vertical_grid_view);
        verticalGridView.setNumColumns(num);
        verticalGridView.setColumnWidth(Utils.dip2Px(375));
        verticalGridView.setHorizontalSpacing(Utils.dip2Px(20));
        verticalGridView.setVerticalSpacing(Utils.dip2Px(12));
        verticalGridView.setAdapter(itemBridgeAdapter);
        verticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                if (position >= 0 && position < objectAdapter.size()) {
                    curPosition = position;
                }
            }
        });
        FocusHighlightHelper.setupBrowseItemFocusHighlight(itemBridgeAdapter, FocusHighlight.ZOOM_FACTOR_SMALL, false);
        emptyView = view.findViewById(R.id.layout_empty);
        ImageView imgEmpty = emptyView.findViewById(R.id.img_empty);
        imgEmpty.setImageResource(R.drawable.icon_empty_audio);
        TextView tvEmpty = emptyView.findViewById(R.id.tv_empty);
        tvEmpty.setText(R.string.audio_empty);
    }

    public static MyMusicFragment newInstance() {
        MyMusicFragment fragment = new MyMusicFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public float getSizeInDp() {
        return 960;
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAudioMainActivity = (AudioMainActivity) getActivity();
        // 12 files per server page: six rows of the two-column grid.
        mPageNum = 6 * 2;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_my, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches page 0 only when nothing is shown, so coming back to this fragment keeps the
        // cache and the current page.
        if (objectAdapter.size() == 0) {
            getMediaFilesOld(0);
        }
        mAudioMainActivity.getLayoutManager().setFocusOutSideAllowed(false, objectAdapter.size() != 0);
    }

}
