/*
 * Hosts the settings screen, where a vertical leanback tab list drives a LeanbackViewPager holding
 * the account, basic-settings and upgrade pages. init stores the session, reads the starting tab
 * from the "index" extra, builds the views and adapters in initView, then fills the fragment and
 * tab lists in initData. That order is required because initData uses the adapters that initView
 * creates. Selecting a tab switches the pager without animation. Focus on a tab widens the tab
 * column, and leaving the tabs narrows it. The pager resumes only its current page, which is what
 * triggers each page's onResume refresh.
 */
package com.lenovo.tv.v3.ui.setting;

import android.annotation.SuppressLint;
import android.content.res.Resources;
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
import com.lenovo.tv.widget.autosize.AutoRelativelayout;
import com.tv.leanback.GridLayoutManager;
import com.tv.leanback.MyVerticalGridView;
import com.tv.leanback.OnChildViewHolderSelectedListener;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

public class SettingMainActivity extends MyBaseActivity implements CustomAdapt {
    private static final String TAG = "SettingMainActivity";

    private TextView textView;
    private TextView tvHint;
    private ImageView imgLogo;
    private AutoRelativelayout layoutTab;
    private ImageView imgLine;
    private LeanbackViewPager viewPager;
    private TabPresenter tabPresenter;
    /**
     * Index of the page currently shown, kept within 0 to fragmentList.size() - 1 by the selection
     * listener.
     */
    private int tabPosition;
    private final List<Fragment> fragmentList = new ArrayList<>();
    private FragmentStatePagerAdapter fragmentStatePagerAdapter;


    @Override
    public int getLayoutResId() {
        return R.layout.activity_media_main;
    }

    @Override
    public void init() {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        // With no "index" extra the screen opens on tab 0, the account page.
        tabPosition = getIntent().getIntExtra("index", 0);
        initView();
        initData();
    }

    private void initData() {
        // The tab adapter is cleared before the three tab entries are added, so rerunning this
        // does not duplicate the tab entries.
        objectAdapter.clear();
        fragmentList.add(new AccountFragment());
        fragmentList.add(new BasicSettingFragment());
        fragmentList.add(new UpgradeFragment());

        // The pager is notified after the fragments are added, so getCount reports 3 before any
        // page is shown.
        fragmentStatePagerAdapter.notifyDataSetChanged();

        objectAdapter.add(MediaType.SETTING_ACCOUNT);
        objectAdapter.add(MediaType.SETTING_BASIC);
        objectAdapter.add(MediaType.SETTING_UPGRADE);
        // Selecting a tab fires the selection listener, which moves the pager to the same page.
        myVerticalGridView.setSelectedPosition(tabPosition);
        myVerticalGridView.requestFocus();
        dismissLoading();
    }

    @SuppressLint("WrongConstant")
    private void initView() {
        textView = (TextView) $(R.id.tv_name);
        textView.setText(R.string.title_setting);
        tvHint = (TextView) $(R.id.tv_hint, View.GONE);
        imgLogo = (ImageView) $(R.id.img_logo);
        layoutTab = (AutoRelativelayout) $(R.id.layout_tab);
        imgLine = (ImageView) $(R.id.img_line);

        tabPresenter = new TabPresenter(this);
        tabPresenter.setOnItemFocusChanged(new TabPresenter.OnItemFocusChanged() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Nothing happens if the expand state already matches the focus, for example when
                // focus moves from one tab to another. It also skips while the grid is computing a
                // layout, because RecyclerView throws if notified during layout.
                if (objectAdapter == null || tabPresenter.isExpand() == hasFocus || myVerticalGridView.isComputingLayout()) {
                    return;
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutTab.getLayoutParams();
                // Focused tabs use a 185 dp column and unfocused tabs use 108 dp. The same widths
                // are applied to the grid column below so tab and grid stay aligned.
                layoutParams.width = Utils.dip2Px(hasFocus ? 185 : 108);
                layoutTab.setLayoutParams(layoutParams);
                tabPresenter.setExpand(hasFocus);
                imgLine.setPadding(Utils.dip2Px(hasFocus ? 32 : 16), 0, Utils.dip2Px(hasFocus ? 32 : 16), 0);
                imgLogo.setSelected(!hasFocus);
                myVerticalGridView.setColumnWidth(Utils.dip2Px(hasFocus ? 185 : 108));
                // Every item is rebound so the presenter redraws each tab in the new expand state.
                objectAdapter.notifyItemRangeChanged(0, objectAdapter.size());
            }
        });

        objectAdapter = new ArrayObjectAdapter(tabPresenter);
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter);
        //禁用view的点击事件
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                // Tab items are made unclickable, so pages change only through selection.
                viewHolder.itemView.setClickable(false);
            }
        });
        myVerticalGridView = (MyVerticalGridView) $(R.id.grid_view_tab);
        myVerticalGridView.setAdapter(itemBridgeAdapter);
        myVerticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                // Positions past the last page are clamped. Example: with 3 fragments, position 3
                // maps to page 2.
                if (position >= fragmentList.size()) {
                    tabPosition = fragmentList.size() - 1;
                } else {
                    tabPosition = position;
                }
                viewPager.setCurrentItem(tabPosition, false);
            }
        });
        gridLayoutManager = (GridLayoutManager) myVerticalGridView.getLayoutManager();
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT makes only the visible page reach onResume.
        fragmentStatePagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

            @Override
            @NonNull
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }

        };
        viewPager = (LeanbackViewPager) $(R.id.view_pager);
        // A limit of 4 is above the 3 pages, so every page stays alive when switching tabs.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(fragmentStatePagerAdapter);
    }

    @Override
    public Resources getResources() {
        // Density is converted for a 960 dp width on every resource lookup, matching getSizeInDp.
        AutoSizeCompat.autoConvertDensity(super.getResources(), 960, true);
        return super.getResources();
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
     * The layout manager is fetched again from the grid if the field is still unset.
     */
    public GridLayoutManager getLayoutManager() {
        if (gridLayoutManager == null) {
            gridLayoutManager = (GridLayoutManager) (myVerticalGridView.getLayoutManager());
        }
        return gridLayoutManager;
    }
}
