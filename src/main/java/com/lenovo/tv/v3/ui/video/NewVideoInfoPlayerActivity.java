/*
 * Shows one smart video (a single file or a series) with an embedded player that can grow to full
 * screen, and drives its playback through the shared APlayerHelper. Loading runs as a chain: init
 * → getSmartVideoList → updateCurInfo/initData (plus setSeriesData for a series) → getHistory →
 * checkHls → optional getVideoInfo → open. Playback callbacks then start and stop the progress
 * timer, save watch history, and build the settings panel once a video opens. The steps share
 * curVideo, mOneFile, mVideoUrl, playOffset and the HLS state (mVhlsId, definition). Most network
 * calls retry after 2 seconds while isNeedRefreshToken() reports true.
 */
package com.lenovo.tv.v3.ui.video;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.leanback.tab.LeanbackViewPager;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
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
import com.lenovo.tv.constant.OneDeviceApi;
import com.lenovo.tv.db.SharedPreferencesHelper;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.VideoConfig;
import com.lenovo.tv.model.VideoDetail;
import com.lenovo.tv.model.deviceapi.api.OneOSHLSAPI;
import com.lenovo.tv.model.deviceapi.api.OneOSHLSTaskAPI;
import com.lenovo.tv.model.deviceapi.api.OneOSHLSTaskSetAPI;
import com.lenovo.tv.model.deviceapi.api.media.video.SmartVideoAPI;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.model.deviceapi.bean.video.SmartVideo;
import com.lenovo.tv.model.deviceapi.bean.video.Video;
import com.lenovo.tv.model.glide.CircleProgressView;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.utils.filelogger.FL;
import com.lenovo.tv.v3.presenter.ConfigPSelect;
import com.lenovo.tv.v3.presenter.ConfigPresenter;
import com.lenovo.tv.v3.presenter.StrItemPresenter;
import com.lenovo.tv.v3.ui.video.player.xunlei.APlaybackListener;
import com.lenovo.tv.v3.ui.video.player.xunlei.APlayerHelper;
import com.lenovo.tv.v3.ui.video.series.SeriesGroupFragment;
import com.lenovo.tv.widget.ScaleLayout;
import com.lenovo.tv.widget.TvSeekBar;
import com.lenovo.tv.widget.popwindow.SubtitleSelectWindow;
import com.lenovo.tv.widget.popwindow.VideoInfoWindow;
import com.lenovo.tv.widget.popwindow.VideoPlayerListWindow;
import com.tv.leanback.GridLayoutManager;
import com.tv.leanback.MyHorizontalGridView;
import com.tv.leanback.OnChildViewHolderSelectedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

/**
 * Implements CustomAdapt so getResources can rescale density to a 960dp-wide design on every call;
 * View.OnClickListener serves every view registered through $(id, this).
 */
public class NewVideoInfoPlayerActivity extends MyBaseActivity implements View.OnClickListener, CustomAdapt {
    private static final String TAG = "NewVideoInfoPlayerActivity";

    private final int duration = -1;

    /**
     * Container of the player card; enterFullScreen and exitFullScreen resize it between the small
     * preview window and the whole display.
     */
    private RelativeLayout smallPlayer;
    /**
     * Handed to APlayerHelper in initPlayer as the view group the player draws into.
     */
    private CardView viewGroup;
    private CircleProgressView loadingPv;
    private TextView tvProgress, tvDuration, tvName, tvSpeed, tvLoadingName;
    private TextView mTitleTv, mTimeTv;
    private ImageView imgFull, imgStar, imgPlayPause, imgMore;
    private TextView tvFull, tvStar;
    private ScaleLayout scaleFull, scaleStar;

    private TextView tvActors, tvDirectors, tvIntro, tvScore, tvInfo, tvFilePath, tvFileName, tvFileSize;

    private LinearLayout layoutSeries, layoutVideoInfo, layoutScore, layoutFileInfo;
    private RelativeLayout layoutInfo;
    private RelativeLayout layoutTop, layoutMore;
    private LinearLayout layoutError, layoutCompleted, layoutLoading, layoutLoadingOpen;
    private ProgressBar progressBar;

    private TvSeekBar tvSeekBar;
    private VideoInfoWindow videoInfoWindow;
    private VideoPlayerListWindow videoPlayerListWindow;
    private SubtitleSelectWindow subtitleSelectWindow;

    private ScheduledExecutorService scheduledExecutorService;
    private CountDownTimer mDismissBottomCountDownTimer, mEnterFullScreenTimer;

    /**
     * Decides what clicks, key-ups and back do: full screen shows overlays, while the small window
     * starts the auto full-screen timer or leaves.
     */
    private boolean isFullScreen;

    /**
     * Required intent extra naming the smart video to load; init finishes the activity when it is
     * null.
     */
    private String seid;
    private SmartVideo mSmartVideo;
    /**
     * selectVideo is the pending choice from the series grid or the player list, and changeCur
     * loads it; curVideo is the video whose file, URL and history are in use.
     */
    private Video selectVideo, curVideo;

    private OneFile mOneFile;
    /**
     * Starts as the smart-video stream built in updateCurInfo; startHls replaces it with an HLS
     * URL, and onPlayCompleted rebuilds it.
     */
    private String mVideoUrl;
    /**
     * Non-empty only while an HLS task exists; heartbeat keeps it alive, stopHls ends it, and
     * setConfig uses it to choose between starting a task and changing one.
     */
    private String mVhlsId;
    /**
     * hlsEnable comes from the device feature and, together with file size, decides in checkHls
     * whether definitions are fetched.
     */
    private boolean isSeries, hlsEnable;
    private VerticalGridView configGridView;
    private ArrayObjectAdapter configAdapter;
    private ItemBridgeAdapter configBridgeAdapter;

    private APlayerHelper aPlayerHelper;

    /**
     * Each list mirrors the VideoConfig items of one settings row, so setConfig can clear the
     * other choices in that row before marking the clicked one.
     */
    private final ArrayList<VideoConfig> decodes = new ArrayList<>(), qualities = new ArrayList<>(),
            imgStrong = new ArrayList<>(), imgStrongCompare = new ArrayList<>(), definitions = new ArrayList<>(),
            screenSizes = new ArrayList<>(), screenModes = new ArrayList<>(), speeds = new ArrayList<>(),
            tracks = new ArrayList<>(), subtitles = new ArrayList<>();

    private LeanbackViewPager viewPager;

    /**
     * One SeriesGroupFragment per series tab, in the same order as the tab labels in
     * objectAdapter; the pager adapter reads it directly.
     */
    private final List<Fragment> fragmentList = new ArrayList<>();

    private FragmentStatePagerAdapter fragmentStatePagerAdapter;

    /**
     * "1" or "0"; open() passes "0" on as "0" and anything else as "1" for config 209, the same
     * key the decode row reads.
     */
    private String mDecode = "1";

    /**
     * mIndex is curVideo's position in videos, tabPosition the visible series tab, playOffset the
     * start position given to open() (negative values are sent as 0), and mBufferPercentage the
     * last onBuffer value.
     */
    private int mIndex, tabPosition, playOffset = -1, mBufferPercentage;
    private ArrayList<Video> videos;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_video_player_info_new;
    }

    /**
     * Leaves at once when there is no session, no device feature or no seid. initView runs before
     * initPlayer because the player needs viewGroup, and getSmartVideoList runs last because its
     * callbacks write into the views.
     */
    @Override
    public void init() {
        mLoginSession = LoginManage.getInstance().getLoginSession();

        seid = getIntent().getStringExtra("seid");
        isSeries = getIntent().getBooleanExtra("isSeries", false);

        if (mLoginSession == null || mLoginSession.getDeviceFeature() == null || seid == null) {
            finish();
            return;
        }

        hlsEnable = mLoginSession.getDeviceFeature().isHlsEnable();

        initView();
        initPlayer();
        getSmartVideoList();
    }

    /**
     * Stops both countdown timers, the progress executor and any HLS task with its heartbeat. It
     * saves history only while something is playing or paused, then destroys the player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        cancelDismissBottomTimer();
        cancelEnterTimer();

        cancelUpdateProgressTimer();

        stopHls();

        // aPlayerHelper stays null when init finished early, so there is nothing to save or
        // destroy.
        if (aPlayerHelper == null) return;
        if (aPlayerHelper.isPlaying() || aPlayerHelper.isPaused())
            updateHistory(aPlayerHelper.getPosition(), aPlayerHelper.getDuration());
        aPlayerHelper.destroy();
    }

    /**
     * Saves the current position before handing the pause to the player, so resuming later can
     * start from the saved history.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (aPlayerHelper != null) {
            if (aPlayerHelper.isPlaying() || aPlayerHelper.isPaused())
                updateHistory(aPlayerHelper.getPosition(), aPlayerHelper.getDuration());
            aPlayerHelper.activityPause();
        }
    }

    /**
     * The error and completed layouts reopen the stream in full screen. In full screen the player
     * area shows the bottom overlay, and in the small window it falls through to enterFullScreen.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_error:
            case R.id.layout_completed:
                if (isFullScreen) open();
                break;
            case R.id.layout_player:
                if (isFullScreen) {
                    // When the error or completed layout is shown, it owns focus and its own click
                    // reopens the stream, so no overlay is opened on top of it.
                    if (layoutCompleted.getVisibility() == View.VISIBLE || layoutError.getVisibility() == View.VISIBLE)
                        return;
                    startDismissBottomTimer();
                    showMoreLayout();
                    break;
                }
                // not in full screen: the small player enters full screen like the full button
            case R.id.scale_layout_full:
                enterFullScreen();
                break;
            case R.id.scale_layout_star:
                // Stars the video when the star value is not 1 and unstars it otherwise;
                // manageSmartVideo updates the icon and label once the call succeeds.
                manageSmartVideo(mSmartVideo.getStar() != 1);
                break;
            case R.id.layout_video_info:
                showPopInfo(v);
                break;
            case R.id.img_play_pause:
                toPlay();
                break;
            case R.id.img_more:
                showControlView();
                break;
            default:
                break;
        }
    }

    /**
     * Clicking the episode that is already loaded just enters full screen; any other episode
     * becomes selectVideo and is switched in through changeCur.
     */
    public void onClickSeries(Video video) {
        if (video == null) return;
        if (curVideo.getVid().equals(video.getVid())) {
            enterFullScreen();
        } else {
            selectVideo = video;
            changeCur();
        }
    }

    /**
     * Back always goes to checkBack. In the small window every other key restarts the 10-second
     * auto full-screen timer. In full screen, with the player playing or paused, keys keep the
     * overlay alive and map to actions; all remaining cases are consumed by returning true.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkBack();
            return true;
        }

        if (!isFullScreen) {
            cancelEnterTimer();
            startEnterTimer();
        }

        // startDismissBottomTimer runs before the switch so any key press pushes the 6-second
        // overlay hide further out.
        if (isFullScreen && (aPlayerHelper.isPlaying() || aPlayerHelper.isPaused())) {
            startDismissBottomTimer();
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    if (isFullScreen) showVideoPlayerList();
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    showMoreLayout();
                    // ENTER and DPAD_CENTER both show the bottom overlay and toggle play/pause in
                    // one press.
                    toPlay();
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (configGridView.getVisibility() != View.VISIBLE) showControlView();
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Left or right opens the bottom overlay only when neither panel is showing,
                    // so that while one is open the keys can move within it.
                    if (configGridView.getVisibility() != View.VISIBLE && layoutMore.getVisibility() != View.VISIBLE)
                        showMoreLayout();
                    break;
                default:
                    break;
            }
            return super.onKeyUp(keyCode, event);
        }

        return true;
    }

    /**
     * AutoSizeCompat is applied to the resources on every call, so any later density change is
     * overridden again before the resources are used.
     */
    @Override
    public Resources getResources() {
        AutoSizeCompat.autoConvertDensity(super.getResources(), getSizeInDp(), isBaseOnWidth());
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

    @Override
    public void onBackPressed() {
        checkBack();
    }

    /**
     * The executor is shut down and then set to null, because a shut-down executor cannot take new
     * tasks; startUpdateProgressTimer creates a fresh one when the field is null.
     */
    public void cancelUpdateProgressTimer() {
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
    }

    /**
     * Back unwinds one level at a time: visible overlays are hidden first, then full screen is
     * left, and only from the small window does the activity finish.
     */
    private void checkBack() {
        if (isFullScreen) {
            if (layoutTop.getVisibility() == View.VISIBLE || layoutMore.getVisibility() == View.VISIBLE || configGridView.getVisibility() == View.VISIBLE) {
                hidePlayerInfo();
            } else {
                exitFullScreen();
            }
        } else {
            finish();
        }
    }

    private void cancelDismissBottomTimer() {
        if (mDismissBottomCountDownTimer != null) mDismissBottomCountDownTimer.cancel();
    }

    private void cancelEnterTimer() {
        if (mEnterFullScreenTimer != null) mEnterFullScreenTimer.cancel();
    }

    /**
     * heartbeat posts its runnables with this activity as the token, so removing by token cancels
     * the pending heartbeat without touching other messages on mHandler.
     */
    private void cancelHeartbeat() {
        mHandler.removeCallbacksAndMessages(this);
    }

    /**
     * The outgoing video is paused and its position saved before anything changes. Overlays, the
     * progress timer and HLS are then cleared, curVideo becomes selectVideo, and getHistory(true)
     * fetches the new video's offset and opens it through checkHls.
     */
    private void changeCur() {
        if (aPlayerHelper.isPlaying() || aPlayerHelper.isPaused()) {
            aPlayerHelper.pause();
            updateHistory(aPlayerHelper.getPosition(), aPlayerHelper.getDuration());
        }

        layoutError.setVisibility(View.GONE);
        layoutCompleted.setVisibility(View.GONE);

        cancelUpdateProgressTimer();
        stopHls();
        updateCurInfo(selectVideo);
        getHistory(true);
    }

    private void checkHls() {
        // Cleared first so a definition list from the previous file is never offered for this one;
        // getVideoInfo refills it.
        resolutions.clear();

        // HLS only for files larger than 20 MB
        if (hlsEnable && mOneFile.getSize() > 20971520L)
            getVideoInfo();
        else
            open();
    }

    /**
     * Hides the info panels, makes the window background transparent and stretches the player to
     * the display size. The player then stops taking focus, so key-ups reach the activity, and
     * focus returns to the completion or error layout if one is showing.
     */
    private void enterFullScreen() {
        cancelEnterTimer();
        isFullScreen = true;

        progressBar.setVisibility(View.GONE);

        layoutInfo.setVisibility(View.GONE);
        layoutSeries.setVisibility(View.GONE);
        layoutFileInfo.setVisibility(View.GONE);

        Window window = getWindow();
        View view = window.getDecorView();
        view.setBackgroundResource(R.drawable.transparent);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) smallPlayer.getLayoutParams();
        // getDisplayMetrics comes from the overridden getResources, so these pixel sizes are the
        // ones after AutoSize has adjusted density.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        layoutParams.height = metrics.heightPixels;
        layoutParams.width = metrics.widthPixels;
        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        smallPlayer.setLayoutParams(layoutParams);
        smallPlayer.setPadding(0, 0, 0, 0);

        smallPlayer.setFocusable(false);
        smallPlayer.setFocusableInTouchMode(false);
        progressBar.setVisibility(View.GONE);

        if (layoutCompleted.getVisibility() == View.VISIBLE) {
            layoutCompleted.requestFocus();
        } else if (layoutError.getVisibility() == View.VISIBLE) {
            layoutError.requestFocus();
        }
    }

    /**
     * Restores the 460x300 dp preview window with 42 dp top and left margins and 3 dp padding. It
     * shows the series grid or the file panel according to isSeries, gives the player focus again
     * and restarts the 10-second timer that returns to full screen.
     */
    private void exitFullScreen() {
        isFullScreen = false;

        progressBar.setVisibility(View.VISIBLE);

        layoutInfo.setVisibility(View.VISIBLE);
        layoutSeries.setVisibility(isSeries ? View.VISIBLE : View.GONE);
        layoutFileInfo.setVisibility(isSeries ? View.GONE : View.VISIBLE);

        Window window = getWindow();
        View view = window.getDecorView();
        view.setBackgroundResource(R.drawable.bg_tv);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) smallPlayer.getLayoutParams();
        layoutParams.height = Utils.dip2Px(300);
        layoutParams.width = Utils.dip2Px(460);
        layoutParams.setMargins(Utils.dip2Px(42), Utils.dip2Px(42), 0, 0);
        layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);

        smallPlayer.setLayoutParams(layoutParams);
        smallPlayer.setPadding(Utils.dip2Px(3), Utils.dip2Px(3), Utils.dip2Px(3), Utils.dip2Px(3));

        smallPlayer.setFocusable(true);
        smallPlayer.setFocusableInTouchMode(true);

        smallPlayer.requestFocus();

        startEnterTimer();
    }

    /**
     * With enableVid false (a series on first load), the server is asked for the last watched
     * episode of the whole series; the grid and pager jump to it and it becomes curVideo. With
     * true, only curVideo's history is asked for. Both paths end in checkHls, so playback always
     * starts after this call returns.
     */
    private void getHistory(boolean enableVid) {
        if (isNeedRefreshToken()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    getHistory(enableVid);
                }
            }, 2000);
            return;
        }

        mLoginSession = LoginManage.getInstance().getLoginSession();
        SmartVideoAPI api = new SmartVideoAPI(mLoginSession);
        api.setOnPlayListener(new SmartVideoAPI.OnPlayListener() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(String tag, int total, int current, String vid) {
                if (!enableVid) {
                    for (Video video : videos) {
                        if (video.getVid().equals(vid)) {
                            if (!fragmentList.isEmpty()) {
                                if (EmptyUtils.isEmpty(video.getShowNum())) {
                                    // Episodes without a showNum live in the trailing unknown tab
                                    // that setSeriesData appends, so the last tab is selected.
                                    viewPager.setCurrentItem(fragmentList.size() - 1, false);
                                } else {
                                    // Tabs hold ten episodes each, so episode 23 gives (23 - 1) /
                                    // 10 = 2, the third tab (21-30); episodes 1 to 10 give tab 0.
                                    int position = (video.getNum() - 1) / 10;
                                    if (position > -1 && position < fragmentList.size()) {
                                        tabPosition = position;
                                        myHorizontalGridView.setSelectedPosition(position);
                                        viewPager.setCurrentItem(position, false);
                                    }
                                }
                            }
                            updateCurInfo(video);
                            break;
                        }
                    }
                }
                // A positive current value resumes from there, but a finished video (current equal
                // to total, for example 3600 and 3600) restarts at 0; 0 and 0 also gives 0.
                if (current > 0) playOffset = current;
                if (total == current) playOffset = 0;
                checkHls();
            }

            @Override
            public void onFailure(String tag, int errorNo, String strMsg) {
                // Without history the video starts from the beginning rather than failing to play.
                playOffset = 0;
                checkHls();
            }
        });
        // Passing a null vid asks for the series-wide history that the loop above uses to pick the
        // episode.
        api.getHistory(mSmartVideo.getSeid(), enableVid ? curVideo.getVid() : null);
    }

    /**
     * Loads the smart video by seid and finishes the activity when it or its video list comes back
     * empty. The first video becomes curVideo so initData has data, a series also builds its tabs,
     * and getHistory(!isSeries) lets a series take its starting episode from the server's last
     * watched vid.
     */
    private void getSmartVideoList() {
        if (isNeedRefreshToken()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSmartVideoList();
                }
            }, 2000);
            return;
        }

        LoginSession mLoginSession = LoginManage.getInstance().getLoginSession();
        this.mLoginSession = mLoginSession;
        if (mLoginSession == null) return;
        SmartVideoAPI api = new SmartVideoAPI(mLoginSession);
        api.setOnGetSmartVideoInfoListener(new SmartVideoAPI.OnGetSmartVideoInfoListener() {
            @Override
            public void onStart(String tag) {
                showLoading(R.string.loading, false);
            }

            @Override
            public void onSuccess(String tag, SmartVideo video) {
                mSmartVideo = video;
                if (mSmartVideo == null) {
                    ToastHelper.showToast("video null");
                    finish();
                    return;
                }
                videos = mSmartVideo.getVideos();
                if (EmptyUtils.isEmpty(videos)) {
                    ToastHelper.showToast("videos null");
                    finish();
                    return;
                }
                // Must come before initData, which reads curVideo, and before getHistory, which
                // needs curVideo's vid when enableVid is true.
                updateCurInfo(videos.get(0));
                initData();
                if (isSeries) setSeriesData();
                getHistory(!isSeries);
            }

            @Override
            public void onFailure(String tag, int errorNo, String strMsg) {
                dismissLoading();
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
            }
        });
        api.getSmartVideoInfo(seid);
    }

    /**
     * Asks the HLS task API which definitions exist for the file path. Success and failure both
     * end in open(), so a failure only means no definition row appears in the settings panel.
     */
    private void getVideoInfo() {
        if (isNeedRefreshToken()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    getVideoInfo();
                }
            }, 2000);
            return;
        }

        LoginSession mLoginSession = LoginManage.getInstance().getLoginSession();
        this.mLoginSession = mLoginSession;
        OneOSHLSTaskAPI api = new OneOSHLSTaskAPI(mLoginSession);
        api.setListener(new OneOSHLSTaskAPI.OnHLSListener() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(String tag, ArrayList<VideoDetail> details) {
                resolutions.clear();
                if (!EmptyUtils.isEmpty(details)) resolutions.addAll(details);
                open();
            }

            @Override
            public void onFailure(String tag, int errorNo, String strMsg) {
                open();
            }
        });
        api.getVideoInfo(mOneFile.getPath());
    }

    /**
     * Repeats every 10 seconds on uptime by reposting itself with this activity as the token,
     * which lets cancelHeartbeat remove it. The chain ends on its own once mVhlsId has been
     * emptied by stopHls.
     */
    private void heartbeat() {
        if (EmptyUtils.isEmpty(mVhlsId)) return;
        OneOSHLSAPI api = new OneOSHLSAPI(mLoginSession);
        api.manageHls("heartbeat", mVhlsId);
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                heartbeat();
            }
        }, this, SystemClock.uptimeMillis() + 10000L);
    }

    private void hidePlayerInfo() {
        layoutTop.setVisibility(View.GONE);
        layoutMore.setVisibility(View.GONE);
        configGridView.setVisibility(View.GONE);
        cancelDismissBottomTimer();
    }

    private void hidePlayerListPop() {
        if (videoPlayerListWindow != null) videoPlayerListWindow.dismiss();
    }

    /**
     * Each row of configAdapter is a ListRow shown by ConfigPSelect; the adapter listener attaches
     * click handling to every row view holder as it is created, so rows added later by initConfigs
     * get it too.
     */
    private void initConfigView() {
        configAdapter = new ArrayObjectAdapter();
        configBridgeAdapter = new ItemBridgeAdapter(configAdapter, new ConfigPSelect());
        configBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                setItemOnClickAndSelected(viewHolder);
            }
        });
        configGridView = (VerticalGridView) $(R.id.video_config_view, View.GONE);
        configGridView.setClipToPadding(false);
        configGridView.setClipChildren(false);
        configGridView.setVerticalSpacing(Utils.dip2Px(15));
        configGridView.setAdapter(configBridgeAdapter);
    }

    /**
     * Rebuilds the whole settings panel from the player's current config values; it runs after a
     * video opens and after an external subtitle is set. Each row's id and header are the row's
     * string resource id, which setConfig switches on to pick the behaviour.
     */
    private void initConfigs() {
        configAdapter.clear();

        // decode
        decodes.clear();
        String decode = aPlayerHelper.getConfig(209);
        decodes.add(new VideoConfig(209, getString(R.string.decode_hw), "1", "1".equals(decode)));
        decodes.add(new VideoConfig(209, getString(R.string.decode_soft), "0", "0".equals(decode)));

        ArrayObjectAdapter decodeAdapter = new ArrayObjectAdapter(new ConfigPresenter(this));
        decodeAdapter.addAll(0, decodes);

        HeaderItem decodeHeader = new HeaderItem(R.string.decode, getString(R.string.decode));
        ListRow decodeRow = new ListRow(R.string.decode, decodeHeader, decodeAdapter);

        configAdapter.add(decodeRow);

        // quality
        qualities.clear();
        String hdr = aPlayerHelper.getConfig(233);
        String sdr = aPlayerHelper.getConfig(234);
        String currentQuality = aPlayerHelper.getConfig(235);
        // The quality row is added only when configs 233 and 234 both report "1"; otherwise the
        // panel has no quality choice.
        if ("1".equals(sdr) && "1".equals(hdr)) {
            qualities.add(new VideoConfig(235, getString(R.string.HDR), "1", "1".equals(currentQuality)));
            qualities.add(new VideoConfig(235, getString(R.string.SDR), "0", "0".equals(currentQuality)));

            ArrayObjectAdapter qualityAdapter = new ArrayObjectAdapter(new ConfigPresenter(this));
            qualityAdapter.addAll(0, qualities);

            HeaderItem qualityHeader = new HeaderItem(R.string.quality, getString(R.string.quality));
            ListRow qualityRow = new ListRow(R.string.quality, qualityHeader, qualityAdapter);

            configAdapter.add(qualityRow);
        }

        // definition
        definitions.clear();
        // The definition row appears only after getVideoInfo found definitions. The value
        // "original" is shown with a localized label, and an entry is selected when it equals the
        // definition field.
        if (!EmptyUtils.isEmpty(resolutions)) {
            for (VideoDetail videoDetail : resolutions) {
                String value = videoDetail.getType();
                VideoConfig videoConfig = new VideoConfig(-1, "original".equals(value) ? getString(R.string.definition_original) : value, value, definition.equals(value));
                definitions.add(videoConfig);
            }

            ArrayObjectAdapter definitionAdapter = new ArrayObjectAdapter(new ConfigPresenter(this));
            definitionAdapter.addAll(0, definitions);

            HeaderItem definitionHeader = new HeaderItem(R.string.definition, getString(R.string.definition));
            ListRow definitionRow = new ListRow(R.string.definition, definitionHeader, definitionAdapter);

            configAdapter.add(definitionRow);
        }

        // screenSize
        screenSizes.clear();
        String mediaScreenSize = aPlayerHelper.getConfig(203);
        String customScreenSize = aPlayerHelper.getConfig(204);
        // A custom ratio, when set, decides which entry is selected; otherwise the media's own
        // ratio does.
        String currentScreenSize = EmptyUtils.isEmpty(customScreenSize) ? mediaScreenSize : customScreenSize;

        // The original entry carries the media's own ratio as its value, and the fixed ratios
        // equal to it are skipped, so a "16;9" file offers original, 21:9 and 4:3 without a
        // duplicate.
        screenSizes.add(new VideoConfig(204, getString(R.string.screen_size_original), mediaScreenSize, mediaScreenSize.equals(currentScreenSize)));
        if (!"21;9".equals(mediaScreenSize))
            screenSizes.add(new VideoConfig(204, getString(R.string.screen_size_21_9), "21;9", "21;9".equals(currentScreenSize)));
        if (!"16;9".equals(mediaScreenSize))
            screenSizes.add(new VideoConfig(204, getString(R.string.screen_size_16_9), "16;9", "16;9".equals(currentScreenSize)));
        if (!"4;3".equals(mediaScreenSize))
            screenSizes.add(new VideoConfig(204, getString(R.string.screen_size_4_3), "4;3", "4;3".equals(currentScreenSize)));

        ArrayObjectAdapter screenSizeAdapter = new ArrayObjectAdapter(new ConfigPresenter(this));
        screenSizeAdapter.addAll(0, screenSizes);

        HeaderItem screenSizeHeader = new HeaderItem(R.string.screen_size, getString(R.string.screen_size));
        ListRow screenSizeRow = new ListRow(R.string.screen_size, screenSizeHeader, screenSizeAdapter);

        configAdapter.add(screenSizeRow);

        // screenMode
        screenModes.clear();
        String currentScreenMode = aPlayerHelper.getConfig(202);
        screenModes.add(new VideoConfig(202, getString(R.string.screen_mode_0), "0", "0".equals(currentScreenMode)));
        screenModes.add(new VideoConfig(202, getString(R.string.screen_mode_1), "1", "1".equals(currentScreenMode)));
        screenModes.add(new VideoConfig(202, getString(R.string.screen_mode_2), "2", "2".equals(currentScreenMode)));

        ArrayObjectAdapter screenModeAdapter = new ArrayObjectAdapter(new ConfigPresenter(this));
        screenModeAdapter.addAll(0, screenModes);

        HeaderItem screenModeHeader = new HeaderItem(R.string.screen_mode, getString(R.string.screen_mode));
        ListRow screenModeRow = new ListRow(R.string.screen_mode, screenModeHeader, screenModeAdapter);

        configAdapter.add(screenModeRow);

        // speed
        speeds.clear();
        String currentSpeed = aPlayerHelper.getConfig(104);
        speeds.add(new VideoConfig(104, getString(R.string.speed_50), "50", "50".equals(currentSpeed)));
        speeds.add(new VideoConfig(104, getString(R.string.speed_100), "100", "100".equals(currentSpeed)));
        speeds.add(new VideoConfig(104, getString(R.string.speed_125), "125", "125".equals(currentSpeed)));
        speeds.add(new VideoConfig(104, getString(R.string.speed_150), "150", "150".equals(currentSpeed)));
        speeds.add(new VideoConfig(104, getString(R.string.speed_200), "200", "200".equals(currentSpeed)));

        ArrayObjectAdapter speedAdapter = new ArrayObjectAdapter(new ConfigPresenter(this));
        speedAdapter.addAll(0, speeds);

        HeaderItem speedHeader = new HeaderItem(R.string.speed, getString(R.string.speed));
        ListRow speedRow = new ListRow(R.string.speed, speedHeader, speedAdapter);

        configAdapter.add(speedRow);

        // audio track
        tracks.clear();
        String currentTrack = aPlayerHelper.getConfig(403);
        String audioStreamInfo = aPlayerHelper.getConfig(402);
        String[] audioStreamInfos = audioStreamInfo.split(";");

        // One entry per ';'-separated stream, with its index as the value. For example the third
        // stream, whose abbreviation Utils.abbrToStr expands, is named "音轨#3-" followed by that
        // text; when the expansion is empty the name stays "音轨#3".
        if (!EmptyUtils.isEmpty(audioStreamInfo) && audioStreamInfos.length != 0) {
            for (int i = 0, size = audioStreamInfos.length; i < size; i++) {
                // 音轨#1-中文
                String name = "音轨#" + (i + 1);
                String param = Utils.abbrToStr(audioStreamInfos[i]);
                if (!EmptyUtils.isEmpty(param)) name += "-" + param;
                String value = String.valueOf(i);
                tracks.add(new VideoConfig(403, name, value, currentTrack.equals(value)));
            }

            ArrayObjectAdapter trackAdapter = new ArrayObjectAdapter(new ConfigPresenter(this));
            trackAdapter.addAll(0, tracks);

            HeaderItem trackHeader = new HeaderItem(R.string.audio_track, getString(R.string.audio_track));
            ListRow trackRow = new ListRow(R.string.audio_track, trackHeader, trackAdapter);

            configAdapter.add(trackRow);
        }

        // subtitle
        subtitles.clear();

        ArrayObjectAdapter subtitleAdapter = new ArrayObjectAdapter(new ConfigPresenter(this));

        HeaderItem subtitleHeader = new HeaderItem(R.string.subtitle, getString(R.string.subtitle));
        ListRow subtitleRow = new ListRow(R.string.subtitle, subtitleHeader, subtitleAdapter);

        // The subtitle row is added to the panel before its adapter is filled; ListRow holds the
        // adapter, so the later add calls still show up.
        configAdapter.add(subtitleRow);

        aPlayerHelper.getConfig(501);
        String subtitleMode = aPlayerHelper.getConfig(504);
        String currentSubtitle = aPlayerHelper.getConfig(506);
        String currentSubList = aPlayerHelper.getConfig(505);

        String[] currentSubLists = currentSubList.split(";");

        // Index i counts every ';' piece, empty ones included, so each value stays the player's
        // subtitle index even when some pieces are skipped.
        for (int i = 0; i < currentSubLists.length; i++) {
            String sub = currentSubLists[i];
            if (EmptyUtils.isEmpty(sub)) continue;
            String[] subs = sub.split(",");
            String name;
            // Entries look like "path,title": the title is used unless it is absent or "unknown",
            // in which case the path is shown with the download directory prefix removed.
            if (subs.length > 1 && !"unknown".equals(subs[1])) {
                name = subs[1];
            } else {
                name = subs[0];
            }

            if (!EmptyUtils.isEmpty(name) && name.startsWith(Constants.SUBTITLE_DOWNLOAD_DIR))
                name = name.replace(Constants.SUBTITLE_DOWNLOAD_DIR, "");

            String value = String.valueOf(i);
            VideoConfig videoConfig = new VideoConfig(506, name, value, currentSubtitle.equals(value));
            subtitles.add(videoConfig);
            subtitleAdapter.add(videoConfig);
        }

        // Both fixed entries are inserted at index 0, so the final order is hide, local file, then
        // the stream's subtitles; they use key 504 while the listed subtitles use 506.
        VideoConfig subtitleConfig = new VideoConfig(504, getString(R.string.subtitle_local), "-1", "-1".equals(subtitleMode));
        subtitles.add(0, subtitleConfig);
        subtitleAdapter.add(0, subtitleConfig);

        subtitleConfig = new VideoConfig(504, getString(R.string.subtitle_hide), "0", "0".equals(subtitleMode));
        subtitles.add(0, subtitleConfig);
        subtitleAdapter.add(0, subtitleConfig);
    }

    /**
     * Fills the info panel from mSmartVideo and curVideo and does nothing while curVideo is null.
     * Values are wrapped in white font tags inside the localized templates, and the info line
     * joins area, genre and year: area "US", genre "Action Drama", year "2010" gives
     * "US/ActionDrama 2010".
     */
    private void initData() {
        if (curVideo != null) {
            boolean isStar = mSmartVideo.getStar() == 1;
            imgStar.setImageResource(isStar ? R.drawable.selector_icon_unstar : R.drawable.selector_icon_star);
            tvStar.setText(isStar ? "已收藏" : "收藏");
            tvName.setText(mSmartVideo.getName());
            tvScore.setText(curVideo.getScore());
            layoutScore.setVisibility(EmptyUtils.isEmpty(curVideo.getScore()) ? View.GONE : View.VISIBLE);

            tvActors.setText(Html.fromHtml(String.format(getString(R.string.video_actors), "<font color=\"#FFFFFF\">" + curVideo.getActors() + "</font>")));
            tvDirectors.setText(Html.fromHtml(String.format(getString(R.string.video_directors), "<font color=\"#FFFFFF\">" + curVideo.getDirectors() + "</font>")));

            StringBuilder info = new StringBuilder();

            if (!EmptyUtils.isEmpty(curVideo.getArea())) info.append(curVideo.getArea().replace(" ", ""));
            if (!EmptyUtils.isEmpty(curVideo.getGenre())) {
                if (info.length() > 0) info.append("/");
                info.append(curVideo.getGenre().replace(" ", ""));
            }

            StringBuilder stringBuilder = new StringBuilder();
            if (!EmptyUtils.isEmpty(curVideo.getYear())) stringBuilder.append(curVideo.getYear());

            if (stringBuilder.length() > 0) {
                if (info.length() > 0) info.append(" ");
                info.append(stringBuilder);
            }

            tvInfo.setText(info);
            tvInfo.setVisibility(info.length() > 0 ? View.VISIBLE : View.GONE);

            tvIntro.setText(Html.fromHtml(String.format(getString(R.string.video_introduction), "<font color=\"#FFFFFF\">" + curVideo.getIntro() + "</font>")));
        }
    }

    /**
     * Uses the shared helper instance, so this activity's listener and view group replace any
     * earlier ones before any open() runs.
     */
    private void initPlayer() {
        aPlayerHelper = APlayerHelper.getInstance();
        aPlayerHelper.setPlaybackListener(aPlaybackListener);
        aPlayerHelper.setViewGroup(viewGroup);
    }

    private void initPlayerView() {
        loadingPv = (CircleProgressView) $(R.id.progress_download);
        mTitleTv = (TextView) $(R.id.tv_title);
        mTimeTv = (TextView) $(R.id.tv_time);
        tvLoadingName = (TextView) $(R.id.tv_loading_name);
        tvSpeed = (TextView) $(R.id.tv_speed);
        tvProgress = (TextView) $(R.id.tv_progress);
        tvDuration = (TextView) $(R.id.tv_duration);
        imgPlayPause = (ImageView) $(R.id.img_play_pause, this);
        imgMore = (ImageView) $(R.id.img_more, this);

        tvSeekBar = (TvSeekBar) $(R.id.seek_bar);
        tvSeekBar.setListener(tvSeekBarListener);

        layoutTop = (RelativeLayout) $(R.id.layout_top, View.GONE);
        layoutMore = (RelativeLayout) $(R.id.layout_more, View.GONE);
        layoutLoading = (LinearLayout) $(R.id.layout_loading, View.GONE);
        layoutLoadingOpen = (LinearLayout) $(R.id.layout_loading_open, View.GONE);

        // The error and completed layouts register this activity as click listener so clicking
        // them reopens the stream in onClick.
        layoutError = (LinearLayout) $(R.id.layout_error, this, View.GONE);
        layoutCompleted = (LinearLayout) $(R.id.layout_completed, this, View.GONE);
    }

    private void initView() {
        tvName = (TextView) $(R.id.tv_name);
        tvScore = (TextView) $(R.id.tv_score);
        tvInfo = (TextView) $(R.id.tv_info);
        tvActors = (TextView) $(R.id.tv_actors);
        tvDirectors = (TextView) $(R.id.tv_directors);
        tvIntro = (TextView) $(R.id.tv_intro);
        tvFileName = (TextView) $(R.id.tv_file_name);
        tvFilePath = (TextView) $(R.id.tv_file_path);
        tvFileSize = (TextView) $(R.id.tv_file_size);

        layoutInfo = (RelativeLayout) $(R.id.layout_info);
        layoutScore = (LinearLayout) $(R.id.layout_score);
        layoutVideoInfo = (LinearLayout) $(R.id.layout_video_info, this);
        layoutSeries = (LinearLayout) $(R.id.layout_series, View.GONE);
        layoutFileInfo = (LinearLayout) $(R.id.layout_file_info, View.GONE);
        imgFull = (ImageView) $(R.id.img_full);
        imgStar = (ImageView) $(R.id.img_star);
        tvFull = (TextView) $(R.id.tv_full);
        tvStar = (TextView) $(R.id.tv_star);

        progressBar = (ProgressBar) $(R.id.progress);
        viewGroup = (CardView) $(R.id.card_view_group);
        smallPlayer = (RelativeLayout) $(R.id.layout_player, this);
        smallPlayer.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                progressBar.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
            }
        });
        scaleFull = (ScaleLayout) $(R.id.scale_layout_full, this);
        scaleFull.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                imgFull.setSelected(hasFocus);
                tvFull.setTextColor(getResources().getColor(hasFocus ? R.color.focus_color_text : R.color.white60));
            }
        });
        scaleStar = (ScaleLayout) $(R.id.scale_layout_star, this);
        scaleStar.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                imgStar.setSelected(hasFocus);
                tvStar.setTextColor(getResources().getColor(hasFocus ? R.color.focus_color_text : R.color.white60));
            }
        });

        // The series grid and pager exist only for a series; setSeriesData, getHistory's tab jump
        // and getLayoutManager use them and run only on series paths.
        if (isSeries) {
            objectAdapter = new ArrayObjectAdapter(new StrItemPresenter(this));
            itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter);

            myHorizontalGridView = (MyHorizontalGridView) $(R.id.grid_view_series);
            myHorizontalGridView.setHorizontalSpacing(Utils.dip2Px(20));
            myHorizontalGridView.setVerticalSpacing(Utils.dip2Px(10));
            myHorizontalGridView.setAdapter(itemBridgeAdapter);
            myHorizontalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                    // Clamps a grid selection past the last fragment to the last tab, so
                    // setCurrentItem never gets an index without a fragment.
                    if (position >= fragmentList.size()) position = fragmentList.size() - 1;
                    tabPosition = position;
                    viewPager.setCurrentItem(tabPosition, false);
                }
            });

            // Pages come straight from fragmentList, so setSeriesData must call
            // notifyDataSetChanged after filling it.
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

            viewPager = (LeanbackViewPager) $(R.id.series_pager);
            viewPager.setOffscreenPageLimit(3);
            viewPager.setAdapter(fragmentStatePagerAdapter);
        }

        initPlayerView();
        initConfigView();
        // Starts in the small window, which also arms the 10-second timer that enters full screen
        // when nothing is pressed.
        exitFullScreen();
    }

    /**
     * Sends a star or unstar request for this smart video's seid. Only on success are the local
     * star value, the icon and the label changed, so a failure leaves the old state shown and
     * toasts the device error.
     */
    private void manageSmartVideo(boolean isAdd) {
        if (isNeedRefreshToken()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    manageSmartVideo(isAdd);
                }
            }, 2000);
            return;
        }

        mLoginSession = LoginManage.getInstance().getLoginSession();
        SmartVideoAPI api = new SmartVideoAPI(mLoginSession);
        api.setOnManageSmartVideoListener(new SmartVideoAPI.OnManageSmartVideoListener() {
            @Override
            public void onStart(String tag) {
                showLoading(R.string.loading, false);
            }

            @Override
            public void onSuccess(String tag, SmartVideo video) {
                dismissLoading();
                int resId;
                if (isAdd) {
                    mSmartVideo.setStar(1);
                    tvStar.setText("已收藏");
                    imgStar.setImageResource(R.drawable.selector_icon_unstar);
                    resId = R.string.video_success_star;
                } else {
                    mSmartVideo.setStar(0);
                    tvStar.setText("收藏");
                    imgStar.setImageResource(R.drawable.selector_icon_star);
                    resId = R.string.video_success_unstar;
                }
                ToastHelper.showToast(resId);
            }

            @Override
            public void onFailure(String tag, int errorNo, String strMsg) {
                dismissLoading();
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
            }
        });
        ArrayList<String> seids = new ArrayList<>();
        seids.add(mSmartVideo.getSeid());
        api.star(isAdd, seids);
    }

    /**
     * Static entry point that starts playback on the given instance with the state it already
     * holds.
     */
    public static void invokeStartPlayback(NewVideoInfoPlayerActivity instance) {
        instance.open();
    }

    /**
     * Clears the overlays, then sets the session line for config 1107, the decoder from mDecode
     * and the start offset from playOffset (negative values become 0) before opening mVideoUrl.
     * The configs must be set before open so the new stream uses them.
     */
    private void open() {
        dismissLoading();
        layoutCompleted.setVisibility(View.GONE);
        layoutLoading.setVisibility(View.GONE);
        layoutError.setVisibility(View.GONE);

        mLoginSession = LoginManage.getInstance().getLoginSession();

        aPlayerHelper.setConfig(1107, "session" + ":" + mLoginSession.getSession() + "\r\n");
        aPlayerHelper.setConfig(1115, "1");
        aPlayerHelper.setConfig(236, "1");
        aPlayerHelper.setConfig(209, "0".equals(mDecode) ? "0" : "1");
        aPlayerHelper.setConfig(102, String.valueOf(Math.max(0, playOffset)));

        aPlayerHelper.open(mVideoUrl);
    }

    /**
     * rowId is the row's adapter position and resId its row id. Clicking the already selected
     * entry does nothing. Decode, definition, speed, track, play-order and unknown rows finish
     * inside the switch; the remaining rows clear their list and fall to the shared setConfig call
     * at the end.
     */
    @SuppressLint("NonConstantResourceId")
    private void setConfig(int rowId, VideoConfig videoConfig, int resId) {
        if (videoConfig.isSelect()) return;
        String value = videoConfig.getValue();
        String content;
        switch (resId) {
            case R.string.decode:
                // The position is stored in playOffset before close, so the next open() with the
                // new mDecode resumes there.
                aPlayerHelper.pause();
                playOffset = aPlayerHelper.getPosition();
                updateHistory(playOffset, aPlayerHelper.getDuration());

                mDecode = value;
                aPlayerHelper.close();

                hidePlayerInfo();

                content = String.format(getString(R.string.video_config_change), videoConfig.getName());
                ToastHelper.showToast(content);

                videoConfig.setSelect(true);
                updateConfig(rowId);
                return;
            case R.string.definition:
                aPlayerHelper.pause();

                playOffset = aPlayerHelper.getPosition();
                updateHistory(playOffset, aPlayerHelper.getDuration());

                // Without an HLS task one is started at the new definition; with one, only its
                // definition is changed, so one task id is reused.
                if (EmptyUtils.isEmpty(mVhlsId))
                    startHls(value);
                else
                    setTaskInfo(value);

                hidePlayerInfo();

                for (VideoConfig def : definitions)
                    def.setSelect(false);
                videoConfig.setSelect(true);
                updateConfig(rowId);
                return;
            case R.string.screen_size:
                for (VideoConfig screenSize : screenSizes)
                    screenSize.setSelect(false);
                break;
            case R.string.screen_mode:
                for (VideoConfig screenMode : screenModes)
                    screenMode.setSelect(false);
                break;
            case R.string.subtitle:
                // "-1" is the local-file entry: playback pauses while the file picker is shown,
                // and that window's dismiss listener resumes it.
                if ("-1".equals(value)) {
                    aPlayerHelper.pause();
                    showSubtitleSelectWindow();

                    hidePlayerInfo();
                    return;
                } else {
                    for (VideoConfig subtitle : subtitles)
                        subtitle.setSelect(false);
                    // Enabling mode 1 first means the final call applies the clicked value on top:
                    // picking hide (key 504, value "0") ends at 504 = "0", while picking subtitle
                    // 2 leaves 504 = "1" and 506 = "2".
                    aPlayerHelper.setConfig(504, "1");
                }
                break;
            case R.string.speed:
                for (VideoConfig speed : speeds)
                    speed.setSelect(false);

                aPlayerHelper.setConfig(videoConfig.getKey(), value);

                hidePlayerInfo();

                // Speed labels have their "X" replaced by "倍速" for the toast only; the row keeps
                // the original label.
                content = String.format(getString(R.string.video_config_change), videoConfig.getName().replace("X", "倍速"));
                ToastHelper.showToast(content);

                videoConfig.setSelect(true);
                updateConfig(rowId);
                return;
            case R.string.audio_track:
                for (VideoConfig track : tracks)
                    track.setSelect(false);

                aPlayerHelper.setConfig(videoConfig.getKey(), value);

                hidePlayerInfo();

                content = String.format(getString(R.string.video_config_change), videoConfig.getName());
                ToastHelper.showToast(content);

                videoConfig.setSelect(true);
                updateConfig(rowId);
                return;
            case R.string.image_strong:
                for (VideoConfig imgStr : imgStrong)
                    imgStr.setSelect(false);
                break;
            case R.string.image_strong_compare:
                for (VideoConfig imgStr : imgStrongCompare)
                    imgStr.setSelect(false);
                break;
            case R.string.quality:
                for (VideoConfig quality : qualities)
                    quality.setSelect(false);
                break;
            case R.string.play_sequence:
                SharedPreferencesHelper.put("video_play_mode", value);

                videoConfig.setSelect(true);
                updateConfig(rowId);
                return;
            default:
                videoConfig.setSelect(true);
                updateConfig(rowId);
                return;
        }

        aPlayerHelper.setConfig(videoConfig.getKey(), value);
        videoConfig.setSelect(true);
        updateConfig(rowId);
    }

    /**
     * Wires each row's click listener so a VideoConfig click calls setConfig with the row's
     * adapter position and the row id, which initConfigs set to the row's string resource id.
     */
    private void setItemOnClickAndSelected(final ItemBridgeAdapter.ViewHolder viewHolder) {
        if (viewHolder.getPresenter() instanceof RowPresenter) {
            RowPresenter.ViewHolder rowViewHolder = ((RowPresenter) viewHolder.getPresenter()).getRowViewHolder(viewHolder.getViewHolder());
            if (rowViewHolder != null) {
                rowViewHolder.setOnItemViewClickedListener(new OnItemViewClickedListener() {
                    @Override
                    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                        if (item instanceof VideoConfig)
                            setConfig(viewHolder.getAdapterPosition(), (VideoConfig) item, (int) row.getId());
                    }
                });

                rowViewHolder.setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
                    @Override
                    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                    }
                });
            }
        }
    }

    private void setRowViewSelected(ItemBridgeAdapter.ViewHolder holder, boolean selected) {
        RowPresenter rowPresenter = (RowPresenter) holder.getPresenter();
        RowPresenter.ViewHolder rowViewHolder = rowPresenter.getRowViewHolder(holder.getViewHolder());
        rowPresenter.setRowViewSelected(rowViewHolder, selected);
    }

    /**
     * Groups episodes into tabs of ten by episode number. The count is the larger of the list size
     * and the highest number: 23 episodes numbered 1-23 give tabs 1-10, 11-20 and 21-23. Episodes
     * without a showNum go into a final unknown tab, and episodes sharing a number keep only the
     * last one.
     */
    private void setSeriesData() {
        objectAdapter.clear();
        ArrayList<Video> videoList = new ArrayList<>();
        HashMap<Integer, Video> videoHashMap = new HashMap<>();

        int total = videos.size();
        for (Video video : videos) {
            int num = video.getNum();
            total = Math.max(total, num);
            if (EmptyUtils.isEmpty(video.getShowNum())) {
                videoList.add(video);
            } else {
                videoHashMap.put(num, video);
            }
        }

        int size = total / 10;
        if (total % 10 != 0) size++;
        for (int i = 0; i < size; i++) {
            int start = i * 10 + 1;
            int end = Math.min(total, (i + 1) * 10);

            String format = String.format(getString(R.string.video_group), start, end);
            ArrayList<Video> temp = new ArrayList<>();
            for (int j = start; j <= end; j++) {
                Video video = videoHashMap.get(j);
                if (video != null) temp.add(video);
            }

            // A lone empty group is dropped: five videos, none with a showNum, give total 5 and
            // one empty 1-5 group, so only the unknown tab remains. Empty groups among several are
            // kept.
            if (temp.isEmpty() && size == 1)
                continue;

            objectAdapter.add(format);
            fragmentList.add(SeriesGroupFragment.newInstance(temp));
        }

        if (!videoList.isEmpty()) {
            objectAdapter.add(getString(R.string.unknow));
            fragmentList.add(SeriesGroupFragment.newInstance(videoList));
        }

        fragmentStatePagerAdapter.notifyDataSetChanged();
    }

    /**
     * Hops onto the UI thread before touching the window and the player. A negative result from
     * config 503 is reported and the path cleared, mode 1 is enabled either way, and the panel is
     * rebuilt so the new subtitle list shows.
     */
    private void setSubtitle(String path) {
        if (isFinishing()) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                subtitleSelectWindow.dismiss();

                if (aPlayerHelper != null) {
                    int ret = aPlayerHelper.setConfig(503, path);
                    Log.e(TAG, "ret === " + ret);
                    if (ret < 0) {
                        ToastHelper.showToast("外挂字幕设置失败");
                        aPlayerHelper.setConfig(503, "");
                    }
                    aPlayerHelper.setConfig(504, "1");

                    initConfigs();
                }
            }
        });
    }

    /**
     * Changes the definition of the running HLS task. On success the definition is stored and the
     * player closed; on failure the selection reverts to the stored definition and paused playback
     * resumes.
     */
    private void setTaskInfo(String definition) {
        OneOSHLSTaskSetAPI api = new OneOSHLSTaskSetAPI(mLoginSession);
        api.setListener(new OneOSHLSTaskSetAPI.OnHLSListener() {
            @Override
            public void onStart(String tag) {
                showLoading(R.string.definition_loading, false);
            }

            @Override
            public void onSuccess(String tag) {
                NewVideoInfoPlayerActivity.this.definition = definition;
                aPlayerHelper.close();
                ToastHelper.showToast(String.format(getString(R.string.video_config_change), "original".equals(NewVideoInfoPlayerActivity.this.definition) ? getString(R.string.definition_original) : NewVideoInfoPlayerActivity.this.definition));
            }

            @Override
            public void onFailure(String tag, int errorNo, String strMsg) {
                ToastHelper.showToast(String.format(getString(R.string.definition_err), strMsg));
                resetDefinitionSelect();
                aPlayerHelper.play();
            }
        });
        api.setTaskInfo(mVhlsId, definition);
    }

    /**
     * Reselects the definition entry matching the field, then refreshes every row, since the
     * definition row's position in the panel varies.
     */
    private void resetDefinitionSelect() {
        for (VideoConfig def : definitions)
            def.setSelect(definition.equals(def.getValue()));
        for (int i = 0; i < configAdapter.size(); i++)
            updateConfig(i);
    }

    /**
     * Shows the settings panel with the top bar and gives it focus; it does nothing in the small
     * window.
     */
    private void showControlView() {
        if (!isFullScreen) return;
        layoutMore.setVisibility(View.GONE);
        layoutTop.setVisibility(View.VISIBLE);
        configGridView.setVisibility(View.VISIBLE);
        configGridView.requestFocus();
    }

    private void showMoreLayout() {
        if (!isFullScreen) return;
        configGridView.setVisibility(View.GONE);
        layoutTop.setVisibility(View.VISIBLE);
        layoutMore.setVisibility(View.VISIBLE);
    }

    /**
     * The window is built once, with a width from the clicked view's left edge to the screen's
     * right edge. The auto full-screen timer is paused while it is open and restarted by its
     * dismiss listener.
     */
    private void showPopInfo(View v) {
        if (videoInfoWindow == null) {
            mLoginSession = LoginManage.getInstance().getLoginSession();

            int[] location = new int[2];
            v.getLocationOnScreen(location);

            videoInfoWindow = new VideoInfoWindow(this, mLoginSession, mSmartVideo, getResources().getDisplayMetrics().widthPixels - location[0]);
            videoInfoWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    startEnterTimer();
                }
            });
        }
        videoInfoWindow.showAtLocation(getWindow().getDecorView(), Gravity.END, 0, 0);
        cancelEnterTimer();
    }

    /**
     * Speed text comes from config 105 in KB/s, and the loading layout stays visible until
     * buffering reaches 100 percent.
     */
    private void showSpeed(int percentage) {
        tvSpeed.setText(aPlayerHelper.getConfig(105) + "KB/s");
        layoutLoading.setVisibility(percentage < 100 ? View.VISIBLE : View.GONE);
    }

    private void showSubtitleSelectWindow() {
        if (isNeedRefreshToken()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSubtitleSelectWindow();
                }
            }, 2000);
            return;
        }

        mLoginSession = LoginManage.getInstance().getLoginSession();

        // Built once per video, because updateCurInfo drops the window, which holds curVideo's
        // path; dismissing it resumes the playback paused in setConfig.
        if (subtitleSelectWindow == null) {
            subtitleSelectWindow = new SubtitleSelectWindow(this, mLoginSession, curVideo.getPath());
            subtitleSelectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    aPlayerHelper.play();
                }
            });

            subtitleSelectWindow.setOnClickItemListener(new SubtitleSelectWindow.OnClickItemListener() {

                @Override
                public void onComplete(String path) {
                    setSubtitle(path);
                }
            });
        }

        subtitleSelectWindow.showAtLocation(mLoginSession, getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Hides the overlays, then shows the playlist window, which is built once and moved to mIndex
     * each time. Choosing the video that is already loaded keeps the window open and does nothing.
     */
    private void showVideoPlayerList() {
        hidePlayerInfo();

        if (videoPlayerListWindow == null) {
            mLoginSession = LoginManage.getInstance().getLoginSession();

            videoPlayerListWindow = new VideoPlayerListWindow(this, mLoginSession, mIndex, videos);
            videoPlayerListWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });

            videoPlayerListWindow.setOnClickItemListener(new VideoPlayerListWindow.OnClickItemListener() {
                @Override
                public void onClick(int index) {
                    selectVideo = videos.get(index);
                    if (selectVideo != null) {
                        if (curVideo.getVid().equals(selectVideo.getVid())) return;
                        videoPlayerListWindow.dismiss();
                        changeCur();
                    }
                }
            });
        }

        videoPlayerListWindow.setCurPosition(mIndex);
        videoPlayerListWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Restarts one 6-second countdown object, created on first use. Each one-second tick refreshes
     * the clock text, and finishing hides every overlay, so each key press pushes the hide further
     * out.
     */
    private void startDismissBottomTimer() {
        cancelDismissBottomTimer();
        if (mDismissBottomCountDownTimer == null) {
            mDismissBottomCountDownTimer = new CountDownTimer(6000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mTimeTv.setText(DateFormat.format("HH:mm", System.currentTimeMillis()));
                }

                @Override
                public void onFinish() {
                    hidePlayerInfo();
                }
            };
        }
        mDismissBottomCountDownTimer.start();
    }

    /**
     * Restarts the 10-second countdown, created once, that switches the small window to full
     * screen when it runs out.
     */
    private void startEnterTimer() {
        cancelEnterTimer();
        if (mEnterFullScreenTimer == null) {
            // 十秒钟
            mEnterFullScreenTimer = new CountDownTimer(10000, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    enterFullScreen();
                }
            };
        }
        mEnterFullScreenTimer.start();
    }

    private void startHls(String type) {
        if (isNeedRefreshToken()) {
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    startHls(type);
                }
            }, 2000);
            return;
        }

        mLoginSession = LoginManage.getInstance().getLoginSession();
        OneOSHLSAPI api = new OneOSHLSAPI(mLoginSession);
        api.setListener(new OneOSHLSAPI.OnHLSListener() {

            @Override
            public void onStart(String tag) {
                showLoading(R.string.definition_loading, false);
            }

            @Override
            public void onSuccess(String tag, String vhlsId, String url) {
                if (!EmptyUtils.isEmpty(mVhlsId) && !mVhlsId.equalsIgnoreCase(vhlsId))
                    stopHls();

                mVhlsId = vhlsId;
                definition = type;
                mVideoUrl = "http://" + mLoginSession.getIp() + ":" + mLoginSession.getPort() + url;

                aPlayerHelper.close();

                heartbeat();

                ToastHelper.showToast(String.format(getString(R.string.video_config_change), "original".equals(NewVideoInfoPlayerActivity.this.definition) ? getString(R.string.definition_original) : NewVideoInfoPlayerActivity.this.definition));
            }

            @Override
            public void onFailure(String tag, int errorNo, String strMsg) {
                ToastHelper.showToast(String.format(getString(R.string.definition_err), strMsg));
                resetDefinitionSelect();
                aPlayerHelper.play();
            }
        });
        api.getHlsUrl(mOneFile.getPath(), type);
    }

    /**
     * Runs updateProgress on one worker thread, first after 350 ms and then every 1000 ms. Any
     * earlier executor is shut down first, so only one schedule runs at a time.
     */
    public void startUpdateProgressTimer() {
        dismissLoading();
        cancelUpdateProgressTimer();

        if (scheduledExecutorService == null) scheduledExecutorService = new ScheduledThreadPoolExecutor(1);
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        }, 350, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Always cancels the heartbeat and resets the definition to "original", even without a task.
     * The id is cleared before the stop request, so heartbeat and repeat calls see no task.
     */
    private void stopHls() {
        cancelHeartbeat();
        definition = "original";
        if (EmptyUtils.isEmpty(mVhlsId)) return;
        String vhlsId = mVhlsId;
        mVhlsId = null;
        OneOSHLSAPI api = new OneOSHLSAPI(mLoginSession);
        api.manageHls("stop", vhlsId);
    }

    /**
     * Toggles only between paused and playing; in any other player state the call does nothing.
     */
    private void toPlay() {
        if (aPlayerHelper.isPaused())
            aPlayerHelper.play();
        else if (aPlayerHelper.isPlaying())
            aPlayerHelper.pause();
    }

    /**
     * Redraws every item of the row at rowId so the changed select flags show; positions outside
     * the panel are ignored.
     */
    private void updateConfig(int rowId) {
        if (rowId >= 0 && rowId < configAdapter.size()) {
            Object object = configAdapter.get(rowId);
            if (object instanceof ListRow) {
                ListRow listRow = (ListRow) object;
                ObjectAdapter objectAdapter = listRow.getAdapter();
                objectAdapter.notifyItemRangeChanged(0, objectAdapter.size());
            }
        }
    }

    /**
     * For a series it moves the select flag to the new video, updates mIndex and refreshes that
     * item in the visible tab. It then loads the file, the stream URL and the labels, resets both
     * progress bars and playOffset to 0, and drops the subtitle window that held the old path.
     */
    private void updateCurInfo(Video video) {
        if (isSeries) {
            if (curVideo != null) curVideo.setSelect(false);
            video.setSelect(true);
            mIndex = videos.indexOf(video);

            if (tabPosition > -1 && tabPosition < fragmentList.size())
                ((SeriesGroupFragment) fragmentList.get(tabPosition)).updateItem(video);
        }

        curVideo = video;
        mOneFile = curVideo.getOneOSFile();
        mVideoUrl = OneDeviceApi.genSmartVideoUrl(mLoginSession, mSmartVideo.getSeid(), curVideo.getVid());

        mTitleTv.setText(mOneFile.getName());
        tvFileName.setText(mOneFile.getName());
        tvLoadingName.setText(isSeries ? mOneFile.getName() : mSmartVideo.getName());
        tvFilePath.setText(mOneFile.getPath());
        tvFileSize.setText(mOneFile.getFmtSize());

        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        playOffset = 0;

        if (subtitleSelectWindow != null) {
            subtitleSelectWindow.dismiss();
            subtitleSelectWindow = null;
        }
    }

    /**
     * Records history for curVideo.
     */
    private void updateHistory(int progress, int total) {
        updateHistory(progress, total, curVideo);
    }

    /**
     * Skips unusable values (total 0 or less, or a negative position) and retries while the token
     * refreshes. The position sent is capped at total, and the finished flag is 1 only when they
     * are equal: 5400 of 5400 sends 5400, 5400 and 1.
     */
    private void updateHistory(int progress, int total, Video video) {
        if (total <= 0 || progress < 0) return;
        if (isNeedRefreshToken()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateHistory(progress, total, video);
                }
            }, 2000);
            return;
        }

        mLoginSession = LoginManage.getInstance().getLoginSession();
        SmartVideoAPI api = new SmartVideoAPI(mLoginSession);
        api.setOnPlayListener(new SmartVideoAPI.OnPlayListener() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(String tag, int total, int current, String str) {

            }

            @Override
            public void onFailure(String tag, int errorNo, String strMsg) {

            }
        });
        // The result is not used; a failed history write does not affect playback.
        api.updateHistory(mSmartVideo.getSeid(), video.getVid(), Math.min(progress, total), total, progress == total ? 1 : 0);
    }

    /**
     * Moves to the next video and wraps around: with three videos, index 2 becomes 0. A single
     * video leaves mIndex unchanged.
     */
    private void updateIndex() {
        if (videos.size() <= 1) return;
        mIndex += 1;
        if (mIndex >= videos.size()) mIndex = 0;
    }

    /**
     * Called from the executor thread, so the reads and view updates are posted to the UI thread.
     */
    public void updateProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int position = aPlayerHelper.getPosition();
                int duration = aPlayerHelper.getDuration();
                progressBar.setMax(duration);
                progressBar.setProgress(position);
                // The long cast keeps duration × percent from overflowing int: 36,000,000 × 80 is
                // about 2.9 billion, above the int range, before dividing by 100.
                progressBar.setSecondaryProgress((int) ((long) duration * mBufferPercentage / 100));
                tvSeekBar.setMax(duration);
                tvSeekBar.setProgress(position);
                tvSeekBar.setSecondaryProgress((int) ((long) duration * mBufferPercentage / 100));
                // formatElapsedTime takes seconds, hence the division by 1000 of the player's
                // position and duration.
                tvProgress.setText(DateUtils.formatElapsedTime(position / 1000));
                tvDuration.setText(DateUtils.formatElapsedTime(duration / 1000));
            }
        });
    }

    /**
     * Looks up the series grid's layout manager on first use and returns the cached one
     * afterwards.
     */
    public GridLayoutManager getLayoutManager() {
        if (gridLayoutManager == null)
            gridLayoutManager = (GridLayoutManager) myHorizontalGridView.getLayoutManager();
        return gridLayoutManager;
    }

    /**
     * While the user drags, the overlay timer and the progress executor are stopped so the timer
     * cannot move the thumb. Releasing seeks to the chosen position (never below 0), and
     * onSeekComplete resumes play and the updates.
     */
    private final TvSeekBar.TvSeekBarListener tvSeekBarListener = new TvSeekBar.TvSeekBarListener() {

        @Override
        public void onProgressChanged(TvSeekBar tvSeekBar, int progress, boolean b) {
            if (b)
                tvProgress.setText(DateUtils.formatElapsedTime(progress / 1000));
        }

        @Override
        public void onStartTrackingTouch(TvSeekBar tvSeekBar, int progress) {
            cancelDismissBottomTimer();
            cancelUpdateProgressTimer();
        }

        @Override
        public void onStopTrackingTouch(TvSeekBar tvSeekBar, int progress) {
            int position = Math.max(0, progress);
            aPlayerHelper.setPosition(position, true);
        }
    };

    /**
     * Receives the player's events for the open progress ring, building the settings panel once a
     * video opens, the buffer indicator, the progress timer and history saves on state changes,
     * and completion or error handling.
     */
    private final APlaybackListener aPlaybackListener = new APlaybackListener() {

        @Override
        public void onOpenProgress(int percent) {
            // The open progress ring shows 0 at 100 percent, and the open layout disappears.
            loadingPv.setProgress(percent < 100 ? percent : 0);
            layoutLoadingOpen.setVisibility(percent < 100 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onOpenComplete(boolean isVideo) {
            if (isVideo) {
                // The panel is built only after the open, because initConfigs reads stream details
                // such as the audio tracks and subtitles from the player.
                initConfigs();
                aPlayerHelper.play();
            }
        }

        @Override
        public void onBuffer(int percent) {
            mBufferPercentage = percent;
            showSpeed(percent);
        }

        @Override
        public void onSeekComplete() {
            aPlayerHelper.play();
            startUpdateProgressTimer();
        }

        @Override
        public void onPlayStateChange(int newState, int oldState) {
            // State 4 selects the play/pause icon and starts the progress timer; state 3 stops the
            // timer and saves history; every other state just stops the timer.
            imgPlayPause.setSelected(newState == 4);
            if (newState == 4)
                startUpdateProgressTimer();
            else if (newState == 3) {
                cancelUpdateProgressTimer();
                updateHistory(aPlayerHelper.getPosition(), aPlayerHelper.getDuration());
            } else {
                cancelUpdateProgressTimer();
            }
        }

        @Override
        public void onPlayComplete(String error) {
            // "0x0" goes to onPlayCompleted and "0x1" opens the stream again. "0x80000006" flips
            // mDecode and falls through to the default branch, which logs the URL and code and
            // shows the error layout, so the next open from that layout uses the other decoder.
            switch (error) {
                case "0x0":
                    onPlayCompleted();
                    break;
                case "0x1":
                    open();
                    break;
                case "0x80000006":
                    // switch the decoder for the next attempt, then show the error
                    mDecode = "1".equals(mDecode) ? "0" : "1";
                default:
                    FL.e(TAG, "Url : " + mVideoUrl);
                    FL.e(TAG, "playRet : " + error);
                    layoutError.setVisibility(View.VISIBLE);
                    if (isFullScreen) layoutError.requestFocus();
                    break;
            }
        }
    };

    /**
     * Closes popups and overlays, ends HLS and records the video as fully watched. With more than
     * one video it resets to decoder "1" and loads the next one, wrapping to the first, through
     * getHistory(true). A single video gets its stream URL back, both bars filled, and the
     * completed layout.
     */
    private void onPlayCompleted() {
        hidePlayerListPop();
        hidePlayerInfo();

        stopHls();
        updateHistory(aPlayerHelper.getDuration(), aPlayerHelper.getDuration());

        playOffset = 0;

        if (videos.size() > 1) {
            mDecode = "1";
            updateIndex();
            updateCurInfo(videos.get(mIndex));
            getHistory(true);
        } else {
            // stopHls does not restore mVideoUrl, so it is rebuilt here in case an HLS URL was in
            // use; the next open from the completed layout then plays the original stream.
            mVideoUrl = OneDeviceApi.genSmartVideoUrl(mLoginSession, mSmartVideo.getSeid(), curVideo.getVid());
            progressBar.setProgress(progressBar.getMax());
            tvSeekBar.setProgress(tvSeekBar.getMax());
            layoutCompleted.setVisibility(View.VISIBLE);
            if (isFullScreen) layoutCompleted.requestFocus();
        }
    }

    /**
     * Definition in use: "original" without an HLS task, otherwise the type the task was set to.
     */
    private String definition = "original";
    /**
     * Created on the thread that builds the activity; it carries only the heartbeat runnables,
     * tagged with this activity.
     */
    private final Handler mHandler = new Handler();

    /**
     * Definitions returned by getVideoInfo for the current file; initConfigs builds the definition
     * row from them.
     */
    private final ArrayList<VideoDetail> resolutions = new ArrayList<>();
}
