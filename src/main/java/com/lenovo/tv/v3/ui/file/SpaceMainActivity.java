/*
 * Hosts the file browser's tab screen: a vertical leanback tab list next to a ViewPager of
 * fragments, kept in step by position. init reads the login session and device info to decide
 * whether the offline-download and WanWu tabs appear. initView then builds the adapters and
 * listeners, and initData fills fragmentList and the tab adapter in the same order, so tab i
 * always maps to page i. Selecting a tab switches the page without animation, and focusing the tab
 * list widens it.
 */
package com.lenovo.tv.v3.ui.file;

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
import com.lenovo.tv.constant.ProductModels;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.TabPresenter;
import com.lenovo.tv.v3.ui.file.group.GroupFragment;
import com.lenovo.tv.v3.ui.file.space.SpaceFragment;
import com.lenovo.tv.v3.ui.file.usb.UsbFragment;
import com.lenovo.tv.widget.autosize.AutoRelativelayout;
import com.tv.leanback.GridLayoutManager;
import com.tv.leanback.MyVerticalGridView;
import com.tv.leanback.OnChildViewHolderSelectedListener;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

public class SpaceMainActivity extends MyBaseActivity implements CustomAdapt {

    private static final String TAG = SpaceMainActivity.class.getSimpleName();
    private final List<Fragment> fragmentList = new ArrayList<>();
    private TabPresenter tabPresenter;
    private FragmentStatePagerAdapter fragmentStatePagerAdapter;

    private TextView textView;
    private TextView tvHint;
    private ImageView imgLogo;
    private AutoRelativelayout layoutTab;
    private ImageView imgLine;
    private LeanbackViewPager viewPager;
    /**
     * Index of the page being shown. When the tab list reports a position past fragmentList, it is
     * clamped to the last fragment.
     */
    private int tabPosition;
    /**
     * Set in init only for admins; decides whether the offline-download tab and page exist.
     */
    private boolean isShowOffline;
    /**
     * Set in init from model and firmware number; decides whether the WanWu tab and page exist.
     */
    private boolean isShowWanWu;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_media_main;
    }

    /**
     * Caches the tab grid's layout manager on first use. GroupFragment calls this to tell the tab
     * list whether focus may move out of it.
     */
    public GridLayoutManager getLayoutManager() {
        if (gridLayoutManager == null) {
            gridLayoutManager = (GridLayoutManager) myVerticalGridView.getLayoutManager();
        }
        return gridLayoutManager;
    }

    @Override
    public void init() {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        deviceFeature = mLoginSession.getDeviceFeature();
        deviceInfo = mLoginSession.getDeviceInfo();
        product = deviceInfo.getProduct();
        model = deviceInfo.getModel();
        String verNoStr = deviceInfo.getVerNo();
        // Integer.parseInt throws NumberFormatException if the version string is not a plain
        // integer, which would abort init before any view is built.
        verno = Integer.parseInt(verNoStr);
        // The offline tab is for admins only. On A1 products it also needs the device's
        // offline-download feature, while other products show it to any admin.
        if (mLoginSession.isAdmin()) {
            if (!ProductModels.isProductA1(product) || mLoginSession.getDeviceFeature().isOfflineDownloadEnable()) {
                isShowOffline = true;
            }
        }
        // WanWu shows for A1 or X1_T2PRO models, or for any firmware at or above 5030000. For
        // example, an X1_T2PRO at 5020000 gets true here, then the next check turns it off because
        // it is below 5020816.
        isShowWanWu = ProductModels.isModelA1(model) || ProductModels.isModelX1_T2PRO(model) || verno >= 5030000;
        if (ProductModels.isModelX1_T2PRO(model) && verno < 5020816) {
            isShowWanWu = false;
        }
        initView();
        initData();
    }

    /**
     * Because super is not called, nothing is written to outState, so the tabs are rebuilt by init
     * rather than restored.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(@NonNull Bundle outState) {
        //不使用重启恢复状态
    }

    /**
     * Must run after initView, which creates objectAdapter and fragmentStatePagerAdapter. Both get
     * four fixed entries, then the optional offline and WanWu ones, so a tab position indexes
     * straight into fragmentList.
     */
    private void initData() {
        objectAdapter.clear();
        fragmentList.add(SpaceFragment.newInstance(MediaType.SPACE_MY, "/", getString(R.string.tab_space_my)));
        fragmentList.add(SpaceFragment.newInstance(MediaType.SPACE_PUBLIC, "public/", getString(R.string.tab_space_public)));
        fragmentList.add(GroupFragment.newInstance());
		fragmentList.add(UsbFragment.newInstance());
        if (isShowOffline) {
            fragmentList.add(SpaceFragment.newInstance(MediaType.SPACE_OFFLINE, "/sata/download/complete/", getString(R.string.tab_space_offline)));
        }
        if (isShowWanWu) {
            fragmentList.add(SpaceFragment.newInstance(MediaType.SPACE_WANWU, "/sata/OWDownload/completed/", getString(R.string.tab_space_wanwu)));
        }
        fragmentStatePagerAdapter.notifyDataSetChanged();
        objectAdapter.add(MediaType.SPACE_MY);
        objectAdapter.add(MediaType.SPACE_PUBLIC);
        objectAdapter.add(MediaType.SPACE_GROUP);
        objectAdapter.add(MediaType.SPACE_USB);
        if (isShowOffline) {
            objectAdapter.add(MediaType.SPACE_OFFLINE);
        }
        if (isShowWanWu) {
            objectAdapter.add(MediaType.SPACE_WANWU);
        }
        // Focus starts on the tab list so the D-pad moves between tabs first; the loading
        // indicator is then hidden.
        myVerticalGridView.requestFocus();
        dismissLoading();
    }

    @SuppressLint("WrongConstant")
    private void initView() {
        textView = (TextView) $(R.id.tv_name);
        textView.setText(R.string.title_file);
        tvHint = (TextView) $(R.id.tv_hint, View.GONE);
        imgLogo = (ImageView) $(R.id.img_logo);
        layoutTab = (AutoRelativelayout) $(R.id.layout_tab);
        imgLine = (ImageView) $(R.id.img_line);
        tabPresenter = new TabPresenter(this);
        // Widens the tab column to 185 dp when a tab gains focus and shrinks it to 108 dp when
        // focus leaves, keeping the grid column width and the line padding in step.
        tabPresenter.setOnItemFocusChanged(new TabPresenter.OnItemFocusChanged() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (objectAdapter == null) {
                    return;
                }
                // Nothing to do if the column is already in the wanted state, so moving focus
                // between tabs does not trigger a relayout each time.
                if (tabPresenter.isExpand() == hasFocus) {
                    return;
                }
                // Changing the column width or notifying the adapter during a RecyclerView layout
                // pass is not allowed, so the change is dropped in that case.
                if (myVerticalGridView.isComputingLayout()) {
                    return;
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutTab.getLayoutParams();
                layoutParams.width = Utils.dip2Px(hasFocus ? 185.0F : 108.0F);
                layoutTab.setLayoutParams(layoutParams);
                tabPresenter.setExpand(hasFocus);
                imgLine.setPadding(Utils.dip2Px(hasFocus ? 32.0F : 16.0F), 0, Utils.dip2Px(hasFocus ? 32.0F : 16.0F), 0);
                imgLogo.setSelected(!hasFocus);
                myVerticalGridView.setColumnWidth(Utils.dip2Px(hasFocus ? 185.0F : 108.0F));
                // Rebinds every tab so each one redraws for the new expanded state.
                objectAdapter.notifyItemRangeChanged(0, objectAdapter.size());
            }
        });
        objectAdapter = new ArrayObjectAdapter(tabPresenter);
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter);
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                // Tabs are not clickable; selection alone switches pages.
                viewHolder.itemView.setClickable(false);
            }
        });
        myVerticalGridView = (MyVerticalGridView) $(R.id.grid_view_tab);
        myVerticalGridView.setAdapter(itemBridgeAdapter);
        myVerticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {//选中监听
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                // For example, with five fragments a reported position of 6 selects page 4.
                if (position >= fragmentList.size()) {
                    tabPosition = fragmentList.size() - 1;
                } else {
                    tabPosition = position;
                }
                viewPager.setCurrentItem(tabPosition, false);
            }
        });
        gridLayoutManager = (GridLayoutManager) myVerticalGridView.getLayoutManager();
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches onResume, which
        // is where GroupFragment starts its load.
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
        // Keeps up to four pages on each side of the current one alive, so switching between
        // nearby tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(fragmentStatePagerAdapter);
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public float getSizeInDp() {
        return 960.0F;
    }

    /**
     * Each call reapplies a 960 dp width-based density before returning resources, so layouts
     * resolve at the same scale that isBaseOnWidth and getSizeInDp declare.
     */
    @Override
    public Resources getResources() {
        AutoSizeCompat.autoConvertDensity(super.getResources(), 960.0F, true);
        return super.getResources();
    }

}
