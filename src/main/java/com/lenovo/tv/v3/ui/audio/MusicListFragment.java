/*
 * Shows one grid of music playlists, albums or artists, chosen by the media type passed to
 * newInstance, six cards per row. onResume calls getData(0) when the adapter is empty. getData
 * picks one of three fetchers. Each fetcher first waits out any pending token refresh, then sends
 * its request. On success or failure it updates objectAdapter and calls checkIsEmpty, which swaps
 * in the empty view, sets the activity's focus rule, hides loading and clears isLoadingMore. Album
 * and artist results are paged: pressing DPAD-down on the last row requests mPage + 1, and the
 * result is appended. Clicking a card opens MusicListActivity with that item.
 */
package com.lenovo.tv.v3.ui.audio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseGridView;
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
import com.lenovo.tv.model.deviceapi.api.media.MusicAPI;
import com.lenovo.tv.model.deviceapi.api.media.OneOSMediaListAPI;
import com.lenovo.tv.model.deviceapi.bean.Media;
import com.lenovo.tv.model.deviceapi.bean.music.MusicAlbum;
import com.lenovo.tv.model.deviceapi.bean.music.MusicArtist;
import com.lenovo.tv.ui.base.BaseEasyFragment;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.MediaPresenter;

import java.util.ArrayList;

import me.jessyan.autosize.internal.CustomAdapt;

public class MusicListFragment extends BaseEasyFragment implements CustomAdapt {

    private static final String TAG = MusicListFragment.class.getSimpleName();

    /**
     * Host activity, cast in onCreate; supplies the loading indicator, the token-refresh check and
     * the layout manager whose focus setting this fragment updates.
     */
    private AudioMainActivity mAudioMainActivity;
    private final int num = 6;// 每行数量
    private TextView tvEmpty;
    /**
     * Adapter index of the last selected grid child, written by the selection listener and read by
     * both the click handler and the key interceptor.
     */
    private int curPosition;
    /**
     * Keeps a held or repeated DPAD-down from requesting the same next page twice; set in the key
     * interceptor and cleared by checkIsEmpty once the request succeeds or fails.
     */
    private boolean isLoadingMore;

    /**
     * Every fetch result, success or failure, ends here, so this is the one place that hides
     * loading and re-enables paging; an empty adapter shows emptyView instead of the grid and
     * passes false to the layout manager's focus setting.
     */
    private void checkIsEmpty() {
        boolean isEmpty = (objectAdapter.size() == 0);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        verticalGridView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        mAudioMainActivity.getLayoutManager().setFocusOutSideAllowed(false, !isEmpty);
        mAudioMainActivity.dismissLoading();
        isLoadingMore = false;
    }

    /**
     * Routes a load to the fetcher for mediaType and sets the matching empty-state text; playlists
     * ignore page because they come back as one list, and any media type outside these three cases
     * fetches nothing.
     */
    private void getData(int page) {
        switch (mediaType) {
            case MUSIC_LIST:
                getMusicPlayList();
                tvEmpty.setText(R.string.audio_empty_list);
                break;
            case MUSIC_ALBUM:
                getMusicAlbumList(page);
                tvEmpty.setText(R.string.audio_empty_album);
                break;
            case MUSIC_ARTIST:
                getMusicArtistList(page);
                tvEmpty.setText(R.string.audio_empty_aritst);
                break;
        }
    }

    private void getMusicAlbumList(int page) {
        // While the activity reports a pending token refresh, the same page request is re-posted
        // on the main thread every 2000 ms until the check passes, so no request goes out before
        // the refresh is done.
        if (mAudioMainActivity.isNeedRefreshToken()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMusicAlbumList(page);
                }
            }, 2000);
            return;
        }
        // The session is read again here, after any refresh wait, rather than taken from the
        // field.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        MusicAPI musicAPI = new MusicAPI(mLoginSession);
        musicAPI.setOnGetMusicAlbumListener(new MusicAPI.OnGetMusicAlbumListener() {
            @Override
            public void onStart(String tag) {
                mAudioMainActivity.showLoading(R.string.loading, false);
            }

            @Override
            public void onSuccess(String tag, boolean hasMore, int page, ArrayList<MusicAlbum> oneMusics) {
                mPage = page;
                mHasMore = hasMore;
                // Page 0 means a first load or a reload, so old items are dropped; later pages are
                // appended after the current items, e.g. 180 items plus a page of 180 gives 360.
                if (page == 0) {
                    objectAdapter.clear();
                }
                if (!EmptyUtils.isEmpty(oneMusics)) {
                    objectAdapter.addAll(objectAdapter.size(), oneMusics);
                }
                checkIsEmpty();
            }

            @Override
            public void onFailure(String tag, int errNo, String message) {
                // Items already shown are kept; checkIsEmpty still runs so loading ends and
                // isLoadingMore is cleared, letting a later DPAD-down retry the same page.
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errNo, message));
                checkIsEmpty();
            }
        });
        musicAPI.setOrder(orderType);
        musicAPI.getMusicAlbums(page, mPageNum);
    }

    /**
     * Same flow as the album fetch, for artists: token wait, page 0 replaces the items, later
     * pages append.
     */
    private void getMusicArtistList(int page) {
        if (mAudioMainActivity.isNeedRefreshToken()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMusicArtistList(page);
                }
            }, 2000);
            return;
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        MusicAPI musicAPI = new MusicAPI(mLoginSession);
        musicAPI.setOnGetMusicArtistListener(new MusicAPI.OnGetMusicArtistListener() {
            @Override
            public void onStart(String tag) {
                mAudioMainActivity.showLoading(R.string.loading, false);
            }

            @Override
            public void onSuccess(String tag, boolean hasMore, int page, ArrayList<MusicArtist> oneMusics) {
                mPage = page;
                mHasMore = hasMore;
                if (page == 0) {
                    objectAdapter.clear();
                }
                if (!EmptyUtils.isEmpty(oneMusics)) {
                    objectAdapter.addAll(objectAdapter.size(), oneMusics);
                }
                checkIsEmpty();
            }

            @Override
            public void onFailure(String tag, int errNo, String message) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errNo, message));
                checkIsEmpty();
            }
        });
        musicAPI.setOrder(orderType);
        musicAPI.getMusicArtists(page, mPageNum);
    }

    /**
     * Playlists come as one unpaged result, so mPage and mHasMore are not updated by this fetch.
     */
    private void getMusicPlayList() {
        if (mAudioMainActivity.isNeedRefreshToken()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMusicPlayList();
                }
            }, 2000);
            return;
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        OneOSMediaListAPI mediaListAPI = new OneOSMediaListAPI(mLoginSession);
        mediaListAPI.setOnGetMediasListener(new OneOSMediaListAPI.OnGetMediasListener() {
            @Override
            public void onStart(String tag) {
                mAudioMainActivity.showLoading(R.string.loading, true);
            }

            @Override
            public void onSuccess(String tag, ArrayList<Media> medias) {
                // Each result replaces the whole adapter, because playlists have no further pages
                // to append.
                objectAdapter.clear();
                if (!EmptyUtils.isEmpty(medias)) {
                    objectAdapter.addAll(0, medias);
                }
                checkIsEmpty();
            }

            @Override
            public void onFailure(String tag, int errNo, String message) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errNo, message));
                checkIsEmpty();
            }
        });
        mediaListAPI.getMedias(MediaType.AUDIO, "list");
    }

    private void initView(View view) {
        // The adapter is built here, inside onCreateView, so onResume and all fetch callbacks rely
        // on the view having been created first.
        objectAdapter = new ArrayObjectAdapter(new MediaPresenter(mAudioMainActivity, mLoginSession, mediaType));
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter);
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                super.onCreate(viewHolder);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is taken from curPosition, the index last reported by the
                        // selection listener, not from this holder's own position.
                        Object obj = objectAdapter.get(curPosition);
                        Intent intent = new Intent(mAudioMainActivity, MusicListActivity.class);
                        Bundle bundle = new Bundle();
                        // Each supported item type is put under the extra key "data" for
                        // MusicListActivity; any other object makes the click do nothing.
                        if (obj instanceof Media) {
                            bundle.putParcelable("data", (Media) obj);
                        } else if (obj instanceof MusicAlbum) {
                            bundle.putParcelable("data", (MusicAlbum) obj);
                        } else if (obj instanceof MusicArtist) {
                            bundle.putParcelable("data", (MusicArtist) obj);
                        } else {
                            return;
                        }
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        });
        verticalGridView = view.findViewById(R.id.vertical_grid_view);
        verticalGridView.setNumColumns(num);
        verticalGridView.setColumnWidth(Utils.dip2Px(110));
        verticalGridView.setHorizontalSpacing(Utils.dip2Px(20));
        verticalGridView.setVerticalSpacing(Utils.dip2Px(28));
        verticalGridView.setAdapter(itemBridgeAdapter);
        verticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                // Positions outside the current items, such as -1 when nothing is selected, are
                // ignored so curPosition is never set out of range.
                if (position >= 0 && position < objectAdapter.size()) {
                    curPosition = position;
                }
            }
        });
        verticalGridView.setOnKeyInterceptListener(new BaseGridView.OnKeyInterceptListener() {
            @Override
            public boolean onInterceptKeyEvent(@NonNull KeyEvent event) {
                // Load the next page when pressing down on the last row
                int lastCount = objectAdapter.size() % num;
                // Number of items in the last row: the remainder of size divided by num, or a full
                // row when the remainder is 0. With 14 items, 14 % 6 = 2, so positions 12 and 13
                // trigger; with 12 items the last row is positions 6 to 11.
                lastCount = lastCount == 0 ? num : lastCount;
                // Only the key-down of DPAD_DOWN counts, and only while the server reported more
                // pages; returning true consumes the press even while a load is already running,
                // so the grid does not act on it meanwhile, and key-up events pass through.
                if (mHasMore && curPosition >= objectAdapter.size() - lastCount && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (!isLoadingMore) {
                        isLoadingMore = true;
                        getData(mPage + 1);
                    }
                    return true;
                }
                return false;
            }
        });
        // Small zoom on the focused card; the false argument turns off leanback's dimming of
        // unfocused cards.
        FocusHighlightHelper.setupBrowseItemFocusHighlight(itemBridgeAdapter, FocusHighlight.ZOOM_FACTOR_SMALL, false);
        emptyView = view.findViewById(R.id.layout_empty);
        ImageView imgEmpty = emptyView.findViewById(R.id.img_empty);
        imgEmpty.setImageResource(R.drawable.icon_empty_audio);
        tvEmpty = emptyView.findViewById(R.id.tv_empty);
    }

    /**
     * The media type travels in the arguments bundle under "media_type" so onCreate can read it
     * back, also when the system recreates the fragment.
     */
    public static MusicListFragment newInstance(MediaType mediaType) {
        MusicListFragment fragment = new MusicListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("media_type", mediaType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With isBaseOnWidth true, AndroidAutoSize scales this fragment's layout so the screen width
     * counts as 960 dp.
     */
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
        // 180 items per page request, i.e. 30 rows of the six-column grid.
        mPageNum = 6 * 30;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, mediaType keeps its inherited value.
            mediaType = (MediaType) bundle.getSerializable("media_type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meida, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when nothing is shown yet, so returning from MusicListActivity keeps all
        // loaded pages instead of refetching from page 0.
        if (objectAdapter.size() == 0) {
            getData(0);
        }
        // Reapplies the focus setting on each resume, based on whether this fragment currently has
        // items.
        mAudioMainActivity.getLayoutManager().setFocusOutSideAllowed(false, objectAdapter.size() != 0);
    }

}
