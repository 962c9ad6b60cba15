/*
 * Audio section screen: a vertical tab grid, rendered by TabPresenter from four MediaType values,
 * drives a LeanbackViewPager holding four fragments in the same order. Selecting a tab switches
 * the pager to that index without animation. Focus on a tab widens the tab column from 108dp to
 * 185dp, pads the divider, switches the logo state and rebinds every tab so the presenter can draw
 * the expanded form, with focus loss reversing each step. init runs initView before initData
 * because initData fills the adapters that initView creates.
 */
package com.lenovo.tv.v3.ui.audio;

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
import com.lenovo.tv.widget.autosize.AutoRelativelayout;
import com.tv.leanback.GridLayoutManager;
import com.tv.leanback.MyVerticalGridView;
import com.tv.leanback.OnChildViewHolderSelectedListener;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

public class AudioMainActivity extends MyBaseActivity implements CustomAdapt {
    private static final String TAG = "AudioMainActivity";

    private TextView textView;
    private TextView tvHint;
    private TabPresenter tabPresenter;
    private ImageView imgLogo;
    private AutoRelativelayout layoutTab;
    private ImageView imgLine;
    private int tabPosition;
    private LeanbackViewPager viewPager;
    private FragmentStatePagerAdapter fragmentStatePagerAdapter;
    /**
     * Page order must match the tab order added in initData, because a tab's position is used
     * directly as the page index.
     */
    private final List<Fragment> fragmentList = new ArrayList<>();

    @Override
    public int getLayoutResId() {
        return R.layout.activity_media_main;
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
    public Resources getResources() {
        AutoSizeCompat.autoConvertDensity(super.getResources(), 960f, true);
        return super.getResources();
    }

    @Override
    public void init() {

        mLoginSession = LoginManage.getInstance().getLoginSession();

        initView();

        initData();
    }

    @SuppressLint("WrongConstant")
    private void initView() {

        textView = (TextView) $(R.id.tv_name);
        textView.setText(R.string.title_audio);

        tvHint = (TextView) $(R.id.tv_hint, View.GONE);

        imgLogo = (ImageView) $(R.id.img_logo);

        layoutTab = (AutoRelativelayout) $(R.id.layout_tab);

        imgLine = (ImageView) $(R.id.img_line);

        tabPresenter = new TabPresenter(this);
        tabPresenter.setOnItemFocusChanged(new TabPresenter.OnItemFocusChanged() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Skips callbacks before the adapter exists, those that would not change
                // expansion, and those during a layout pass, when RecyclerView rejects adapter
                // change notifications.
                if (objectAdapter == null || tabPresenter.isExpand() == hasFocus || myVerticalGridView.isComputingLayout()) {
                    return;
                }
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutTab.getLayoutParams();
                params.width = Utils.dip2Px(hasFocus ? 185 : 108);
                layoutTab.setLayoutParams(params);

                tabPresenter.setExpand(hasFocus);
                imgLine.setPadding(Utils.dip2Px(hasFocus ? 32 : 16), 0, Utils.dip2Px(hasFocus ? 32 : 16), 0);

                imgLogo.setSelected(!hasFocus);

                myVerticalGridView.setColumnWidth(Utils.dip2Px(hasFocus ? 185 : 108));

                // Rebinds every tab so TabPresenter redraws each item for the new expanded state.
                objectAdapter.notifyItemRangeChanged(0, objectAdapter.size());
            }
        });
        objectAdapter = new ArrayObjectAdapter(tabPresenter);
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter);
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                // Tabs only take focus and selection; clicking them does nothing.
                viewHolder.itemView.setClickable(false);
            }
        });
        myVerticalGridView = (MyVerticalGridView) $(R.id.grid_view_tab);
        myVerticalGridView.setAdapter(itemBridgeAdapter);
        myVerticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                // Clamps the tab index to the last page; with four fragments a position of 5
                // becomes page 3.
                if (position >= fragmentList.size()) {
                    tabPosition = fragmentList.size() - 1;
                } else {
                    tabPosition = position;
                }
                viewPager.setCurrentItem(tabPosition, false);
            }
        });

        // Cached here, and fetched again lazily by getLayoutManager if still null.
        gridLayoutManager = (GridLayoutManager) myVerticalGridView.getLayoutManager();

        // Only the visible fragment is resumed; other pages stay created but not resumed.
        fragmentStatePagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt instances from fragmentList instead of creating new ones.
                return fragmentList.get(position);
            }
        };

        viewPager = (LeanbackViewPager) $(R.id.view_pager);
        // Keeps up to four pages on each side, so with four pages none is destroyed while
        // switching tabs.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(fragmentStatePagerAdapter);
    }

    private void initData() {
        objectAdapter.clear();
        fragmentList.add(MusicListFragment.newInstance(MediaType.MUSIC_LIST));
        fragmentList.add(MyMusicFragment.newInstance());
        fragmentList.add(MusicListFragment.newInstance(MediaType.MUSIC_ALBUM));
        fragmentList.add(MusicListFragment.newInstance(MediaType.MUSIC_ARTIST));
        // The pager learns its four pages before the tabs are added, so the selection callback's
        // setCurrentItem has a page to move to.
        fragmentStatePagerAdapter.notifyDataSetChanged();
        objectAdapter.add(MediaType.MUSIC_LIST);
        objectAdapter.add(MediaType.MUSIC_MY);
        objectAdapter.add(MediaType.MUSIC_ALBUM);
        objectAdapter.add(MediaType.MUSIC_ARTIST);

        // Focusing the tab grid lets the first tab's selection show its page.
        myVerticalGridView.requestFocus();
        dismissLoading();
    }

    /**
     * Returns the grid's layout manager, reading it from the grid when the cached field is still
     * null.
     */
    public GridLayoutManager getLayoutManager() {
        if (gridLayoutManager == null) {
            gridLayoutManager = (GridLayoutManager) myVerticalGridView.getLayoutManager();
        }
        return gridLayoutManager;
    }


    /**
     * Overridden without calling super, so nothing, including fragment state, is written to
     * outState.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }
}
