/*
 * Shows the photo section as a column of tabs beside a pager of fragments, where the tab at index
 * i is always paired with the fragment at index i. init reads the device feature flag, then
 * initView builds the tab grid and pager, then initData fills both lists. That order matters
 * because initData uses the adapters that initView creates. Moving the selection among the tabs
 * switches the page, and focus entering or leaving the tabs widens or narrows the column.
 */
package com.lenovo.tv.v3.ui.pic;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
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
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.TabPresenter;
import com.lenovo.tv.v3.ui.pic.album.AlbumFragment;
import com.lenovo.tv.v3.ui.pic.share.ShareFragment;
import com.lenovo.tv.v3.ui.pic.smart.SmartFragment;
import com.lenovo.tv.v3.ui.pic.timeline.TimeLineFragment;
import com.lenovo.tv.widget.autosize.AutoRelativelayout;
import com.tv.leanback.GridLayoutManager;
import com.tv.leanback.MyVerticalGridView;
import com.tv.leanback.OnChildViewHolderSelectedListener;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

public class PicMainActivity extends MyBaseActivity implements CustomAdapt {
    private static final String TAG = "PicMainActivity";
    /**
     * Pages for the pager, kept in the same order as the tab items in objectAdapter so that a tab
     * position is also a page index.
     */
    private final List<Fragment> fragmentList = new ArrayList<>();
    private AutoRelativelayout layoutTab;
    private ImageView imgLine;

    private TabPresenter tabPresenter;

    private FragmentStatePagerAdapter fragmentStatePagerAdapter;
    private LeanbackViewPager viewPager;

    private TextView textView;
    private TextView tvHint;
    private ImageView imgLogo;

    private int tabPosition;

    /**
     * Set from isTuboAlbum on the device feature; when true a SmartFragment tab and page are
     * added, giving four tabs instead of three.
     */
    private boolean isShowSmart;

    /**
     * Stores nothing and skips the superclass, so no fragment or view state is put into the bundle
     * for recreation.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    /**
     * Each tab item is added right after its fragment so the two lists stay index-aligned; with
     * the smart tab the share page is index 3, without it index 2.
     */
    private void initData() {
        objectAdapter.clear();

        fragmentList.add(TimeLineFragment.newInstance());
        objectAdapter.add(MediaType.PIC_TIMELINE);

        fragmentList.add(AlbumFragment.newInstance());
        objectAdapter.add(MediaType.PIC_ALBUM);

        if (isShowSmart) {
            fragmentList.add(SmartFragment.newInstance());
            objectAdapter.add(MediaType.PIC_SMART);
        }

        fragmentList.add(ShareFragment.newInstance());
        objectAdapter.add(MediaType.PIC_SHARE);

        // The pager adapter was attached in initView while the list was still empty, so it must be
        // told that the count changed.
        fragmentStatePagerAdapter.notifyDataSetChanged();

        myVerticalGridView.requestFocus();
        dismissLoading();
    }

    @SuppressLint("WrongConstant")
    private void initView() {
        textView = (TextView) $(R.id.tv_name);
        textView.setText(R.string.title_pic);
        tvHint = (TextView) $(R.id.tv_hint, View.GONE);

        imgLogo = (ImageView) $(R.id.img_logo);
        layoutTab = (AutoRelativelayout) $(R.id.layout_tab);
        imgLine = (ImageView) $(R.id.img_line);

        tabPresenter = new TabPresenter(this);
        tabPresenter.setOnItemFocusChanged(new TabPresenter.OnItemFocusChanged() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Does nothing when the expanded state already matches the focus, as when focus
                // moves from one tab to another, or while the grid is laying out, when changing
                // its adapter is not allowed.
                if (null == objectAdapter || tabPresenter.isExpand() == hasFocus || myVerticalGridView.isComputingLayout()) {
                    return;
                }
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutTab.getLayoutParams();
                // With focus in the column it is 185 dp wide with 32 dp line padding; without
                // focus it is 108 dp with 16 dp padding. The grid's column width follows the same
                // two values.
                lp.width = Utils.dip2Px(hasFocus ? 185 : 108);
                layoutTab.setLayoutParams(lp);
                tabPresenter.setExpand(hasFocus);
                imgLine.setPadding(Utils.dip2Px(hasFocus ? 32 : 16), 0, Utils.dip2Px(hasFocus ? 32 : 16), 0);
                imgLogo.setSelected(!hasFocus);
                myVerticalGridView.setColumnWidth(Utils.dip2Px(hasFocus ? 185 : 108));
                // Rebinds every tab so the presenter can draw each one in its new expanded or
                // collapsed form.
                objectAdapter.notifyItemRangeChanged(0, objectAdapter.size());
            }
        });
        objectAdapter = new ArrayObjectAdapter(tabPresenter);
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter);
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                // Tabs ignore clicks; a tab is chosen only by moving the selection, which the
                // listener below turns into a page change.
                viewHolder.itemView.setClickable(false);
            }
        });
        myVerticalGridView = (MyVerticalGridView) $(R.id.grid_view_tab);
        myVerticalGridView.setAdapter(itemBridgeAdapter);

        myVerticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                // Clamps the index to the last page, so position 4 with three fragments gives page
                // 2; the switch is made without animation.
                if (position >= fragmentList.size()) {
                    tabPosition = fragmentList.size() - 1;
                } else {
                    tabPosition = position;
                }
                viewPager.setCurrentItem(tabPosition, false);
            }
        });
        gridLayoutManager = (GridLayoutManager) myVerticalGridView.getLayoutManager();

        // Only the current page's fragment is resumed; the other pages stop at started.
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
        // There are at most four pages, so a limit of four keeps every page's fragment alive while
        // the user switches tabs.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(fragmentStatePagerAdapter);
    }

    @Override
    public void init() {
        // The feature flag must be read before initData decides on the smart tab; a null feature
        // leaves isShowSmart false.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        deviceFeature = mLoginSession.getDeviceFeature();
        if (deviceFeature != null) {
            isShowSmart = deviceFeature.isTuboAlbum();
        }
        initView();
        initData();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_media_main;
    }

    public GridLayoutManager getLayoutManager() {
        if (gridLayoutManager == null) {
            gridLayoutManager = (GridLayoutManager) myVerticalGridView.getLayoutManager();
        }
        return gridLayoutManager;
    }

    @Override
    public Resources getResources() {
        // Reapplies AutoSize density conversion on every call against a 960 dp width, the same
        // values that getSizeInDp and isBaseOnWidth report.
        AutoSizeCompat.autoConvertDensity(super.getResources(), 960.0f, true);
        return super.getResources();
    }

    @Override
    public float getSizeInDp() {
        return 960;
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }
}
