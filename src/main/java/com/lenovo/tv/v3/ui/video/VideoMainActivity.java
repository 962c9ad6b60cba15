/*
 * Builds a TV screen with a vertical tab column beside a pager that holds one fragment per tab.
 * init reads the session, wires the views, then calls getVideoTypes. A successful type fetch
 * chains into getShareVideo, and initData then rebuilds mSmartTypes, fragmentList and the tab
 * adapter together, so tab index i and page index i name the same entry. The first tab is always a
 * synthetic type with id -1 backed by a DiscoverFragment. Both fetches wait out a token refresh by
 * reposting themselves every 2000 ms on mRetryHandler, which onDestroy clears. Focus on a tab
 * expands or collapses the column through updateTab.
 */
package com.lenovo.tv.v3.ui.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.leanback.tab.LeanbackViewPager;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.deviceapi.api.media.OneOSMediaListAPI;
import com.lenovo.tv.model.deviceapi.api.media.video.SmartVideoConfigAPI;
import com.lenovo.tv.model.deviceapi.bean.Media;
import com.lenovo.tv.model.deviceapi.bean.video.SmartType;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.TabPresenter;
import com.lenovo.tv.v3.ui.SearchActivity;
import com.lenovo.tv.v3.ui.video.discover.DiscoverFragment;
import com.lenovo.tv.v3.ui.video.series.SeriesFragment;
import com.lenovo.tv.widget.autosize.AutoRelativelayout;
import com.tv.leanback.GridLayoutManager;
import com.tv.leanback.MyVerticalGridView;
import com.tv.leanback.OnChildViewHolderSelectedListener;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

public class VideoMainActivity extends MyBaseActivity implements CustomAdapt {
    private static final String TAG = VideoMainActivity.class.getSimpleName();
    /**
     * Tab models in display order; index i matches fragmentList index i, and initData is the only
     * place that fills it.
     */
    private final ArrayList<SmartType> mSmartTypes = new ArrayList<>();
    /**
     * Pages read directly by the pager adapter's getCount and getItem, so any change must be
     * followed by notifyDataSetChanged before the pager is used again.
     */
    private final List<Fragment> fragmentList = new ArrayList<>();
    private ImageView imgLogo;
    private TextView textView;
    private TextView tvSearch;
    private LinearLayout layoutSearch;
    private ImageView imgLine;
    private AutoRelativelayout layoutTab;
    private TabPresenter tabPresenter;
    private LeanbackViewPager viewPager;
    /**
     * Selected tab index, clamped to the last page index by the selection listener.
     */
    private int tabPosition;
    private FragmentStatePagerAdapter fragmentStatePagerAdapter;
    /**
     * Holds the delayed token-refresh retries on the main thread; every callback is removed in
     * onDestroy.
     */
    private final Handler mRetryHandler = new Handler(Looper.getMainLooper());

    @Override
    public int getLayoutResId() {
        return R.layout.activity_media_main;
    }

    @Override
    public void init() {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initView();
        getVideoTypes();
    }

    /**
     * super is not called, so the activity writes nothing to outState, including fragment manager
     * state; the lint suppression silences the missing-super warning.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    public void onDestroy() {
        // Drops pending getVideoTypes or getShareVideo retries so none runs after the activity is
        // destroyed.
        mRetryHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @SuppressLint("WrongConstant")
    private void initView() {
        textView = (TextView) $(R.id.tv_name);
        textView.setText(R.string.title_video);
        //Tab
        imgLogo = (ImageView) $(R.id.img_logo);

        tvSearch = (TextView) $(R.id.tv_search, View.VISIBLE);

        layoutSearch = (LinearLayout) $(R.id.layout_search, View.VISIBLE);
        layoutSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoMainActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });
        layoutTab = (AutoRelativelayout) $(R.id.layout_tab);
        imgLine = (ImageView) $(R.id.img_line);

        tabPresenter = new TabPresenter(this);
        // Resizes the column only when the expand state differs from the new focus state. It is
        // skipped while the grid is computing a layout, since updateTab notifies the adapter and
        // RecyclerView rejects notifications during layout. It is also skipped while the search
        // box holds focus.
        tabPresenter.setOnItemFocusChanged(new TabPresenter.OnItemFocusChanged() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (objectAdapter != null && tabPresenter.isExpand() != hasFocus) {
                    if (!myVerticalGridView.isComputingLayout()
                            && !layoutSearch.hasFocus()) {
                        updateTab(hasFocus);
                    }

                }
            }
        });

        objectAdapter = new ArrayObjectAdapter(tabPresenter);
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter);
        // Clicking any tab item calls getVideoTypes again, which refetches both lists and rebuilds
        // every tab and page.
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(final ItemBridgeAdapter.ViewHolder viewHolder) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getVideoTypes();
                    }
                });
            }
        });
        myVerticalGridView = (MyVerticalGridView) $(R.id.grid_view_tab);
        myVerticalGridView.requestFocus();
        myVerticalGridView.setAdapter(itemBridgeAdapter);
        myVerticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                                                                    @Override
                                                                    public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                                                                        // Clamps the index to the last page, e.g. 5
                                                                        // fragments and position 7 give tabPosition 4, then
                                                                        // switches pages without animation.
                                                                        if (position >= fragmentList.size()) {
                                                                            tabPosition = fragmentList.size() - 1;
                                                                        } else {
                                                                            tabPosition = position;
                                                                        }
                                                                        viewPager.setCurrentItem(tabPosition, false);
                                                                    }
                                                                }
        );
        gridLayoutManager = (GridLayoutManager) myVerticalGridView.getLayoutManager();
        // Only the visible page's fragment is resumed; the other live pages stay started.
        fragmentStatePagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }
        };
        viewPager = (LeanbackViewPager) $(R.id.view_pager);
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(fragmentStatePagerAdapter);
    }

    /**
     * Expanded means a 185 dp column, 32 dp line padding, a visible and focusable search label and
     * an unselected logo. Collapsed means 108 dp, 16 dp padding, a hidden and unfocusable search
     * label and a selected logo.
     */
    private void updateTab(boolean expand) {
        //tab的切换
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutTab.getLayoutParams();
        layoutParams.width = Utils.dip2Px(expand ? 185 : 108);
        layoutTab.setLayoutParams(layoutParams);
        tabPresenter.setExpand(expand);
        tvSearch.setVisibility(expand ? View.VISIBLE : View.GONE);
        layoutSearch.setFocusable(expand ? true : false);
        layoutSearch.setFocusableInTouchMode(expand ? true : false);
        imgLine.setPadding(Utils.dip2Px(expand ? 32 : 16), 0, Utils.dip2Px(expand ? 32 : 16), 0);
        myVerticalGridView.setColumnWidth(Utils.dip2Px(expand ? 185 : 108));
        imgLogo.setSelected(!expand);
        // Rebinds every tab item so the presenter redraws each one with its new expand flag.
        objectAdapter.notifyItemRangeChanged(0, objectAdapter.size());
    }

    /**
     * Lazily re-reads the layout manager in case the field captured in initView is null.
     */
    public GridLayoutManager getLayoutManager() {
        if (gridLayoutManager == null) {
            gridLayoutManager = (GridLayoutManager) myVerticalGridView.getLayoutManager();
        }
        return gridLayoutManager;
    }

    /**
     * First step of loading. If the token needs refreshing, it retries itself after 2000 ms and
     * returns. A successful fetch passes the types on to getShareVideo. A failed fetch still
     * builds the screen, with only the Discover tab, and shows the error.
     */
    private void getVideoTypes() {
        if (isNeedRefreshToken()) {
            mRetryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getVideoTypes();
                }
            }, 2000);
            return;
        }
        // Re-reads the session so the request uses the current session rather than the one
        // captured in init.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        SmartVideoConfigAPI mSmartVideoConfigAPI = new SmartVideoConfigAPI(mLoginSession);
        mSmartVideoConfigAPI.setOnGetSmartVideoTypeListener(new SmartVideoConfigAPI.OnGetSmartVideoTypeListener() {
            @Override
            public void onStart(String requestURL) {
                showLoading(R.string.loading, false);
            }

            @Override
            public void onSuccess(String requestURL, ArrayList<SmartType> smartTypes) {
                //共享
                getShareVideo(smartTypes);
            }

            @Override
            public void onFailure(String requestURL, int errorNo, String strMsg) {
                initData(null, null);
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
            }
        });
        mSmartVideoConfigAPI.getVideoType();
    }

    /**
     * Second step of loading, carrying the fetched types through any retry. Success adds shared
     * entries. Failure builds the tabs from the types alone and shows the error.
     */
    private void getShareVideo(final ArrayList<SmartType> smartTypes) {
        if (isNeedRefreshToken()) {
            mRetryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getShareVideo(smartTypes);
                }
            }, 2000);
            return;
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        OneOSMediaListAPI oneOSMediaListAPI = new OneOSMediaListAPI(mLoginSession);
        oneOSMediaListAPI.setOnGetMediasListener(new OneOSMediaListAPI.OnGetMediasListener() {
            @Override
            public void onStart(String requestURL) {

            }

            @Override
            public void onFailure(String requestURL, int errorNo, String strMsg) {
                initData(smartTypes, null);
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
            }

            @Override
            public void onSuccess(String requestURL, ArrayList<Media> medias) {
                initData(smartTypes, medias);
            }
        });

        oneOSMediaListAPI.getMedias(MediaType.VIDEO, "list_share_in");
    }

    /**
     * Either argument may be null or empty. Example: 2 types and 1 shared media give mSmartTypes
     * [id -1, t1, t2, s1] and pages [Discover, Series(t1), Series(t2), Series(s1)]. Shared entries
     * get client "share", the media's id and the media's name.
     */
    private void initData(ArrayList<SmartType> smartTypes, ArrayList<Media> medias) {
        mSmartTypes.clear();
        fragmentList.clear();
        objectAdapter.clear();
        SmartType smartType = new SmartType();
        smartType.setId(-1);
        mSmartTypes.add(smartType);
        fragmentList.add(DiscoverFragment.newInstance());
        if (!EmptyUtils.isEmpty(smartTypes)) {
            mSmartTypes.addAll(smartTypes);
            for (SmartType type : smartTypes) {
                fragmentList.add(SeriesFragment.newInstance(type.getId()));
            }
        }
        //共享
        if (!EmptyUtils.isEmpty(medias)) {
            for (Media media : medias) {
                int id = media.getId();
                SmartType smartTypeNext = new SmartType();
                smartTypeNext.setId(id);
                smartTypeNext.setClient("share");
                smartTypeNext.setName(media.getName());
                mSmartTypes.add(smartTypeNext);
                fragmentList.add(SeriesFragment.newInstance(id));
            }
        }


        // The pager learns the new page count before addAll, which can fire tab selection and call
        // setCurrentItem; ViewPager throws if its adapter count changed without this notification.
        fragmentStatePagerAdapter.notifyDataSetChanged();
        objectAdapter.addAll(0, mSmartTypes);
        myVerticalGridView.requestFocus();
        getLayoutManager().setFocusOutAllowed(true, false);
        // Ends the indicator shown by the type request's onStart on every path, since each path
        // ends here.
        dismissLoading();
    }

    /**
     * With isBaseOnWidth returning true, AndroidAutoSize scales the layout so the screen width
     * equals 960 dp.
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
    public Resources getResources() {
        // Reapplies the 960 dp width-based density on each resource lookup, so resources read
        // anywhere get the scaled density.
        AutoSizeCompat.autoConvertDensity(super.getResources(), (float) 960, true);
        return super.getResources();
    }
}
