/*
 * Shows, on a TV screen, the photos tied to one place, taken from the intent's country, province
 * and city extras, loaded page by page from SmartLocationAPI. Each page's files are appended to a
 * flat list, mOneFiles, and laid out in objectAdapter as rows of at most six. A new row with a day
 * header starts whenever a file's day differs from the previous file's. Pressing down while the
 * focus is on the last row requests the next page. Clicking a photo opens the picture viewer with
 * the whole flat list and that photo's index.
 */
package com.lenovo.tv.v3.ui.pic.smart;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.FocusHighlightHelper;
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
import com.lenovo.tv.constant.Constants;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.smartpic.SmartLocationAPI;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.model.deviceapi.bean.pic.SmartFile;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.MediaPresenter;
import com.lenovo.tv.v3.presenter.NormalPSelect;

import java.util.ArrayList;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

public class LocationListActivity extends MyBaseActivity implements CustomAdapt {

    private static final String TAG = "LocationListActivity";

    /**
     * Location parts read from the intent extras in init; any of them may be null or empty.
     */
    private String country;
    private String province;
    private String city;

    private TextView tvName;

    /**
     * Adapter of the last row added; new files go into it until it is full or the day changes.
     */
    private ArrayObjectAdapter picAdapter;
    private final int num = 6;
    /**
     * All loaded files in display order, across pages; its indexes drive the viewer and
     * curPosition.
     */
    private final ArrayList<OneFile> mOneFiles = new ArrayList<>();

    /**
     * Index in mOneFiles of the focused photo, set by the item-selected listener.
     */
    private int curPosition;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mLoading = false;

    /**
     * Day label of the last file placed, so a group can continue from one page into the next.
     */
    private String lastHead = "";

    /**
     * Runs after both success and failure, so the loading dialog always closes and the empty view
     * shows only when no row exists.
     */
    private void checkIsEmpty() {
        dismissLoading();
        boolean isEmpty = objectAdapter.size() == 0;
        verticalGridView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * cttime is in seconds and is scaled to milliseconds before formatting. A blank result, or a
     * day in 1970 (time zero), becomes the unknown-date label.
     */
    private String getHead(OneFile oneFile) {
        if (oneFile == null) {
            return Constants.PHOTO_DATE_UNKNOWN;
        }
        String day = FileUtils.formatTime(oneFile.getCttime() * 1000L, fmtDay);
        if (EmptyUtils.isEmpty(day) || day.contains(getString(R.string.txt_1970))) {
            day = Constants.PHOTO_DATE_UNKNOWN;
        }
        return day;
    }

    /**
     * While the token needs refreshing, the call retries itself every 2000 ms on the main looper;
     * onDestroy removes these pending retries.
     */
    private void getLocationList(final int page) {
        if (isNeedRefreshToken()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getLocationList(page);
                }
            }, 2000);
        } else {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            SmartLocationAPI api = new SmartLocationAPI(mLoginSession);
            api.setOnGetLocationListListener(new SmartLocationAPI.OnGetLocationListListener() {
                @Override
                public void onStart(String url) {
                }

                @Override
                public void onSuccess(String url, int total, int pages, int page, ArrayList<SmartFile> smartFiles) {
                    mLoading = false;
                    LocationListActivity.this.mPage = page;
                    LocationListActivity.this.mPages = pages;
                    LocationListActivity.this.mTotal = total;
                    // For example, with pages = 3, page 1 gives 2 < 3, so more remain; page 2
                    // gives 3 < 3, so there are no more.
                    LocationListActivity.this.mHasMore = page + 1 < pages;

                    // Only the first page resets the list, the rows and lastHead; later pages
                    // append to what is already shown.
                    if (page == 0) {
                        mOneFiles.clear();

                        objectAdapter.clear();
                        lastHead = "";
                    }

                    if (!EmptyUtils.isEmpty(smartFiles)) {

                        for (int i = 0; i < smartFiles.size(); i++) {
                            SmartFile smartFile = smartFiles.get(i);
                            OneFile oneFile = getOneFile(smartFile);

                            mOneFiles.add(oneFile);

                            String head = getHead(oneFile);

                            // For example, 14 files from one day give a header row, then rows
                            // holding 6, 6 and 2 files. The seventh file finds the row full and
                            // opens a plain row without a header.
                            if (!head.equals(lastHead)) {
                                lastHead = head;
                                picAdapter = new ArrayObjectAdapter(new MediaPresenter(LocationListActivity.this, mLoginSession, MediaType.PIC_TIMELINE));
                                androidx.leanback.widget.HeaderItem headerItem = new HeaderItem(i, head);
                                ListRow listRow = new ListRow(i, headerItem, picAdapter);
                                objectAdapter.add(listRow);
                            } else {
                                //每行6列，满一行后另起一行
                                if (picAdapter.size() == num) {
                                    picAdapter = new ArrayObjectAdapter(new MediaPresenter(LocationListActivity.this, mLoginSession, MediaType.PIC_TIMELINE));
                                    ListRow listRow = new ListRow(null, picAdapter);
                                    objectAdapter.add(listRow);
                                }
                            }

                            picAdapter.add(oneFile);
                        }
                    }

                    checkIsEmpty();
                }

                @Override
                public void onFailure(String url, int errorNo, String strMsg) {
                    mLoading = false;
                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));

                    checkIsEmpty();
                }
            });
            // mPageNum, set to 180 in init, is the page size sent with each request.
            api.setNum(mPageNum);
            api.getLocationList(country, province, city, page);
        }
    }

    /**
     * The name is the last path segment, so "/a/b/c.jpg" gives "c.jpg". Both time fields take the
     * create time.
     */
    private OneFile getOneFile(SmartFile smartFile) {
        OneFile oneFile = new OneFile();
        oneFile.setPath(smartFile.getPath());
        String path[] = smartFile.getPath().split("/");
        oneFile.setName(path[path.length - 1]);
        oneFile.setFid(smartFile.getFid());
        oneFile.setSize(smartFile.getSize());
        oneFile.setTime(smartFile.getCreateTime());
        oneFile.setCttime(smartFile.getCreateTime());
        oneFile.setType("pic");
        return oneFile;
    }

    private void initView() {
        tvName = (TextView) $(R.id.tv_name);
        // Joins the non-empty parts as country, province, city with spaces. Country "A", an empty
        // province and city "C" give "A C".
        String name = EmptyUtils.isEmpty(city) ? "" : city;
        if (!EmptyUtils.isEmpty(province)) {
            name = EmptyUtils.isEmpty(name) ? province : province + " " + name;
        }
        if (!EmptyUtils.isEmpty(country)) {
            name = EmptyUtils.isEmpty(name) ? country : country + " " + name;
        }
        tvName.setText(name);

        objectAdapter = new ArrayObjectAdapter();
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter, new NormalPSelect());
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                setItemOnClickAndSelected(viewHolder);
            }
        });

        verticalGridView = findViewById(R.id.vertical_grid_view);
        verticalGridView.setVerticalSpacing(Utils.dip2Px(28));
        verticalGridView.setAdapter(itemBridgeAdapter);
        // Keeps the previously selected row holder so only one row is marked selected at a time;
        // non-row holders are ignored.
        verticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            private ItemBridgeAdapter.ViewHolder selectedViewHolder;

            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                ItemBridgeAdapter.ViewHolder holder = (ItemBridgeAdapter.ViewHolder) child;

                if (holder != null && holder.getPresenter() instanceof RowPresenter) {
                    if (selectedViewHolder != null)
                        setRowViewSelected(selectedViewHolder, false);
                    selectedViewHolder = holder;
                    setRowViewSelected(selectedViewHolder, true);
                }
            }
        });
        verticalGridView.setOnKeyInterceptListener(new BaseGridView.OnKeyInterceptListener() {
            @Override
            public boolean onInterceptKeyEvent(@NonNull KeyEvent event) {
                //焦点在最后一行时按下键，加载下一页
                if (mHasMore && !mLoading && (curPosition >= (mOneFiles.size() - picAdapter.size()))
                        && (event.getAction() == KeyEvent.ACTION_DOWN)
                        && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // Set before the request so repeated key presses do not start duplicate loads;
                    // both callbacks clear it.
                    mLoading = true;
                    getLocationList(mPage + 1);
                    // Consumes the key, so focus does not move while the next page loads.
                    return true;
                }
                return false;
            }
        });
        FocusHighlightHelper.setupBrowseItemFocusHighlight(itemBridgeAdapter,
                FocusHighlight.ZOOM_FACTOR_XSMALL, false);

        emptyView = (RelativeLayout) findViewById(R.id.layout_empty);
        ImageView imgEmpty = (ImageView) emptyView.findViewById(R.id.img_empty);
        imgEmpty.setImageResource(R.drawable.icon_empty_pic);
        TextView tvEmpty = emptyView.findViewById(R.id.tv_empty);
        tvEmpty.setText(R.string.pic_empty);
    }

    /**
     * Only row holders get listeners. A row without a row view holder is left without click or
     * selection handling.
     */
    private void setItemOnClickAndSelected(ItemBridgeAdapter.ViewHolder viewHolder) {
        if (viewHolder.getPresenter() instanceof RowPresenter) {
            RowPresenter rowPresenter = (RowPresenter) viewHolder.getPresenter();
            RowPresenter.ViewHolder rowVh = rowPresenter.getRowViewHolder(viewHolder.getViewHolder());
            if (rowVh == null) {
                return;
            }

            rowVh.setOnItemViewClickedListener(new OnItemViewClickedListener() {

                @Override
                public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                          RowPresenter.ViewHolder rowViewHolder, Row row) {
                    if (item instanceof OneFile) {
                        // Passes the full flat list and the clicked photo's index, not just its
                        // row, so the viewer can page through everything loaded.
                        FileUtils.gotoPicView(mLoginSession, LocationListActivity.this, mOneFiles.indexOf(item), mOneFiles);
                    }
                }
            });
            rowVh.setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
                @Override
                public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                    if (item instanceof OneFile) {
                        curPosition = mOneFiles.indexOf(item);
                    }
                }
            });
        }
    }

    /**
     * Callers must pass a holder whose presenter is a RowPresenter; the cast is unchecked.
     */
    private void setRowViewSelected(ItemBridgeAdapter.ViewHolder viewHolder, boolean selected) {
        RowPresenter rowPresenter = (RowPresenter) viewHolder.getPresenter();
        rowPresenter.setRowViewSelected(rowPresenter.getRowViewHolder(viewHolder.getViewHolder()), selected);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_medias;
    }

    @Override
    public void init() {
        mPageNum = 180;
        mLoginSession = LoginManage.getInstance().getLoginSession();
        Intent intent = getIntent();
        // Without a login session or an intent there is nothing to query, so the activity closes
        // before building views.
        if (mLoginSession == null || intent == null) {
            finish();
            return;
        }
        country = getIntent().getStringExtra("country");
        province = getIntent().getStringExtra("province");
        city = getIntent().getStringExtra("city");

        initView();
    }

    /**
     * Day-level date pattern used by getHead; all photos of one day share one header.
     */
    private final String fmtDay = "yyyy\u5e74MM\u6708dd\u65e5";

    @Override
    public void onResume() {
        super.onResume();

        // Loads only when nothing is shown, so returning from the viewer keeps the loaded pages.
        // An empty result is requested again on each resume.
        if (objectAdapter.size() == 0) {
            getLocationList(0);
        }
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Intentionally does not call super, so nothing is written to the bundle.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public float getSizeInDp() {
        return 960;
    }

    /**
     * Applies AutoSize's density conversion on every call, so layouts scale as if the screen width
     * were 960 dp.
     */
    @Override
    public Resources getResources() {
        AutoSizeCompat.autoConvertDensity(super.getResources(), getSizeInDp(), isBaseOnWidth());
        return super.getResources();
    }
}
