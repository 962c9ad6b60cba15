/*
 * Shows two rows of shared photo albums on a TV screen, one for albums shared in and one for
 * albums shared out, or an empty-state layout when neither has any. A resume with no rows and no
 * fetch running starts a chain: the share-in list is requested, then on success the share-out
 * list, and both outcomes end in checkIsEmpty, which builds the rows and switches between grid and
 * empty view. The two album lists, isLoading and objectAdapter are the state this chain shares.
 * Clicking a card opens that album's pictures, or the full list when the card is a placeholder.
 */
package com.lenovo.tv.v3.ui.pic.share;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.media.OneOSMediaListAPI;
import com.lenovo.tv.model.deviceapi.bean.Media;
import com.lenovo.tv.ui.base.BaseEasyFragment;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.MediaPresenter;
import com.lenovo.tv.v3.presenter.NormalPSelect;
import com.lenovo.tv.v3.ui.pic.MoreActivity;
import com.lenovo.tv.v3.ui.pic.PicMainActivity;
import com.lenovo.tv.v3.ui.pic.PicsActivity;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

public class ShareFragment extends BaseEasyFragment implements CustomAdapt {

    private static final String TAG = ShareFragment.class.getSimpleName();

    private PicMainActivity mPicMainActivity;
    /**
     * Share-in albums from the last successful request, each marked as shared in; initData may
     * shorten it to five plus a placeholder.
     */
    private List<Media> mInMedias = new ArrayList<>();
    /**
     * Share-out albums, replaced only when the second request succeeds and left as they were when
     * it fails.
     */
    private List<Media> mOutMedias = new ArrayList<>();
    /**
     * True from the start of a fetch chain, including token waits, until checkIsEmpty ends it, so
     * onResume cannot start a second chain meanwhile.
     */
    private boolean isLoading;

    /**
     * Use this factory method to create a new instance of
     * this fragment with empty arguments.
     *
     * @return A new instance of fragment ShareFragment.
     */
    public static ShareFragment newInstance() {
        ShareFragment fragment = new ShareFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Ends every fetch chain, whether it stops at the first or the second request. It builds rows
     * from whatever both lists hold, then shows the grid when at least one row exists and the
     * empty layout otherwise, and passes that same row check to the host's layout manager as
     * onResume does.
     */
    private void checkIsEmpty() {
        isLoading = false;
        initData();
        mPicMainActivity.dismissLoading();
        verticalGridView.setVisibility(objectAdapter.size() > 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(objectAdapter.size() > 0 ? View.GONE : View.VISIBLE);
        mPicMainActivity.getLayoutManager().setFocusOutSideAllowed(false, objectAdapter.size() != 0);
    }

    private void getShareInAlbum() {
        isLoading = true;
        // While the host reports that the token needs refreshing, no request is sent; the method
        // re-posts itself on the main looper every 2000 ms, with no retry limit and isLoading
        // still true.
        if (mPicMainActivity.isNeedRefreshToken()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    getShareInAlbum();
                }
            }, 2000);
        } else {
            // The session is read after any wait, so the request carries the session as it stands
            // after a refresh.
            mLoginSession = LoginManage.getInstance().getLoginSession();
            OneOSMediaListAPI oneOSMediaListAPI = new OneOSMediaListAPI(mLoginSession);
            oneOSMediaListAPI.setOnGetMediasListener(new OneOSMediaListAPI.OnGetMediasListener() {
                @Override
                public void onStart(String tag) {
                    // The loading indicator shown here stays up through the share-out request and
                    // is dismissed only in checkIsEmpty.
                    mPicMainActivity.showLoading(R.string.loading, true);
                }

                @Override
                public void onSuccess(String tag, ArrayList<Media> data) {
                    mInMedias.clear();
                    if (!EmptyUtils.isEmpty(data)) {
                        for (Media m : data) {
                            m.setShareIn(true);
                            mInMedias.add(m);
                        }
                    }
                    // The share-out request starts only after share-in succeeds, so both rows are
                    // built in one pass.
                    getShareOutAlbum();
                }

                @Override
                public void onFailure(String tag, int errorNo, String strMsg) {
                    // On failure the share-out request is skipped and rows are built from the
                    // lists as they currently stand.
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
                    checkIsEmpty();
                }
            });
            oneOSMediaListAPI.getMedias(MediaType.PIC, "list_share_in");
        }
    }

    private void getShareOutAlbum() {
        // Same token wait as getShareInAlbum; isLoading was already set there, so it is not set
        // again.
        if (mPicMainActivity.isNeedRefreshToken()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    getShareOutAlbum();
                }
            }, 2000);
        } else {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            OneOSMediaListAPI oneOSMediaListAPI = new OneOSMediaListAPI(mLoginSession);
            oneOSMediaListAPI.setOnGetMediasListener(new OneOSMediaListAPI.OnGetMediasListener() {
                @Override
                public void onStart(String tag) {

                }

                @Override
                public void onSuccess(String tag, ArrayList<Media> data) {
                    mOutMedias.clear();
                    if (!EmptyUtils.isEmpty(data)) {
                        mOutMedias.addAll(data);
                    }
                    checkIsEmpty();
                }

                @Override
                public void onFailure(String tag, int errorNo, String strMsg) {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
                    checkIsEmpty();
                }
            });
            oneOSMediaListAPI.getMedias(MediaType.PIC, "list_share_out");
        }
    }

    private void gotoMore(MediaType type) {
        Intent intent = new Intent(mPicMainActivity, MoreActivity.class);
        intent.putExtra("media_type", type);
        startActivity(intent);
    }

    /**
     * Passes the whole album to PicsActivity as a parcelable under "data".
     */
    private void gotoPics(Media media) {
        Intent intent = new Intent(mPicMainActivity, PicsActivity.class);
        Bundle data = new Bundle();
        data.putParcelable("data", media);
        intent.putExtras(data);
        startActivity(intent);
    }

    /**
     * Builds at most two rows, share-in first, skipping any empty list. Rows are appended to
     * objectAdapter, which is not cleared here.
     */
    private void initData() {
        if (!mInMedias.isEmpty()) {
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new MediaPresenter(mPicMainActivity, mLoginSession, MediaType.PIC_SHARE_IN));
            // For example, 7 albums become the first five plus a placeholder, six cards in all;
            // exactly 5 albums stay five cards with no placeholder.
            if (mInMedias.size() > 5) {
                // Keep the first five and append a placeholder (id -1) that opens the full list
                mInMedias = mInMedias.subList(0, 5);
                mInMedias.add(new Media(-1));
            }
            listRowAdapter.addAll(0, mInMedias);
            // The header and its row use the same id, and the row's presenter is built with the
            // share-in media type.
            HeaderItem headerItem = new HeaderItem(2131689693, mPicMainActivity.getString(R.string.pic_share_in));
            ListRow listRow = new ListRow(2131689693, headerItem, listRowAdapter);
            objectAdapter.add(listRow);
        }
        if (!mOutMedias.isEmpty()) {
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new MediaPresenter(mPicMainActivity, mLoginSession, MediaType.PIC_SHARE_OUT));
            if (mOutMedias.size() > 5) {
                // Keep the first five and append a placeholder (id -2) that opens the full list
                mOutMedias = mOutMedias.subList(0, 5);
                mOutMedias.add(new Media(-2));
            }
            listRowAdapter.addAll(0, mOutMedias);
            // Same construction as the share-in row, with the share-out title and media type.
            HeaderItem headerItem = new HeaderItem(2131689694, mPicMainActivity.getString(R.string.pic_share_out));
            ListRow listRow = new ListRow(2131689694, headerItem, listRowAdapter);
            objectAdapter.add(listRow);
        }
    }

    @SuppressLint("RestrictedApi")
    private void initView(View view) {
        objectAdapter = new ArrayObjectAdapter();
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter, new NormalPSelect());
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder holder) {
                setItemOnClickAndSelected(holder);
            }
        });

        verticalGridView = view.findViewById(R.id.grid_view_video);
        verticalGridView.setVerticalSpacing(Utils.dip2Px(28.0F));
        verticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            // Remembers the highlighted row so that selecting another row first clears it, keeping
            // one row highlighted at a time.
            private ItemBridgeAdapter.ViewHolder selectedViewHolder;

            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                ItemBridgeAdapter.ViewHolder viewHolder = (ItemBridgeAdapter.ViewHolder) child;
                // Null children or children that are not rows are ignored, leaving the current
                // highlight in place.
                if (viewHolder == null || !(viewHolder.getPresenter() instanceof RowPresenter)) {
                    return;
                }
                if (selectedViewHolder != null) {
                    setRowViewSelected(selectedViewHolder, false);
                }
                selectedViewHolder = viewHolder;
                setRowViewSelected(viewHolder, true);
            }
        });
        verticalGridView.setAdapter(itemBridgeAdapter);

        emptyView = view.findViewById(R.id.layout_empty);
        ((ImageView) emptyView.findViewById(R.id.img_empty)).setImageResource(R.drawable.icon_empty_pic);
        ((TextView) emptyView.findViewById(R.id.tv_empty)).setText(R.string.pic_empty_album_share);
    }

    /**
     * Runs once per created view holder; only row holders get listeners, and clicks on items that
     * are not Media do nothing.
     */
    private void setItemOnClickAndSelected(ItemBridgeAdapter.ViewHolder holder) {
        if (holder.getPresenter() instanceof RowPresenter) {
            RowPresenter.ViewHolder viewholder = ((RowPresenter) holder.getPresenter()).getRowViewHolder(holder.getViewHolder());
            if (viewholder != null) {
                viewholder.setOnItemViewClickedListener(new OnItemViewClickedListener() {
                    @Override
                    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                        if (item instanceof Media) {
                            Media media = (Media) item;
                            // Placeholder ids from initData: -1 opens the full share-in list and
                            // -2 the full share-out list, while any other id opens that album's
                            // pictures.
                            if (media.getId() == -1) {
                                gotoMore(MediaType.PIC_SHARE_IN);
                            } else if (media.getId() == -2) {
                                gotoMore(MediaType.PIC_SHARE_OUT);
                            } else {
                                gotoPics(media);
                            }
                        }
                    }
                });
                viewholder.setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
                    @Override
                    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

                    }
                });
            }
        }
    }

    private void setRowViewSelected(ItemBridgeAdapter.ViewHolder holder, boolean selected) {
        RowPresenter rowPresenter = (RowPresenter) holder.getPresenter();
        rowPresenter.setRowViewSelected(rowPresenter.getRowViewHolder(holder.getViewHolder()), selected);
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public float getSizeInDp() {
        return 960;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a PicMainActivity or this cast fails; loading, token checks and the
        // layout manager all go through it.
        mPicMainActivity = (PicMainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain grid_view_video and layout_empty, which initView looks up.
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching only when there are no rows and no chain is running keeps a resume from
        // appending duplicate rows. If both lists came back empty, every resume fetches again.
        if (objectAdapter.size() == 0 && !isLoading) {
            getShareInAlbum();
        }
        // Runs on every resume, even when no fetch starts, so the focus setting follows the
        // current row count.
        mPicMainActivity.getLayoutManager().setFocusOutSideAllowed(false, objectAdapter.size() != 0);
    }

}
