/*
 * Lists the picture albums as rows of up to six cards inside PicMainActivity, led by a row that
 * holds a starred-pictures entry. onResume fetches the albums when no rows exist. The success
 * callback rebuilds every row, and checkIsEmpty then updates the empty view, the host's focus
 * setting and the loading indicator. Clicking a Media card starts PicsActivity with that Media
 * under the "data" extra, which is the key PicsActivity reads. Token-refresh retries are posted to
 * mRetryHandler so that onPause can cancel them.
 */
package com.lenovo.tv.v3.ui.pic.album;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.deviceapi.api.media.OneOSMediaListAPI;
import com.lenovo.tv.model.deviceapi.bean.Media;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.ui.base.BaseEasyFragment;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.MediaPresenter;
import com.lenovo.tv.v3.presenter.NormalPSelect;
import com.lenovo.tv.v3.ui.pic.PicMainActivity;
import com.lenovo.tv.v3.ui.pic.PicsActivity;

import java.util.ArrayList;

import me.jessyan.autosize.internal.CustomAdapt;

public class AlbumFragment extends BaseEasyFragment implements CustomAdapt {
    private final static String TAG = AlbumFragment.class.getSimpleName();
    /**
     * Host activity, cast in onCreate. The fragment relies on its layout manager, its loading
     * dialog and its token check, so it must be attached to PicMainActivity.
     */
    private PicMainActivity mPicMainActivity;
    /**
     * Maximum number of album cards per row.
     */
    private final int num = 6;

    /**
     * Adapter of the row currently being filled; it is replaced each time a new row starts.
     */
    private ArrayObjectAdapter mediaAdapter;
    /**
     * Main-thread handler that owns the delayed retries, so they can be removed as a group.
     */
    private final Handler mRetryHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPicMainActivity = (PicMainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_meida, container, false);
        initView(root);
        return root;
    }

    /**
     * Albums are fetched only when no rows exist. The host layout manager is told whether rows are
     * present, here and again after each load.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (objectAdapter.size() == 0) {
            getPicAlbum();
        }
        mPicMainActivity.getLayoutManager().setFocusOutSideAllowed(false, objectAdapter.size() != 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending retries are dropped here; onResume starts loading again while nothing is shown.
        mRetryHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The outer adapter has no presenter of its own. NormalPSelect picks the presenter for each
     * ListRow, and every created holder gets the click and selection listeners.
     */
    private void initView(View root) {
        objectAdapter = new ArrayObjectAdapter();
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter, new NormalPSelect());
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder holder) {
                setItemOnClickAndSelected(holder);
            }
        });
        verticalGridView = root.findViewById(R.id.vertical_grid_view);
        verticalGridView.setVerticalSpacing(Utils.dip2Px(28));
        verticalGridView.setAdapter(itemBridgeAdapter);
        // 1 is leanback's small zoom factor for the focused item.
        FocusHighlightHelper.setupBrowseItemFocusHighlight(itemBridgeAdapter, 1, false);
        emptyView = root.findViewById(R.id.layout_empty);
        ImageView imgEmpty = emptyView.findViewById(R.id.img_empty);
        imgEmpty.setImageResource(R.drawable.icon_empty_pic);
        TextView tvEmpty = emptyView.findViewById(R.id.tv_empty);
        tvEmpty.setText(R.string.pic_empty_album);
    }

    /**
     * Resolves the row view holder from the bridge holder and marks that row as selected or not
     * through its RowPresenter.
     */
    private void setRowViewSelected(ItemBridgeAdapter.ViewHolder holder, boolean selected) {
        RowPresenter presenter = (RowPresenter) holder.getPresenter();
        presenter.setRowViewSelected(presenter.getRowViewHolder(holder.getViewHolder()), selected);
    }

    private void setItemOnClickAndSelected(ItemBridgeAdapter.ViewHolder holder) {
        // Only row holders carry item listeners; other holders get no click action.
        if (holder.getPresenter() instanceof RowPresenter) {
            RowPresenter.ViewHolder viewHolder = ((RowPresenter) holder.getPresenter()).getRowViewHolder(holder.getViewHolder());
            if (null != viewHolder) {
                viewHolder.setOnItemViewClickedListener(new OnItemViewClickedListener() {
                    @Override
                    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                        // Only Media cards open the album screen. The starred entry carries id -1,
                        // which PicsActivity treats as the starred list.
                        if (item instanceof Media) {
                            Intent intent = new Intent(mPicMainActivity, PicsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("data", (Media) item);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                });
                viewHolder.setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
                    @Override
                    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                        boolean isFile = item instanceof OneFile;
                    }
                });
            }
        }
    }

    /**
     * 获取图库专辑
     */
    private void getPicAlbum() {
        // While the token needs refreshing, the request is retried every 2 seconds through
        // mRetryHandler.
        if (mPicMainActivity.isNeedRefreshToken()) {
            mRetryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPicAlbum();
                }
            }, 2000);
        } else {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            OneOSMediaListAPI api = new OneOSMediaListAPI(mLoginSession);
            api.setOnGetMediasListener(new OneOSMediaListAPI.OnGetMediasListener() {
                @Override
                public void onFailure(String tag, int errorNo, String strMsg) {
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
                    checkIsEmpty();
                }

                @Override
                public void onStart(String tag) {
                    mPicMainActivity.showLoading(R.string.loading, true);
                }

                @Override
                public void onSuccess(String tag, ArrayList<Media> listAlbum) {
                    // Rows are rebuilt from scratch on each success. The first row holds only the
                    // starred entry, so at least one row exists after any success.
                    objectAdapter.clear();
                    mediaAdapter = new ArrayObjectAdapter(new MediaPresenter(mPicMainActivity, mLoginSession, MediaType.PIC_ALBUM));
                    ListRow photo = new ListRow(null, mediaAdapter);
                    objectAdapter.add(photo);
                    mediaAdapter.add(new Media(-1, "我收藏的图片"));
                    if (!EmptyUtils.isEmpty(listAlbum)) {
                        mediaAdapter = new ArrayObjectAdapter(new MediaPresenter(mPicMainActivity, mLoginSession, MediaType.PIC_ALBUM));
                        ListRow listRow = new ListRow(null, mediaAdapter);
                        objectAdapter.add(listRow);
                        // A new row starts whenever the current one holds num cards. For example,
                        // 14 albums give rows of 6, 6 and 2 after the starred row, four rows in
                        // all.
                        for (int i = 0; i < listAlbum.size(); i++) {
                            Media media = listAlbum.get(i);
                            if (mediaAdapter.size() == num) {
                                mediaAdapter = new ArrayObjectAdapter(new MediaPresenter(mPicMainActivity, mLoginSession, MediaType.PIC_ALBUM));
                                ListRow row = new ListRow(null, mediaAdapter);
                                objectAdapter.add(row);
                            }
                            mediaAdapter.add(media);
                        }
                    }
                    checkIsEmpty();
                }
            });
            // Requests the list of picture albums from the device.
            api.getMedias(MediaType.PIC, "list");
        }
    }

    /**
     * Shows the empty view only when no rows exist. A success always adds a row, so the empty view
     * appears only after a failure when nothing had been loaded before.
     */
    private void checkIsEmpty() {
        boolean isEmpty = objectAdapter.size() == 0;
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        verticalGridView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        mPicMainActivity.getLayoutManager().setFocusOutSideAllowed(false, !isEmpty);
        mPicMainActivity.dismissLoading();
    }

    //-----------------适配屏幕start---------------
    @Override
    public boolean isBaseOnWidth() {
        // Scaling follows the width, with a 960 dp design width, matching PicsActivity.
        return true;
    }

    @Override
    public float getSizeInDp() {
        return 960;
    }
    //-----------------适配屏幕end---------------

    public static AlbumFragment newInstance() {
        // The arguments bundle is empty because the fragment takes no parameters.
        AlbumFragment fragment = new AlbumFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
}
