/*
 * Shows the tracks of one playlist, album or artist on a TV screen, chosen by the Parcelable
 * "data" extra. init reads that extra and sets at most one of mMedia, mMusicAlbum or mMusicArtist,
 * then initView fills the header and builds a one-column grid. onResume loads page 0 when the
 * adapter is empty. getData sends playlists to OneOSMediaListAPI (OneFile items) and albums or
 * artists to MusicAPI (Music items). Each success handler keeps one placeholder item at adapter
 * index 0 for the header row, so adapter index i matches index i-1 in mMusics or mOneFiles, and
 * click handling relies on this. Pressing down on the last row requests the next page while the
 * server reports more.
 */
package com.lenovo.tv.v3.ui.audio;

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
import android.widget.RelativeLayout;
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
import com.lenovo.tv.constant.OneDeviceApi;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.deviceapi.api.media.MusicAPI;
import com.lenovo.tv.model.deviceapi.api.media.OneOSMediaListAPI;
import com.lenovo.tv.model.deviceapi.bean.FileOrderType;
import com.lenovo.tv.model.deviceapi.bean.Media;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.model.deviceapi.bean.music.Music;
import com.lenovo.tv.model.deviceapi.bean.music.MusicAlbum;
import com.lenovo.tv.model.deviceapi.bean.music.MusicArtist;
import com.lenovo.tv.model.glide.EliCacheGlideUrl;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.utils.CoverUtil;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.MusicPresenter;

import java.util.ArrayList;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

/**
 * 音乐列表
 */
public class MusicListActivity extends MyBaseActivity implements CustomAdapt {

    private static final String TAG = "MusicListActivity";

    /**
     * Adapter index of the selected row, counting the placeholder at 0. It is written only by the
     * selection listener, and only for indexes inside the adapter.
     */
    private int curPosition;
    /**
     * Set by the key interceptor before a next-page request and cleared in checkIsEmpty, which
     * both the success and failure callbacks call, so it blocks duplicate page requests.
     */
    private boolean isLoadingMore;
    private ImageView imgCover;
    private RelativeLayout layoutPlayAll;
    private TextView tvTitle, tvName, tvCount;
    private TextView tvPlayAll;
    /**
     * The one non-null object among these three picks the mode. mMedia is tested first in getData
     * and in the click handlers.
     */
    private Media mMedia;
    private MusicAlbum mMusicAlbum;
    private MusicArtist mMusicArtist;

    private final int num = 1;
    /**
     * Album or artist tracks in load order, without the placeholder. It is passed to
     * FileUtils.openMusic with list indexes.
     */
    private final ArrayList<Music> mMusics = new ArrayList<>();
    /**
     * Playlist files in load order, without the placeholder, used the same way as mMusics.
     */
    private final ArrayList<OneFile> mOneFiles = new ArrayList<>();

    /**
     * Ends every load attempt. It hides the loading dialog, allows paging again, and toggles the
     * grid and the empty view. The placeholder is added only when a page brings items, so an empty
     * first page leaves the adapter at size 0 and shows the empty view.
     */
    private void checkIsEmpty() {
        dismissLoading();
        isLoadingMore = false;
        boolean isEmpty = objectAdapter.size()==0;
        verticalGridView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    private void getData(final int page) {
        if (mMedia != null) {
            getPlayListMusics(page);
        } else {
            getMusicList(page);
        }
    }

    private void getMusicList(final int page) {
        // While the token needs refreshing, this method reposts itself on the main looper every 2
        // seconds with the same page until the check passes.
        if(isNeedRefreshToken()){
            // 延时刷新token
            new Handler(Looper.getMainLooper())
                    .postDelayed(()-> getMusicList(page),2000L);
        }else {
            // The session is read again at request time, so a token refreshed during the wait is
            // the one used.
            mLoginSession = LoginManage.getInstance().getLoginSession();
            MusicAPI musicAPI = new MusicAPI(mLoginSession);
            musicAPI.setOnGetMusicListListener(new MusicAPI.OnGetMusicListListener() {

                @Override
                public void onFailure(String apiTag, int code, String msg) {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, msg));
                    checkIsEmpty();
                }

                @Override
                public void onStart(String apiTag) {
                    showLoading(R.string.loading, false);
                }

                @Override
                public void onSuccess(String apiTag, boolean has_more, int page, ArrayList<Music> musicList) {
                    // mPage takes the page number the server reports, and the next-page request
                    // asks for mPage + 1.
                    mHasMore = has_more;
                    mPage = page;
                    // Page 0 means a fresh load. The list and the adapter are cleared together so
                    // their indexes stay offset by exactly one.
                    if (page == 0) {
                        mMusics.clear();
                        objectAdapter.clear();
                    }
                    if (!EmptyUtils.isEmpty(musicList)) {
                        // The placeholder is added only into an empty adapter, so there is exactly
                        // one, at index 0. For example, a first page of 20 tracks gives an adapter
                        // size of 21 and an mMusics size of 20.
                        if (objectAdapter.size() == 0) {
                            objectAdapter.add(new Music());  //  填充一条假数据，用于封面部分展示
                        }
                        mMusics.addAll(musicList);  // 所有的音乐数据
                        // New items go at the end of the adapter, after the placeholder and
                        // earlier pages, in the same order as in mMusics.
                        objectAdapter.addAll(objectAdapter.size(), musicList);
                    }
                    checkIsEmpty();
                }
            });

            musicAPI.setOrder(FileOrderType.TIME_DESC);

            MediaType musicType;
            String musicTypeVal;
            // An album takes precedence over an artist. If neither is set, the method returns
            // without sending a request.
            if (mMusicAlbum != null) {
                musicType = MediaType.MUSIC_ALBUM;
                musicTypeVal = mMusicAlbum.getAlbum();
            } else if (mMusicArtist != null) {
                musicType = MediaType.MUSIC_ARTIST;
                musicTypeVal = mMusicArtist.getArtist();
            } else {
                return;
            }
            musicAPI.getMusics(page, musicType, musicTypeVal);
        }
    }

    private void getPlayListMusics(final int page) {

        if(isNeedRefreshToken()){
            // 延时刷新token
            new Handler(Looper.getMainLooper())
                    .postDelayed(()-> getPlayListMusics(page),2000L);
        }else {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            OneOSMediaListAPI playListAPI = new OneOSMediaListAPI(mLoginSession);

            playListAPI.setOnGetMediaFilesListener(new OneOSMediaListAPI.OnGetMediaFilesListener() {

                @Override
                public void onFailure(String apiTag, int code, String msg) {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(code, msg));
                    checkIsEmpty();
                }

                @Override
                public void onStart(String apiTag) {
                    showLoading(R.string.loading, false);
                }

                @Override
                public void onSuccess(String apiTag, boolean has_more, int page, ArrayList<OneFile> mOneFiles) {
                    mHasMore = has_more;
                    mPage = page;
                    if (page == 0) {
                        MusicListActivity.this.mOneFiles.clear();
                        objectAdapter.clear();
                    }
                    if (!EmptyUtils.isEmpty(mOneFiles)) {
                        if (objectAdapter.size() == 0) {
                            objectAdapter.add(new OneFile());  //  填充一条假数据，用于封面部分展示
                        }
                        MusicListActivity.this.mOneFiles.addAll(mOneFiles);  // 所有的音乐数据
                        objectAdapter.addAll(objectAdapter.size(), mOneFiles);
                    }
                    checkIsEmpty();
                }
            });

            playListAPI.setOrder(String.valueOf(FileOrderType.TIME_DESC));
            // mPageNum is the page size sent with the playlist id.
            playListAPI.getMediaFiles(mMedia.getId(), true, page, mPageNum);
        }


    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_music_list;
    }

    @Override
    public void init() {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        Intent intent = getIntent();
        // Without a session or extras the activity closes. The return keeps initView from running
        // on missing data.
        if (mLoginSession == null || intent == null || intent.getExtras() == null) {
            finish();
            return;
        }
        // If the extra matches none of the three types, all three fields stay null, the header
        // stays blank and getMusicList sends no request.
        Parcelable parcelable = intent.getExtras().getParcelable("data");
        if (parcelable instanceof Media) {
            mMedia = (Media) parcelable;
            mediaType =MediaType.MUSIC_LIST;
        } else if (parcelable instanceof MusicAlbum) {
            mMusicAlbum = (MusicAlbum) parcelable;
            mediaType=MediaType.MUSIC_ALBUM;
        } else if (parcelable instanceof MusicArtist) {
            mMusicArtist = (MusicArtist) parcelable;
            mediaType=MediaType.MUSIC_ARTIST;
        }

        initView();
    }

    private void initView() {
        imgCover = (ImageView) $(R.id.img_cover);
        tvTitle = (TextView) $(R.id.tv_title);
        tvName = (TextView) $(R.id.tv_name);
        tvCount = (TextView) $(R.id.tv_count);
        tvPlayAll = (TextView) $(R.id.tv_play_all);
        layoutPlayAll = (RelativeLayout) $(R.id.layout_play_all);

        // Play all starts at index 0 of the list for the current mode. If that list has not loaded
        // yet, nothing happens.
        layoutPlayAll.setOnClickListener(v -> {
            if (mMedia != null && !mOneFiles.isEmpty()) {
                 FileUtils.openOneMusic(mLoginSession, MusicListActivity.this, 0, mOneFiles);

            } else if (!mMusics.isEmpty()) {
                 FileUtils.openMusic(mLoginSession, MusicListActivity.this, 0, mMusics);
            }
        });

        layoutPlayAll.setOnFocusChangeListener((v, hasFocus) ->
                tvPlayAll.setTextColor(mContext.getResources().getColor(hasFocus ? R.color.focus_color_text:R.color.white80)));

        layoutPlayAll.requestFocus();

        if (mMedia != null) {
            tvTitle.setText(getString(R.string.tab_music_list));
            tvName.setText(mMedia.getName());
            tvCount.setText(String.format(getString(R.string.music_count), mMedia.getCount()));
            // A playlist cover comes from getCover, while album and artist covers are built from
            // getFid. All three use the same default audio drawable.
            String url = OneDeviceApi.genThumbnailUrl(mLoginSession, mMedia.getCover());
            CoverUtil.loadCover(mContext, new EliCacheGlideUrl(url), null, imgCover, R.drawable.icon_default_cover_audio, null);
        } else if (mMusicAlbum != null) {
            tvTitle.setText(getString(R.string.tab_music_album));
            tvName.setText(mMusicAlbum.getAlbum());
            tvCount.setText(String.format(getString(R.string.music_count), mMusicAlbum.getCount()));
            String url = OneDeviceApi.genThumbnailUrl(mLoginSession, mMusicAlbum.getFid());
            CoverUtil.loadCover(mContext, new EliCacheGlideUrl(url), null, imgCover, R.drawable.icon_default_cover_audio, null);
        } else if (mMusicArtist != null) {
            tvTitle.setText(getString(R.string.tab_music_artist));
            tvName.setText(mMusicArtist.getArtist());
            tvCount.setText(String.format(getString(R.string.music_count), mMusicArtist.getCount()));
            String url = OneDeviceApi.genThumbnailUrl(mLoginSession, mMusicArtist.getFid());
            CoverUtil.loadCover(mContext, new EliCacheGlideUrl(url), null, imgCover, R.drawable.icon_default_cover_audio, null);
        }

        // MusicPresenter receives the mode that init chose from the extra.
        objectAdapter = new ArrayObjectAdapter(new MusicPresenter(this, mLoginSession,mediaType));
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter);
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                super.onCreate(viewHolder);
                // The handler reads curPosition instead of the clicked holder's position, so it
                // depends on the selection listener having run. Subtracting 1 skips the
                // placeholder: selecting adapter row 3 opens list index 2.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object object = objectAdapter.get(curPosition);
                        if (object instanceof Music) {
                            FileUtils.openMusic(mLoginSession, MusicListActivity.this, curPosition - 1, mMusics);
                        }else if(object instanceof OneFile){
                            FileUtils.openOneMusic(mLoginSession, MusicListActivity.this, curPosition - 1, mOneFiles);
                        }
                    }
                });
            }
        });
        verticalGridView = findViewById(R.id.vertical_grid_view);
        // A single column gives a vertical track list.
        verticalGridView.setNumColumns(1);
        verticalGridView.setVerticalSpacing(Utils.dip2Px(12f));
        verticalGridView.setAdapter(itemBridgeAdapter);
        verticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                // Positions outside the adapter are ignored, so curPosition always indexes a
                // current adapter item.
                if (position >= 0 && position < objectAdapter.size()) {
                    curPosition = position;
                }
            }
        });
        verticalGridView.setOnKeyInterceptListener(new BaseGridView.OnKeyInterceptListener() {
            @Override
            public boolean onInterceptKeyEvent(@NonNull KeyEvent event) {
                // Only a DPAD_DOWN press on the last row, while the server reports more pages, is
                // intercepted. With 21 adapter items, curPosition 20 triggers getData(mPage + 1).
                if (mHasMore && curPosition >= objectAdapter.size() - 1 &&
                        event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // Repeated presses during a load return true without starting a second
                    // request, and checkIsEmpty allows the next one.
                    if (!isLoadingMore) {
                        isLoadingMore = true;
                        getData(mPage + 1);
                    }
                    return true;
                }
                return false;
            }
        });
        // The last argument false turns off dimming of unfocused items.
        FocusHighlightHelper.setupBrowseItemFocusHighlight(itemBridgeAdapter, 4, false);

        emptyView = findViewById(R.id.layout_empty);
        ((ImageView) emptyView.findViewById(R.id.img_empty)).setImageResource(R.drawable.icon_empty_audio);
        ((TextView) emptyView.findViewById(R.id.tv_empty)).setText(R.string.audio_empty);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading only when the adapter is empty means that returning to this screen keeps the
        // pages already loaded. The first resume after init loads page 0.
        if(objectAdapter.size()==0){
            getData(0);
        }
    }


    /**
     * The body is empty and does not call super, so this method saves no instance state.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    public Resources getResources() {
        // AutoSize recalculates the density on every resources lookup, using the width-based
        // design size below.
        AutoSizeCompat.autoConvertDensity(super.getResources(), getSizeInDp(), true);
        return super.getResources();
    }

    @Override
    public float getSizeInDp() {
        // The design size is 960 dp, and isBaseOnWidth makes AutoSize apply it to the screen
        // width.
        return 960;
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }
}
