/*
 * Builds a TV grid of up to three horizontal rows (people, locations and things) from the
 * smart-album clusters on the device. Loading is a strict chain: getSmartPeople, then
 * getLocations, then getSmartTings, and each success starts the next request. Every path ends in
 * checkIsEmpty, which turns the three lists into rows and shows either the grid or the empty view.
 * Clicks are routed by item type and row id to a cluster list, a location list or a "more" page. A
 * main-thread handler retries the chain while the activity's token needs refreshing.
 */
package com.lenovo.tv.v3.ui.pic.smart;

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
import com.lenovo.tv.model.deviceapi.api.smartpic.SmartLocationAPI;
import com.lenovo.tv.model.deviceapi.api.smartpic.SmartPeopleAPI;
import com.lenovo.tv.model.deviceapi.api.smartpic.SmartThingAPI;
import com.lenovo.tv.model.deviceapi.bean.pic.SmartClustering;
import com.lenovo.tv.model.deviceapi.bean.pic.SmartLocation;
import com.lenovo.tv.ui.base.BaseEasyFragment;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.MediaPresenter;
import com.lenovo.tv.v3.presenter.NormalPSelect;
import com.lenovo.tv.v3.ui.pic.MoreActivity;
import com.lenovo.tv.v3.ui.pic.PicMainActivity;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * 智能相册：人物、地点、事物分类
 */
public class SmartFragment extends BaseEasyFragment implements CustomAdapt {
    private static final String TAG = "SmartFragment";
    private PicMainActivity mPicMainActivity;
    /**
     * Tile limit per row: a row keeps num - 1 real items plus one "more" placeholder, so six tiles
     * at most.
     */
    private final int num = 6;
    /**
     * Filled by the chain's success callbacks and read by initData; each is cleared before
     * refilling.
     */
    private List<SmartClustering> mSmartPeoples = new ArrayList<>();
    private List<SmartClustering> mSmartTings = new ArrayList<>();
    private List<SmartLocation> mSmartLocations = new ArrayList<>();
    private ArrayObjectAdapter allAdapter;
    /**
     * Bound to the main looper so the delayed retry runs getSmartPeople on the UI thread.
     */
    private final Handler mRetryHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRetryRunnable = new Runnable() {
        @Override
        public void run() {
            getSmartPeople();
        }
    };
    /**
     * True while the request chain is running, until checkIsEmpty ends it.
     */
    private boolean isLoading = false;

    /**
     * 初始化View
     */
    @SuppressLint("RestrictedApi")
    private void initView(View root) {
        // Outer adapter of ListRows; its size is the fragment's test for "already loaded" and
        // "anything to show".
        objectAdapter = new ArrayObjectAdapter();
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter, new NormalPSelect());
        // Listeners are attached once per created view holder rather than on every bind.
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                setItemOnClickAndSelected(viewHolder);
            }
        });
        verticalGridView = root.findViewById(R.id.grid_view_video);
        verticalGridView.setVerticalSpacing(Utils.dip2Px(28));
        // Keeps the last selected row holder so that exactly one row is drawn as selected at a
        // time.
        verticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            private ItemBridgeAdapter.ViewHolder selectedViewHolder;

            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                ItemBridgeAdapter.ViewHolder itemBridgeViewHolder = (ItemBridgeAdapter.ViewHolder) child;
                // Only row holders take part in row selection; any other child is ignored.
                if (itemBridgeViewHolder == null || !(itemBridgeViewHolder.getPresenter() instanceof RowPresenter)) {
                    return;
                }

                if (null != selectedViewHolder) {
                    setRowViewSelected(selectedViewHolder, false);
                }
                selectedViewHolder = itemBridgeViewHolder;
                setRowViewSelected(selectedViewHolder, true);
            }
        });
        verticalGridView.setAdapter(itemBridgeAdapter);
        // Reuses the shared empty layout with a picture-specific icon and message.
        emptyView = root.findViewById(R.id.layout_empty);
        ImageView img_empty = emptyView.findViewById(R.id.img_empty);
        img_empty.setImageResource(R.drawable.icon_empty_pic);
        TextView tv_empty = emptyView.findViewById(R.id.tv_empty);
        tv_empty.setText(R.string.pic_empty_smart);
    }

    /**
     * Translates the bridge holder into the RowPresenter's own holder, which setRowViewSelected
     * expects.
     */
    private void setRowViewSelected(ItemBridgeAdapter.ViewHolder viewHolder, boolean isSelect) {
        RowPresenter rowPresenter = ((RowPresenter) viewHolder.getPresenter());
        rowPresenter.setRowViewSelected(rowPresenter.getRowViewHolder(viewHolder.getViewHolder()), isSelect);
    }

    /**
     * Installs the click routing on each row; holders whose presenter is not a RowPresenter get no
     * listeners.
     */
    private void setItemOnClickAndSelected(ItemBridgeAdapter.ViewHolder itemBridgeAdapterViewHolder) {
        if (itemBridgeAdapterViewHolder.getPresenter() instanceof RowPresenter) {
            RowPresenter.ViewHolder rowViewHolder =
                    ((RowPresenter) itemBridgeAdapterViewHolder.getPresenter()).getRowViewHolder(itemBridgeAdapterViewHolder.getViewHolder());
            if (rowViewHolder != null) {
                rowViewHolder.setOnItemViewClickedListener(new OnItemViewClickedListener() {
                    @Override
                    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                              RowPresenter.ViewHolder rowViewHolder1, Row row) {
                        // Real locations have a count of zero or more; the placeholder built in
                        // initData has count -1 and opens the more page.
                        if (item instanceof SmartLocation) {
                            SmartLocation smartLocation = (SmartLocation) item;
                            if (smartLocation.getCount() >= 0) {
                                gotoLocationList(smartLocation);
                            } else {
                                gotoMore(MediaType.PIC_SMART_LOCATION);
                            }
                        } else if (item instanceof SmartClustering) {
                            SmartClustering smartClustering = (SmartClustering) item;
                            // Rows are created with their header string resource as id, so the id
                            // tells the people row from the things row for the same item type.
                            int rowId = (int) row.getId();
                            if (rowId == R.string.smart_people) {
                                // A clustering with an empty item cid has no list to open and
                                // leads to the more page instead.
                                if (!EmptyUtils.isEmpty(smartClustering.getItemCId())) {
                                    gotoList(MediaType.PIC_SMART_PEOPLE, smartClustering);
                                } else {
                                    gotoMore(MediaType.PIC_SMART_PEOPLE);
                                }
                            } else if (rowId == R.string.smart_thing) {
                                if (!EmptyUtils.isEmpty(smartClustering.getItemCId())) {
                                    gotoList(MediaType.PIC_SMART_THING, smartClustering);
                                } else {
                                    gotoMore(MediaType.PIC_SMART_THING);
                                }
                            }
                        }
                    }
                });
                rowViewHolder.setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
                    @Override
                    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                               RowPresenter.ViewHolder rowViewHolder, Row row) {
                    }
                });
            }
        }
    }

    /**
     * Appends one ListRow per non-empty list, in the order people, locations, things; empty lists
     * produce no row.
     */
    private void initData() {
        if (!mSmartPeoples.isEmpty()) {
            ArrayObjectAdapter rowListAdapter = new ArrayObjectAdapter(new MediaPresenter(mPicMainActivity, mLoginSession, MediaType.PIC_SMART_PEOPLE));
            // Example: the request asks for mPageNum = 6, and six results exceed 5, so subList(0,
            // 5) keeps five and a placeholder becomes the sixth tile; five or fewer results are
            // shown unchanged.
            if (mSmartPeoples.size() > num - 1) {
                mSmartPeoples = mSmartPeoples.subList(0, num - 1);
                mSmartPeoples.add(new SmartClustering());//添加更多item
            }
            rowListAdapter.addAll(0, mSmartPeoples);
            HeaderItem headerItem = new HeaderItem(R.string.smart_people, mPicMainActivity.getString(R.string.smart_people));
            ListRow listRow = new ListRow(R.string.smart_people, headerItem, rowListAdapter);
            objectAdapter.add(listRow);
        }

        if (!mSmartLocations.isEmpty()) {
            ArrayObjectAdapter rowListAdapter = new ArrayObjectAdapter(new MediaPresenter(mPicMainActivity, mLoginSession, MediaType.PIC_SMART_LOCATION));
            if (mSmartLocations.size() > num - 1) {
                mSmartLocations = mSmartLocations.subList(0, num - 1);
                // The -1 count marks this entry as the "more" tile for the click handler.
                SmartLocation smartLocation = new SmartLocation();
                smartLocation.setCount(-1);
                mSmartLocations.add(smartLocation);//添加更多item
            }
            rowListAdapter.addAll(0, mSmartLocations);
            HeaderItem headerItem = new HeaderItem(R.string.smart_location, mPicMainActivity.getString(R.string.smart_location));
            ListRow listRow = new ListRow(R.string.smart_location, headerItem, rowListAdapter);
            objectAdapter.add(listRow);
        }

        if (!mSmartTings.isEmpty()) {
            ArrayObjectAdapter rowListAdapter = new ArrayObjectAdapter(new MediaPresenter(mPicMainActivity, mLoginSession, MediaType.PIC_SMART_THING));
            if (mSmartTings.size() > num - 1) {
                mSmartTings = mSmartTings.subList(0, num - 1);
                mSmartTings.add(new SmartClustering());//添加更多item
            }
            rowListAdapter.addAll(0, mSmartTings);
            HeaderItem headerItem = new HeaderItem(R.string.smart_thing, mPicMainActivity.getString(R.string.smart_thing));
            ListRow listRow = new ListRow(R.string.smart_thing, headerItem, rowListAdapter);
            objectAdapter.add(listRow);
        }
    }

    /**
     * Passes the media type and the clustering as a Parcelable so the cluster screen knows which
     * kind of cluster to list.
     */
    private void gotoList(MediaType mediaType, SmartClustering smartClustering) {
        Intent intent = new Intent(mPicMainActivity, ClusteringActivity.class);
        intent.putExtra("media_type", mediaType);
        Bundle bundle = new Bundle();
        bundle.putParcelable("smart_clustering", smartClustering);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The location list screen is keyed by country, province and city, not by a cluster id.
     */
    private void gotoLocationList(SmartLocation smartLocation) {
        Intent intent = new Intent(mPicMainActivity, LocationListActivity.class);
        intent.putExtra("country", smartLocation.getCountry());
        intent.putExtra("province", smartLocation.getProvince());
        intent.putExtra("city", smartLocation.getCity());
        startActivity(intent);
    }

    /**
     * Opens the full listing for one category, used by the placeholder tiles.
     */
    private void gotoMore(MediaType mediaType) {
        Intent intent = new Intent(mPicMainActivity, MoreActivity.class);
        intent.putExtra("media_type", mediaType);
        startActivity(intent);
    }

    /**
     * Start of the request chain; isLoading stays true until checkIsEmpty runs.
     */
    private void getSmartPeople() {
        // While a token refresh is pending, the request is deferred by 2000 ms and tried again,
        // repeating until no refresh is needed.
        if (mPicMainActivity.isNeedRefreshToken()) {
            // Removing first keeps at most one retry queued, even if this is called again before
            // it fires.
            mRetryHandler.removeCallbacks(mRetryRunnable);
            mRetryHandler.postDelayed(mRetryRunnable, 2000);
            return;
        }
        isLoading = true;
        // Takes the current session once; the locations and things steps reuse it through
        // mLoginSession.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        SmartPeopleAPI smartPeopleAPI = new SmartPeopleAPI(mLoginSession);
        smartPeopleAPI.setOnGetSmartPeoplesListener(new SmartPeopleAPI.OnGetSmartPeoplesListener() {
            @Override
            public void onStart(String url) {
                // The loading dialog opened here is closed only in checkIsEmpty.
                mPicMainActivity.showLoading(R.string.loading, false);
            }

            @Override
            public void onSuccess(String url, ArrayList<SmartClustering> clusterings) {
                // Clearing before adding means a null or empty result leaves the list empty, so no
                // people row is built.
                mSmartPeoples.clear();
                if (!EmptyUtils.isEmpty(clusterings)) {
                    mSmartPeoples.addAll(clusterings);
                }
                // The next request starts only after this one succeeds.
                getLocations();
            }

            @Override
            public void onFailure(String url, int errorNo, String errorMsg) {
                // A failure shows the device message and skips the rest of the chain; lists not
                // reached keep their earlier contents.
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, errorMsg));
                checkIsEmpty();
            }
        });
        // Page size comes from mPageNum so one extra item beyond num - 1 can trigger the "more"
        // tile.
        smartPeopleAPI.getSmartPeoples(1, 0, mPageNum);
    }

    /**
     * Second step of the chain; on success it hands over to getSmartTings.
     */
    private void getLocations() {
        SmartLocationAPI smartLocationAPI = new SmartLocationAPI(mLoginSession);
        smartLocationAPI.setOnGetLocationsListener(new SmartLocationAPI.OnGetLocationsListener() {
            @Override
            public void onStart(String url) {

            }

            @Override
            public void onSuccess(String url, ArrayList<SmartLocation> locations) {
                mSmartLocations.clear();
                if (!EmptyUtils.isEmpty(locations)) {
                    mSmartLocations.addAll(locations);
                }
                getSmartTings();
            }

            @Override
            public void onFailure(String url, int errorNo, String errorMsg) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, errorMsg));
                checkIsEmpty();
            }
        });
        // The page size is set on the API object as well as passed to the call.
        smartLocationAPI.setNum(mPageNum);
        smartLocationAPI.getLocations(0, mPageNum);
    }

    /**
     * Last step of the chain; both its success and failure end in checkIsEmpty.
     */
    private void getSmartTings() {
        SmartThingAPI smartThingAPI = new SmartThingAPI(mLoginSession);
        smartThingAPI.setOnGetSmartThingsListener(new SmartThingAPI.OnGetSmartThingsListener() {

            @Override
            public void onStart(String url) {

            }

            @Override
            public void onSuccess(String url, ArrayList<SmartClustering> clusterings) {
                mSmartTings.clear();
                if (!EmptyUtils.isEmpty(clusterings)) {
                    mSmartTings.addAll(clusterings);
                }
                // All three lists are now filled, so the rows can be built.
                checkIsEmpty();
            }

            @Override
            public void onFailure(String url, int errorNo, String errorMsg) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, errorMsg));
                checkIsEmpty();
            }
        });
        smartThingAPI.getSmartThings(true, 0, mPageNum);
    }

    /**
     * Finishes a load: clears the loading flag, builds rows, closes the loading dialog and picks
     * grid or empty view.
     */
    private void checkIsEmpty() {
        isLoading = false;
        initData();
        mPicMainActivity.dismissLoading();
        // Grid and empty view are exclusive: with zero rows only the empty view is visible.
        verticalGridView.setVisibility(objectAdapter.size() > 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(objectAdapter.size() > 0 ? View.GONE : View.VISIBLE);
        // Tells the activity's layout manager whether this page has content, the same call made in
        // onResume.
        mPicMainActivity.getLayoutManager().setFocusOutSideAllowed(false, objectAdapter.size() != 0);
    }

    /**
     * Writes the fetched avatar into the given clustering in place; failures leave it unchanged.
     */
    private void getAvatar(SmartClustering clustering, int pos) {
        SmartThingAPI smartThingAPI = new SmartThingAPI(mLoginSession);
        smartThingAPI.setOnGetTingAvatarListener(new SmartThingAPI.OnGetTingAvatarListener() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onSuccess(String url, String cid, String avatar) {
                clustering.setItemAvatar(avatar);
            }

            @Override
            public void onFailure(String url, int errorNo, String errorMsg) {
            }
        });
        smartThingAPI.getAvatar(clustering.getItemCId());
    }

    /**
     * AutoSize lays this fragment out against a 960 dp design width, per isBaseOnWidth.
     */
    @Override
    public float getSizeInDp() {
        return 960f;
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    /**
     * Arguments are an empty bundle; all state comes from the requests.
     */
    public static SmartFragment newInstance() {
        SmartFragment fragment = new SmartFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any host other than PicMainActivity makes this cast throw.
        mPicMainActivity = (PicMainActivity) getActivity();
        // Six requested items is one more than the num - 1 real tiles, which lets initData detect
        // overflow.
        mPageNum = 6;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when no rows exist and no chain is running, so returning to the page keeps
        // rows already built.
        if (objectAdapter.size() == 0 && !isLoading) {
            getSmartPeople();
        }
        mPicMainActivity.getLayoutManager().setFocusOutSideAllowed(false, objectAdapter.size() != 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending token-refresh retry so it cannot start the chain while paused.
        mRetryHandler.removeCallbacks(mRetryRunnable);
    }
}
