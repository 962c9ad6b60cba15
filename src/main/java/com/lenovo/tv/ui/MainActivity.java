/*
 * Runs the main TV screen: a left navigation bar built from constant arrays, beside a content area
 * that shows one of eight fragments picked by bar position. The shown fragment is switched by
 * hiding the previous one and adding or showing the next, so each fragment keeps its state. A
 * shared clock timer writes the date and time into header views only while the activity is
 * resumed, and every resume fetches user info to set the avatar. Key handling drops key-downs that
 * come too fast, moves focus between the bar and the current fragment, and needs two back presses
 * on the bar within 1500 ms to exit. initView must run before setListener and the first fragment
 * switch, since both use the recycler view and the fragment list it sets up.
 */
package com.lenovo.tv.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lenovo.tv.AppApplication;
import com.lenovo.tv.R;
import com.lenovo.tv.adapter.NavBarAdapter;
import com.lenovo.tv.api.APIInfo;
import com.lenovo.tv.api.GetServerUserInfoAPI;
import com.lenovo.tv.constant.Constants;
import com.lenovo.tv.model.NavBarSection;
import com.lenovo.tv.model.TokenManage;
import com.lenovo.tv.service.OneSpaceService;
import com.lenovo.tv.ui.fragments.MusicFragment;
import com.lenovo.tv.ui.fragments.OfflineFilesFragment;
import com.lenovo.tv.ui.fragments.PersonalFragment;
import com.lenovo.tv.ui.fragments.PrivateFilesFragment;
import com.lenovo.tv.ui.fragments.PrivateImagesFragment;
import com.lenovo.tv.ui.fragments.PublicFilesFragment;
import com.lenovo.tv.ui.fragments.UsbFilesFragment;
import com.lenovo.tv.ui.fragments.VideosFragment;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.TimerUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.widget.UpgradePopupView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

import java.util.ArrayList;
import java.util.List;


/**
 * Relies on the inherited $ view lookup and the inherited userInfo field, neither of which is
 * declared here.
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    /**
     * nickName is set when user info loads: the server nickname if it is non-empty, otherwise the
     * local user name.
     */
    String avatarUrl;
    String nickName;

    /**
     * 左侧导航栏
     */
    private TvRecyclerView mMenuRecyclerView;
    /**
     * The fragment now in the content area. It is null until the first switch, and
     * onClickNavBarListener and onBackPressed cast it by mCurPageIndex, so the two must always
     * change together.
     */
    private Fragment mCurNavFragment;
    private TextView mWeekdayTxt;
    private TextView mDateTxt;
    private TextView mTimeTxt;
    private TextView mTestTxt;
    private RoundedImageView mAvatarView;
    /**
     * Elapsed-realtime timestamp of the last key-down seen by dispatchKeyEvent.
     */
    private long mTimeLast;
    /**
     * Sum of the gaps between consecutive fast key-downs that are being swallowed; it is reset to
     * 0 whenever an event is let through.
     */
    private long mTimeSpace;

    /**
     * Shared timer singleton: it is started in onStart, and this activity's listener is attached
     * in onResume and detached in onPause.
     */
    private TimerUtils timer = TimerUtils.getInstance();
    /**
     * 当前navBar  index
     */
    private int mCurPageIndex = 0;
    /**
     * fragment list
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * navBar data
     */
    private ArrayList<NavBarSection> mNavBarList = new ArrayList<>();

    /**
     * Formats values with zero padding, so month 3, date 7, hour 9, minute 5 gives "03/07" and
     * "09:05". A weekDay of 7 or more leaves the weekday text unchanged instead of indexing past
     * WEEK_DAY.
     */
    private TimerUtils.OnTimerChangedListener listener = new TimerUtils.OnTimerChangedListener() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onChanged(int month, int date, int hour, int minute, int weekDay) {
            mDateTxt.setText(String.format("%02d/%02d", month, date));
            mTimeTxt.setText(String.format("%02d:%02d", hour, minute));
            if (weekDay < 7) {
                mWeekdayTxt.setText(Constants.WEEK_DAY[weekDay]);
            }
        }
    };
    public boolean isFirst = true;
    /**
     * True once focus has been handed into the fragment by the right key or OK. While true,
     * onItemPreSelected leaves the old bar item's highlight alone; onItemSelected sets it back to
     * false.
     */
    private boolean isBorderTag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        setListener();
        // Shows page 0 right away, after the views, data and listeners it depends on exist.
        transFragmentByIndex(mCurPageIndex);
        initPlayer();
        // The upgrade check starts one second after creation, and its result is read one second
        // after that, so an upgrade dialog appears about two seconds after onCreate at the
        // earliest.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initUpgrade();
            }
        }, 1000);

    }

    @Override
    protected void onStart() {
        super.onStart();
        timer.start();

    }

    /**
     * Tells the app service about the user login if the service exists; when getService returns
     * null, nothing happens.
     */
    private void initPlayer() {
        OneSpaceService mOneSpaceService = AppApplication.getService();
        Log.d(TAG, "initPlayer: mOneSpaceService" + mOneSpaceService);
        if (mOneSpaceService != null) {
            mOneSpaceService.notifyUserLogin();
        }
    }


    private void initUpgrade() {
        Log.d(TAG, "======================检测app是否需要升级======================");
        // Starts the upgrade check. Its result is read a second later rather than at once; a null
        // result is only logged, so no dialog appears if no upgrade info is available by then.
        Beta.checkUpgrade(false, true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
                Log.d(TAG, "run: upgradeinfo" + upgradeInfo);
                if (upgradeInfo == null) {
                    Log.d(TAG, "initUpgrade: 无升级信息");
                } else {
                    // 检测到app有升级,显示升级弹窗
                    new UpgradePopupView(MainActivity.this);
                }
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The clock listener is attached only while the activity is resumed, so the header stops
        // updating while it is paused.
        timer.setOnTimerChangedListener(listener);

        getSystemIfo();

        // User info is fetched again on every resume, so the nickname and avatar follow the latest
        // server data.
        getUserInfo();

    }

    /**
     * Reads the default display's pixel size and density and writes them to one debug log entry
     * together with the build model, SDK and release; it returns nothing and changes no state.
     */
    private void getSystemIfo() {
        WindowManager wm = this.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();//初始化一个空的DisplayMetrics
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        float density = metrics.density;
        int densityDpi = metrics.densityDpi;
        Log.d("\nSystem INFO","机顶盒型号: "+ Build.MODEL+",\nSDK版本:"+ Build.VERSION.SDK
                +",\n系统版本:"+ Build.VERSION.RELEASE+
                "\n屏幕宽度（像素）: " + width +
                "\n屏幕高度（像素）: " + height +
                "\n屏幕密度:  " + density +
                "\n屏幕密度DPI: " + densityDpi);
    }

    @Override
    protected void onPause() {
        super.onPause();
        timer.removeOnTimerChangedListener(listener);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Throttles key-downs only; key-ups and other actions always pass through and do not update
     * mTimeLast.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getAction() != KeyEvent.ACTION_UP) {
                long currentTimeMillis = SystemClock.elapsedRealtime();
                long mTouchTime = currentTimeMillis - mTimeLast;
                mTimeLast = currentTimeMillis;
                // A key-down is swallowed when both its gap from the previous key-down and the
                // running total are at most 80 ms. For key-downs 50 ms apart, starting after a
                // passed event with total 0: the second is swallowed (total 50), the third is
                // swallowed (total 100), and the fourth passes because the total now exceeds 80,
                // which resets it. So a key repeating every 50 ms gets about one event in three
                // through.
                if (!(mTimeSpace <= 80 && mTouchTime <= 80)) {
                    mTimeSpace = 0;
                    return super.dispatchKeyEvent(event);
                }

                // 按键过快时丢弃该事件
                mTimeSpace += mTouchTime;
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * initData must run before the adapter is created, because the adapter is given mNavBarList
     * and that list is filled there.
     */
    private void initView() {
        mDateTxt = $(R.id.tv_timer_date);
        mTimeTxt = $(R.id.tv_timer_time);
        mWeekdayTxt = $(R.id.tv_timer_week);
        mTestTxt = $(R.id.tv_test_tips);
        // The test-tips view is always hidden on creation.
        mTestTxt.setVisibility(View.GONE);
        mAvatarView = $(R.id.iv_avatar);

        initData();
        mMenuRecyclerView = $(R.id.nav_bar_left);
        mMenuRecyclerView.setSpacingWithMargins(0, 0);
        NavBarAdapter navBarAdapter = new NavBarAdapter(this, mNavBarList);
        mMenuRecyclerView.setAdapter(navBarAdapter);

    }

    /**
     * Called once from initView. The three Constants arrays are read in step up to
     * TITLE_NAV_BAR.length, so both icon arrays must be at least that long. mNavBarList is
     * appended to without being cleared.
     */
    private void initData() {
        for (int i = 0; i < Constants.TITLE_NAV_BAR.length; i++) {
            NavBarSection section = new NavBarSection();
            section.setTitle(Constants.TITLE_NAV_BAR[i]);
            section.setIconNormal(Constants.ICON_NAV_BAR_NORMAL[i]);
            section.setIconSelected(Constants.ICON_NAV_BAR_SELECTED[i]);
            mNavBarList.add(section);
        }
        // add fragment
        mFragmentList.clear();
        PrivateFilesFragment privateFilesFragment = new PrivateFilesFragment();
        mFragmentList.add(privateFilesFragment);
        OfflineFilesFragment offlineFilesFragment = new OfflineFilesFragment();
        mFragmentList.add(offlineFilesFragment);
        PublicFilesFragment publicFilesFragment = new PublicFilesFragment();
        mFragmentList.add(publicFilesFragment);
        UsbFilesFragment usbFilesFragment = new UsbFilesFragment();
        mFragmentList.add(usbFilesFragment);
        VideosFragment videosFragment = new VideosFragment();
        mFragmentList.add(videosFragment);
        MusicFragment musicFragment = new MusicFragment();
        mFragmentList.add(musicFragment);
        PrivateImagesFragment privateImagesFragment = new PrivateImagesFragment();
        mFragmentList.add(privateImagesFragment);
        PersonalFragment personalFragment = new PersonalFragment();
        mFragmentList.add(personalFragment);

    }

    private void setListener() {

        mMenuRecyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
                // Fires for the item that is about to lose selection.
                Log.d(TAG, "Remember onItemPreSelected: " + position + " --> ");
                //当navbar从navbar到fragment没有按下ok，保持fragment获取焦点，navbar失去焦点，上次选中项不可见
                if (!isBorderTag) {
                    // Within the bar, the old item goes back to its normal icon and white text and
                    // its marker is hidden. When focus has left for the fragment, the old item
                    // keeps its look, so the current page stays marked in the bar.
                    setNavBarDefault(itemView, position);
                    ((TextView) itemView.findViewById(R.id.tv_pre_item)).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // Highlights the new item and switches the content fragment as soon as focus lands
                // on it, with no OK press needed.
                isBorderTag = false;
                Log.d(TAG, "Remember onItemSelected: "+position+" --> ");
                ((ImageView) itemView.findViewById(R.id.iv_nav_bar)).setImageResource(mNavBarList.get(position).getIconSelected());
                ((TextView) itemView.findViewById(R.id.tv_nav_bar)).setTextColor(getResources().getColor(R.color.primary));
                ((TextView) itemView.findViewById(R.id.tv_pre_item)).setVisibility(View.VISIBLE);
                transFragmentByIndex(position);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                Log.d(TAG, "Remember onItemClick: "+position+" --> ");
                // mCurPageIndex already equals the clicked position, because selecting the item
                // switched pages. This resets the item's style and then hands focus to the
                // fragment.
                setNavBarDefault(itemView, mCurPageIndex);
                onClickNavBarListener(mCurPageIndex);
            }
        });

        mMenuRecyclerView.setOnInBorderKeyEventListener(new TvRecyclerView.OnInBorderKeyEventListener() {
            @Override
            public boolean onInBorderKeyEvent(int direction, View focused) {
                // Up at the top edge is consumed so focus stays put. Right hands focus into the
                // current fragment. Any other direction returns false, so the recycler view
                // handles it as usual.
                switch (direction) {
                    case View.FOCUS_UP:// 焦点在左侧最上边 按上，焦点不动
                        return true;

                    case View.FOCUS_RIGHT:// 进入右侧fragment并让item获取焦点
                        isBorderTag = true;
                        setNavBarDefault(focused, mCurPageIndex);
                        onClickNavBarListener(mCurPageIndex);
                        return true;

                }
                return false;

            }
        });
    }

    /**
     * Sets only the normal icon and white text for pos; the tv_pre_item marker's visibility is
     * left unchanged.
     */
    private void setNavBarDefault(View view, int pos) {
        ((ImageView) view.findViewById(R.id.iv_nav_bar)).setImageResource(mNavBarList.get(pos).getIconNormal());
        ((TextView) view.findViewById(R.id.tv_nav_bar)).setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // Queries the server with the inherited userInfo; the callbacks update nickName and the
        // avatar view.
        new GetServerUserInfoAPI(userInfo)
                .listener(new GetServerUserInfoAPI.OnUserInfoListener() {
                    @Override
                    public void onStart(APIInfo apiInfo) {

                    }

                    @Override
                    public void onSuccess(APIInfo apiInfo, String nick, String avatar) {
                        Log.d(TAG, "onSuccess: avatar" + avatar);
                        if (!EmptyUtils.isEmpty(nick)) {
                            nickName = nick;
                        } else {
                            nickName = userInfo.getName();
                        }
                        if (!EmptyUtils.isEmpty(avatar)) {
                            try {
                                // Converts the avatar value to a photo URL and loads it with the
                                // default person image as both placeholder and error image. Both
                                // listener methods return false, so Glide still updates the target
                                // itself.
                                String picUrl2 = Utils.getPhotoUrl(avatar);
                                RequestOptions mRequestOptions = new RequestOptions()
                                        .placeholder(R.mipmap.pic_person_big)
                                        .error(R.mipmap.pic_person_big)
                                        .fitCenter();
                                Glide.with(MainActivity.this).setDefaultRequestOptions(mRequestOptions).load(picUrl2).listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                }).into(mAvatarView);
                            } catch (Exception e) {
                                // Any exception while building the request is only printed, so the
                                // avatar view keeps what it showed before.
                                e.printStackTrace();
                            }
                        } else {
                            // With no avatar, the bundled default person image is loaded with a
                            // circle crop.
                            Glide.with(MainActivity.this).load(R.mipmap.pic_person_big).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mAvatarView);
                        }
                    }

                    @Override
                    public void onFailure(APIInfo apiInfo, int code, String msg) {
                        // Code and message are joined with no separator, so code 500 with "error"
                        // shows "500error".
                        ToastHelper.showToast(code + msg);
                    }
                })
                .get();
    }


    /**
     * 切换 子Fragment
     *
     * @param index
     */
    public void transFragmentByIndex(int index) {
        // The index is stored before the switch and is kept even if the switch throws; the
        // exception is only logged, not passed to the caller.
        mCurPageIndex = index;
        try {
            onNavBarSelected(index);
        } catch (Exception e) {
            Log.e(TAG, "Switch Fragment Exception", e);
        }
    }

    /**
     * Every branch does the same switch. A pos outside 0–7 does nothing, and mCurNavFragment stays
     * as it was. commitAllowingStateLoss lets the commit go through even after the activity has
     * saved its state.
     */
    public void onNavBarSelected(int pos) {

        if (pos == 0) {
            //私人文件
            switchFragment(mFragmentList.get(pos)).commitAllowingStateLoss();

        } else if (pos == 1) {
            //脱机文件
            switchFragment(mFragmentList.get(pos)).commitAllowingStateLoss();

        } else if (pos == 2) {
            //公共文件
            switchFragment(mFragmentList.get(pos)).commitAllowingStateLoss();

        } else if (pos == 3) {
            //USB文件
            switchFragment(mFragmentList.get(pos)).commitAllowingStateLoss();
        } else if (pos == 4) {
            //videos
            switchFragment(mFragmentList.get(pos)).commitAllowingStateLoss();

        } else if (pos == 5) {
            //music
            switchFragment(mFragmentList.get(pos)).commitAllowingStateLoss();

        } else if (pos == 6) {
            //images
            switchFragment(mFragmentList.get(pos)).commitAllowingStateLoss();

        } else if (pos == 7) {
            //personal
            switchFragment(mFragmentList.get(pos)).commitAllowingStateLoss();

        }
    }

    /**
     * The first time a fragment is shown, it is added under its class name and the current
     * fragment is hidden. After that, the current one is hidden and the next is shown. The
     * transaction comes back uncommitted for the caller to commit, but mCurNavFragment is updated
     * here already.
     */
    private FragmentTransaction switchFragment(Fragment nextFragment) {

        FragmentTransaction beginTransaction = getSupportFragmentManager()
                .beginTransaction();
        if (!nextFragment.isAdded()) {
            if (mCurNavFragment != null) {
                beginTransaction.hide(mCurNavFragment);
            }
            beginTransaction.add(R.id.content, nextFragment, nextFragment
                    .getClass().getName());
        } else {
            beginTransaction.hide(mCurNavFragment).show(nextFragment);
        }
        mCurNavFragment = nextFragment;
        return beginTransaction;
    }

    /**
     * pos must match the type of mCurNavFragment, or the cast throws a ClassCastException. Callers
     * pass mCurPageIndex, which the switch keeps in step.
     */
    public void onClickNavBarListener(int pos) {
        /**用于从navbar向fragment按ok后，不改变navbar焦点，并使fragment的item获取焦点**/
        isBorderTag = true;
        if (pos == 0) {
            //私人文件
            ((PrivateFilesFragment) mCurNavFragment).onChangeFocus();
        } else if (pos == 1) {
            //脱机文件
            ((OfflineFilesFragment) mCurNavFragment).onChangeFocus();
        } else if (pos == 2) {
            //公共文件
            ((PublicFilesFragment) mCurNavFragment).onChangeFocus();
        } else if (pos == 3) {
            //USB文件
            ((UsbFilesFragment) mCurNavFragment).onChangeFocus();
        } else if (pos == 4) {
            //videos
            ((VideosFragment) mCurNavFragment).onChangeFocus();
        } else if (pos == 5) {
            //music
            ((MusicFragment) mCurNavFragment).onChangeFocus();
        } else if (pos == 6) {
            //images
            ((PrivateImagesFragment) mCurNavFragment).onChangeFocus();
        } else if (pos == 7) {
            //personal
            ((PersonalFragment) mCurNavFragment).onChangeFocus();
        }

    }

    /**
     * Wall-clock time of the last "press again to exit" toast; it starts at 0, so the first back
     * press on the bar always shows the toast.
     */
    private long mExitTime = 0;

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: " + isMenuOnFocused());
        // With the bar focused, a back press more than 1500 ms after the last toast only shows the
        // toast again. One within 1500 ms stops the token manager and calls finish, but the method
        // does not return there, so the fragment handling below still runs.
        if (System.currentTimeMillis() - mExitTime > 1500 && isMenuOnFocused()) {
            ToastHelper.showToast(R.string.press_again_to_exit);
            mExitTime = System.currentTimeMillis();
            return;
        } else if (System.currentTimeMillis() - mExitTime <= 1500 && isMenuOnFocused()) {

            TokenManage.getInstance().stop();
            finish();
        }

        // Pages 0–3 may consume back inside the fragment first, for example by leaving a
        // subfolder. If they decline, and always on pages 4–7, focus goes back to the matching bar
        // item. super.onBackPressed is reached only when no fragment is shown or the index is
        // outside 0–7.
        if (mCurNavFragment != null) {
            if (mCurPageIndex == 0) {
                if (((PrivateFilesFragment) mCurNavFragment).onBackPressed()) {// 在fragment中退出
                    return;
                }
                requestFocusByPos(0);
                return;
            } else if (mCurPageIndex == 1) {
                if (((OfflineFilesFragment) mCurNavFragment).onBackPressed()) {// 在fragment中退出
                    return;
                }
                requestFocusByPos(1);
                return;
            } else if (mCurPageIndex == 2) {
                if (((PublicFilesFragment) mCurNavFragment).onBackPressed()) {// 在fragment中退出
                    return;
                }
                requestFocusByPos(2);
                return;
            } else if (mCurPageIndex == 3) {
                if (((UsbFilesFragment) mCurNavFragment).onBackPressed()) {// 在fragment中退出
                    return;
                }
                requestFocusByPos(3);
                return;
            } else if (mCurPageIndex == 4) {
                requestFocusByPos(4);
                return;
            } else if (mCurPageIndex == 5) {
                requestFocusByPos(5);
                return;
            } else if (mCurPageIndex == 6) {
                requestFocusByPos(6);
                return;
            } else if (mCurPageIndex == 7) {
                requestFocusByPos(7);
                return;
            }
        } else {
            Log.e(TAG, "############ Not NULL ##########");
        }

        super.onBackPressed();
    }

    /**
     * getChildAt indexes the attached child views, so index matches the bar position only while
     * the items are laid out starting from the first.
     */
    public void requestFocusByPos(int index) {
        mMenuRecyclerView.getChildAt(index).requestFocus();
    }

    /**
     * Checks the first eight attached children directly, so the bar must have at least eight
     * children laid out; getChildAt returns null past the child count.
     */
    private boolean isMenuOnFocused() {
        if (mMenuRecyclerView.getChildAt(0).isFocused() ||
                mMenuRecyclerView.getChildAt(1).isFocused() ||
                mMenuRecyclerView.getChildAt(2).isFocused() ||
                mMenuRecyclerView.getChildAt(3).isFocused() ||
                mMenuRecyclerView.getChildAt(4).isFocused() ||
                mMenuRecyclerView.getChildAt(5).isFocused() ||
                mMenuRecyclerView.getChildAt(6).isFocused() ||
                mMenuRecyclerView.getChildAt(7).isFocused()
                )
            return true;
        return false;
    }


}
