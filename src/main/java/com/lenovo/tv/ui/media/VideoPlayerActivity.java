/*
 * Plays one video at a time from a play list of device files that arrives as a sticky EventBus
 * message, driving the APlayerHelper singleton through numeric config keys and overlaying a top
 * bar, a bottom bar, a Leanback grid of playback settings, and loading, error and completion
 * layouts. A new list goes through getEventFile to updateCurVideo, which builds the URL and asks
 * the device for stored progress; that callback sets playOffset and runs checkHls, which either
 * fetches transcode resolutions or calls open directly. When the open succeeds, initConfigs builds
 * the settings rows from the player's current values and playback starts. The position is reported
 * back to the device on pause, on state change, on decode or definition change, on completion and
 * on destroy. While a transcode task id is held, a heartbeat is sent every 10 s until stopHls.
 * open() reads mDecode, mVideoUrl and playOffset, so every path that closes the player sets those
 * first.
 */
package com.lenovo.tv.ui.media;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import com.lenovo.tv.R;
import com.lenovo.tv.constant.Constants;
import com.lenovo.tv.constant.OneDeviceApi;
import com.lenovo.tv.db.SharedPreferencesHelper;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.VideoConfig;
import com.lenovo.tv.model.VideoDetail;
import com.lenovo.tv.model.deviceapi.api.OneOSFilePlayAPI;
import com.lenovo.tv.model.deviceapi.api.OneOSHLSAPI;
import com.lenovo.tv.model.deviceapi.api.OneOSHLSTaskAPI;
import com.lenovo.tv.model.deviceapi.api.OneOSHLSTaskSetAPI;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.model.eventbus.EventFileMsg;
import com.lenovo.tv.model.glide.CircleProgressView;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.utils.filelogger.FL;
import com.lenovo.tv.v3.presenter.ConfigPSelect;
import com.lenovo.tv.v3.presenter.ConfigPresenter;
import com.lenovo.tv.v3.ui.video.player.xunlei.APlaybackListener;
import com.lenovo.tv.v3.ui.video.player.xunlei.APlayerHelper;
import com.lenovo.tv.widget.TvSeekBar;
import com.lenovo.tv.widget.popwindow.SubtitleSelectWindow;
import com.lenovo.tv.widget.popwindow.VideoPlayerListWindow;

import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPlayerActivity extends MyBaseActivity implements View.OnClickListener, CustomAdapt {
    private static final String TAG = VideoPlayerActivity.class.getSimpleName();

    /**
     * Created lazily once and reused; each start runs a fresh 6 s countdown that refreshes the
     * clock every second and hides the overlays at the end.
     */
    private CountDownTimer mDismissBottomCountDownTimer;

    private RelativeLayout viewGroup;
    private APlayerHelper aPlayerHelper;

    private TextView mTitleTv;
    private TextView mTimeTv;
    private TextView tvLoadingName;
    private TextView tvSpeed;
    private TextView tvProgress;
    private TextView tvDuration;
    /**
     * Last buffer percentage from onBuffer, used to scale the seek bar's secondary progress.
     */
    private int mBufferPercentage;

    private ImageView imgPlayPause;
    private TvSeekBar tvSeekBar;
    private SubtitleSelectWindow subtitleSelectWindow;
    private VideoPlayerListWindow videoPlayerListWindow;

    private ImageView imgMore;
    private RelativeLayout layoutTop;
    private RelativeLayout layoutMore;
    private LinearLayout layoutLoadingOpen;
    private LinearLayout layoutLoading;
    private LinearLayout layoutError;
    private LinearLayout layoutCompleted;
    private CircleProgressView loadingPv;

    /**
     * Either the direct URL from OneDeviceApi.genOpenUrl or, after startHls succeeds, the
     * transcode stream URL; open() always plays this value.
     */
    private String mVideoUrl;
    /**
     * Position of mCurVideo in mVideos.
     */
    private int mIndex;
    private OneFile mCurVideo;
    /**
     * Transcode task id; when empty, a definition change creates a task with startHls instead of
     * retargeting one with setTaskInfo, and heartbeat() does nothing.
     */
    private String mVhlsId;
    /**
     * "0" or "1", sent to key 209 by open() (any value other than "0" is sent as "1"); playback
     * errors flip it so the retry from the error layout tries the other decoder.
     */
    private String mDecode = "1";
    /**
     * Start position in milliseconds for the next open; -1 means not yet known, and open() clamps
     * it to 0.
     */
    private int playOffset = -1;
    /**
     * The last play list message handled, compared by reference in getEventFile.
     */
    private EventFileMsg mPlayListMsg;
    /**
     * Duration in milliseconds from the last progress tick, reported as both offset and duration
     * when playback completes.
     */
    private int duration = -1;
    private boolean hlsEnable;//是否支持转码

    /**
     * The settings lists below are rebuilt by initConfigs on every open; setConfig clears the
     * selected flags of the list whose row was clicked.
     */
    private final ArrayList<VideoConfig> decodes = new ArrayList<>();
    private final ArrayList<VideoConfig> qualities = new ArrayList<>();
    private final ArrayList<VideoConfig> definitions = new ArrayList<>();
    private final ArrayList<VideoConfig> screenSizes = new ArrayList<>();
    private final ArrayList<VideoConfig> screenModes = new ArrayList<>();
    private final ArrayList<VideoConfig> speeds = new ArrayList<>();
    private final ArrayList<VideoConfig> tracks = new ArrayList<>();
    private final ArrayList<VideoConfig> subtitles = new ArrayList<>();
    private final ArrayList<OneFile> mVideos = new ArrayList<>();

    /**
     * One-thread scheduler for progress ticks; shut down and set to null on cancel, so each start
     * creates a new one.
     */
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Cancels any earlier schedule first so only one tick chain runs; the first tick comes after
     * 350 ms, then one every second.
     */
    public void startUpdateProgressTimer() {
        dismissLoading();
        cancelUpdateProgressTimer();
        if (scheduledExecutorService == null) {
            scheduledExecutorService = new ScheduledThreadPoolExecutor(1);
        }
        scheduledExecutorService.scheduleAtFixedRate(
                this::updateProgress,
                350, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * shutdown stops further runs but does not interrupt a tick already running, which may still
     * post one UI update.
     */
    public void cancelUpdateProgressTimer() {
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
    }

    /**
     * Static forwarder to updateProgress; the instance must not be null.
     */
    public static void relayUpdateProgress(VideoPlayerActivity instance) {
        instance.updateProgress();
    }

    /**
     * Runs on the scheduler thread, so every player read and view update is posted to the UI
     * thread. The long cast keeps duration * percent from overflowing int for durations above
     * about 21,474,836 ms; e.g. 5,400,000 ms with 40% buffered gives a secondary progress of
     * 2,160,000. Labels use seconds: 3,723,000 ms gives 3723 s, shown as 1:02:03.
     */
    public void updateProgress() {
        runOnUiThread(() -> {
            int current = aPlayerHelper.getPosition();
            duration = aPlayerHelper.getDuration();
            tvSeekBar.setMax(duration);
            tvSeekBar.setProgress(current);
            tvSeekBar.setSecondaryProgress((int) ((long) duration * mBufferPercentage / 100));
            tvProgress.setText(DateUtils.formatElapsedTime(current / 1000));
            tvDuration.setText(DateUtils.formatElapsedTime(duration / 1000));
        });
    }

    /**
     * Seek bar drag handling: the progress timer is stopped while dragging so ticks do not move
     * the thumb back, and onSeekComplete restarts it.
     */
    private final TvSeekBar.TvSeekBarListener tvSeekBarListener = new TvSeekBar.TvSeekBarListener() {
        @Override
        public void onStartTrackingTouch(TvSeekBar tvSeekBar, int i) {
            // Stops auto-hide so the bar stays up during the drag.
            cancelDismissBottomTimer();
            cancelUpdateProgressTimer();
        }

        // Only user-driven changes (b true) update the time label; programmatic setProgress calls
        // from updateProgress are skipped.
        @Override
        public void onProgressChanged(TvSeekBar tvSeekBar, int i, boolean b) {
            if (b) {
                tvProgress.setText(DateUtils.formatElapsedTime(i / 1000));
            }
        }

        // Seeks to the released position, clamped at 0; playback and ticks resume in
        // onSeekComplete.
        @Override
        public void onStopTrackingTouch(TvSeekBar tvSeekBar, int i) {
            aPlayerHelper.setPosition(Math.max(0, i), true);
        }
    };

    /**
     * Player callbacks; they update overlays, settings and the progress timer.
     */
    private final APlaybackListener aPlaybackListener = new APlaybackListener() {
        @Override
        public void onBuffer(int i) {
            mBufferPercentage = i;
            showSpeed(i);
        }

        // Only a successful open builds the settings rows from the now-open player and starts
        // playing; focus moves to the video surface so D-pad keys reach onKeyUp. A failed open
        // does nothing here.
        @Override
        public void onOpenComplete(boolean b) {
            if (b) {
                initConfigs();
                aPlayerHelper.play();
                viewGroup.requestFocus();
            }
        }

        // Values below 100 drive the ring; at 100 or more the ring resets to 0 and the opening
        // overlay hides.
        @Override
        public void onOpenProgress(int i) {
            loadingPv.setProgress(i < 100 ? i : 0);
            layoutLoadingOpen.setVisibility(i >= 100 ? GONE : VISIBLE);
        }

        @Override
        public void onPlayComplete(String s) {
            // "0x1" reopens the same URL with the current settings. Any other code logs the URL
            // and code, flips mDecode and shows the error layout, whose click calls open(); e.g. a
            // failure with mDecode "1" retries with key 209 set to "0".
            switch (s) {
                case "0x0"://播放结束
                    onPlayCompleted();
                    break;
                case "0x1":
                    open();
                    break;
                case "0x80000006":
                default:
                    FL.e(TAG, "Url : " + mVideoUrl, new Object[0]);
                    FL.e(TAG, "playRet : " + s, new Object[0]);
                    mDecode = "1".equals(mDecode) ? "0" : "1";
                    layoutError.setVisibility(VISIBLE);
                    layoutError.requestFocus();
                    break;
            }
        }

        // State 4 marks the play/pause button selected and starts progress ticks; state 3 stops
        // ticks and reports the position to the device; any other state only stops ticks.
        @Override
        public void onPlayStateChange(int i, int reason) {
            imgPlayPause.setSelected(i == 4);
            if (i == 4) {
                startUpdateProgressTimer();
            } else if (i == 3) {
                cancelUpdateProgressTimer();
                devicePlayHistory(aPlayerHelper.getPosition(), aPlayerHelper.getDuration());
            } else {
                cancelUpdateProgressTimer();
            }
        }

        // Resumes playback after a seek and restarts the ticks that onStartTrackingTouch
        // cancelled.
        @Override
        public void onSeekComplete() {
            aPlayerHelper.play();
            startUpdateProgressTimer();
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.activity_video_player;
    }

    /**
     * Finishes before any view is built when there is no session or device feature, which is why
     * onPause and onDestroy check aPlayerHelper for null. hlsEnable is read once here. initPlayer
     * runs last because it hands viewGroup to the player; playback itself waits for the play list
     * event delivered after onStart registers.
     */
    @Override
    public void init() {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        if (mLoginSession == null || mLoginSession.getDeviceFeature() == null) {
            finish();
            return;
        }
        hlsEnable = mLoginSession.getDeviceFeature().isHlsEnable();
        initView();
        initConfigView();
        initPlayer();
    }

    private void initView() {
        // viewGroup is both the player's render container and the click target that opens the
        // bottom bar.
        viewGroup = $(R.id.view_group, this);
        loadingPv = $(R.id.progress_download);
        mTitleTv = $(R.id.tv_title);
        mTimeTv = $(R.id.tv_time);
        tvLoadingName = $(R.id.tv_loading_name);
        tvSpeed = $(R.id.tv_speed);
        imgPlayPause = $(R.id.img_play_pause, this);
        tvSeekBar = $(R.id.seek_bar);
        tvSeekBar.setListener(tvSeekBarListener);
        tvProgress = $(R.id.tv_progress);
        tvDuration = $(R.id.tv_duration);
        imgMore = $(R.id.img_more, this);
        layoutTop = $(R.id.layout_top, GONE);
        layoutMore = $(R.id.layout_more, GONE);
        layoutLoadingOpen = $(R.id.layout_loading_open, GONE);
        layoutLoading = $(R.id.layout_loading, GONE);
        layoutError = $(R.id.layout_error, this, GONE);
        layoutCompleted = $(R.id.layout_completed, this, GONE);
    }

    /**
     * objectAdapter holds one ListRow per setting and is filled by initConfigs; the bridge adapter
     * wires click listeners as each row view holder is created.
     */
    private void initConfigView() {
        objectAdapter = new ArrayObjectAdapter();
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter, new ConfigPSelect());
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder vh) {
                setItemOnClickAndSelected(vh);
            }
        });
        verticalGridView = $(R.id.video_config_view, GONE);
        verticalGridView.setClipToPadding(false);
        verticalGridView.setClipChildren(false);
        verticalGridView.setVerticalSpacing(Utils.dip2Px(15));
        verticalGridView.setAdapter(itemBridgeAdapter);
    }

    /**
     * Only row presenters get listeners. A click passes the row's adapter position (for the later
     * refresh), the clicked VideoConfig, and the row id, which initConfigs sets to the header's
     * string resource id and setConfig switches on.
     */
    private void setItemOnClickAndSelected(ItemBridgeAdapter.ViewHolder vh) {
        if (vh.getPresenter() instanceof RowPresenter) {
            RowPresenter.ViewHolder rowViewHolder = ((RowPresenter) vh.getPresenter()).getRowViewHolder(vh.getViewHolder());
            if (rowViewHolder != null) {
                rowViewHolder.setOnItemViewClickedListener(new OnItemViewClickedListener() {
                    @Override
                    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                              RowPresenter.ViewHolder rowViewHolder, Row row) {
                        if (item instanceof VideoConfig) {
                            setConfig(vh.getAdapterPosition(), ((VideoConfig) item), (int) row.getId());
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
     * Casts the presenter without a check, so vh must belong to a RowPresenter row.
     */
    private void setRowViewSelected(ItemBridgeAdapter.ViewHolder vh, boolean isSelected) {
        RowPresenter rowPresenter = ((RowPresenter) vh.getPresenter());
        rowPresenter.setRowViewSelected(rowPresenter.getRowViewHolder(vh.getViewHolder()), isSelected);
    }

    //关闭弹窗，设置播放内容
    private void setSubtitle(String subtitle) {
        // Called from the subtitle window's completion callback, so work is posted to the UI
        // thread. Key 503 takes the chosen subtitle; a negative result shows a toast and clears
        // it. Key 504 is set to "1" either way, then the rows are rebuilt so the new subtitle
        // appears; dismissing the window resumes playback through its dismiss listener.
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                subtitleSelectWindow.dismiss();
                if (aPlayerHelper != null) {
                    int result = aPlayerHelper.setConfig(503, subtitle);
                    if (result < 0) {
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
     * Clicking the already selected entry does nothing. Rows that map straight to a player key
     * clear their list's flags and apply config.getKey() and the value; then the clicked entry is
     * marked and only its row is redrawn. Decode and definition changes pause, store and report
     * the current position into playOffset first, so the reopen resumes there.
     */
    @SuppressLint("NonConstantResourceId")
    private void setConfig(int vhPosition, VideoConfig config, int rowId) {
        if (config.isSelect()) {
            return;
        }
        String value = config.getValue();
        switch (rowId) {
            // The decodes flags are not cleared here because the next open rebuilds them from key
            // 209.
            case R.string.decode:
                aPlayerHelper.pause();
                playOffset = aPlayerHelper.getPosition();
                devicePlayHistory(playOffset, aPlayerHelper.getDuration());
                mDecode = value;
                aPlayerHelper.close();
                hidePlayerInfo();
                ToastHelper.showToast(String.format(getString(R.string.video_config_change), config.getName()));
                break;
            case R.string.quality:
                for (VideoConfig c : qualities) {
                    c.setSelect(false);
                }
                aPlayerHelper.setConfig(config.getKey(), value);
                break;
            case R.string.definition:
                aPlayerHelper.pause();
                playOffset = aPlayerHelper.getPosition();
                devicePlayHistory(playOffset, aPlayerHelper.getDuration());
                // With no task yet a new transcode task is requested; otherwise the existing task
                // is switched to the new definition.
                if (EmptyUtils.isEmpty(mVhlsId)) {
                    startHls(value);
                } else {
                    setTaskInfo(value);
                }
                hidePlayerInfo();
                break;
            case R.string.screen_size:
                for (VideoConfig c : screenSizes) {
                    c.setSelect(false);
                }
                aPlayerHelper.setConfig(config.getKey(), value);
                break;
            case R.string.screen_mode:
                for (VideoConfig c : screenModes) {
                    c.setSelect(false);
                }
                aPlayerHelper.setConfig(config.getKey(), value);
                break;
            case R.string.speed:
                for (VideoConfig c : speeds) {
                    c.setSelect(false);
                }
                aPlayerHelper.setConfig(config.getKey(), value);
                hidePlayerInfo();
                ToastHelper.showToast(String.format(getString(R.string.video_config_change), config.getName().replace("X", "倍速")));
                break;
            case R.string.audio_track:
                for (VideoConfig c : tracks) {
                    c.setSelect(false);
                }
                aPlayerHelper.setConfig(config.getKey(), value);
                hidePlayerInfo();
                ToastHelper.showToast(String.format(getString(R.string.video_config_change), config.getName()));
                break;
            case R.string.subtitle:
                // "-1" is the value of the local-subtitle entry built in initConfigs; it opens the
                // picker and returns before marking anything, since setSubtitle rebuilds the rows
                // itself.
                if ("-1".equals(value)) {
                    aPlayerHelper.pause();
                    showSubtitleSelectWindow();
                    hidePlayerInfo();
                    return;
                }
                for (VideoConfig c : subtitles) {
                    c.setSelect(false);
                }
                // Enables display before choosing the entry; for the hide entry (key 504, value
                // "0") the next line sets 504 back to "0", so the net effect is hidden.
                aPlayerHelper.setConfig(504, "1");
                aPlayerHelper.setConfig(config.getKey(), value);
                break;
            case R.string.play_sequence:
                // Only stored in shared preferences under "video_play_mode"; the player is not
                // touched.
                SharedPreferencesHelper.put("video_play_mode", value);
                break;
        }
        // Marks the clicked entry even for decode and definition, whose rows are rebuilt on the
        // next open or on failure.
        config.setSelect(true);
        updateConfig(vhPosition);
    }

    /**
     * Rebuilds every settings row from the player's current values; each VideoConfig carries the
     * player key, label, value and a selected flag found by comparing against the player's value.
     * Each ListRow id is the header's string resource id, which setConfig switches on. Runs after
     * a successful open, after a subtitle change and after a failed definition change.
     */
    private void initConfigs() {
        objectAdapter.clear();

        String hw = aPlayerHelper.getConfig(209);
        decodes.clear();//解码
        decodes.add(new VideoConfig(209, getString(R.string.decode_hw), "1", "1".equals(hw)));
        decodes.add(new VideoConfig(209, getString(R.string.decode_soft), "0", "0".equals(hw)));
        ArrayObjectAdapter objectAdapter1 = new ArrayObjectAdapter(new ConfigPresenter(this));
        objectAdapter1.addAll(0, decodes);
        HeaderItem headerItem = new HeaderItem(R.string.decode, getString(R.string.decode));
        ListRow listRow = new ListRow(R.string.decode, headerItem, objectAdapter1);
        objectAdapter.add(listRow);

        qualities.clear();//画质
        String softProfile = aPlayerHelper.getConfig(234);
        boolean isSupport = "1".equals(softProfile);
        String paramOfHdr = aPlayerHelper.getConfig(233);
        String hdr = aPlayerHelper.getConfig(235);
        // The quality row is only shown when both key 234 and key 233 report "1".
        if (isSupport && "1".equals(paramOfHdr)) {
            qualities.add(new VideoConfig(235, getString(R.string.HDR), "1", "1".equals(hdr)));
            qualities.add(new VideoConfig(235, getString(R.string.SDR), "0", "0".equals(hdr)));
            objectAdapter1 = new ArrayObjectAdapter(new ConfigPresenter(this));
            objectAdapter1.addAll(0, qualities);
            headerItem = new HeaderItem(R.string.quality, getString(R.string.quality));
            listRow = new ListRow(R.string.quality, headerItem, objectAdapter1);
            objectAdapter.add(listRow);
        }

        definitions.clear();//分辨率
        // Definitions come from resolutions fetched by getVideoInfo; key -1 marks them as not a
        // player key, and setConfig handles them through transcoding. "original" gets a localized
        // label and is selected when no transcode definition is active.
        if (!EmptyUtils.isEmpty(resolutions)) {
            for (VideoDetail d : resolutions) {
                String definition = d.getType();
                definitions.add(new VideoConfig(-1, "original".equals(definition) ?
                        getString(R.string.definition_original) : definition, definition, this.definition.equals(definition)));
            }
            objectAdapter1 = new ArrayObjectAdapter(new ConfigPresenter(this));
            objectAdapter1.addAll(0, definitions);
            headerItem = new HeaderItem(R.string.definition, getString(R.string.definition));
            listRow = new ListRow(R.string.definition, headerItem, objectAdapter1);
            objectAdapter.add(listRow);
        }

        screenSizes.clear();//屏幕尺寸
        String defaultSS = aPlayerHelper.getConfig(203);
        String finalSS = aPlayerHelper.getConfig(204);
        // An empty current value falls back to the default so the original entry is selected.
        // Fixed ratios equal to the default are skipped to avoid duplicates: default "16;9" with
        // no current value gives original (selected), 21:9 and 4:3.
        if (EmptyUtils.isEmpty(finalSS)) {
            finalSS = defaultSS;
        }
        screenSizes.add(new VideoConfig(204, getString(R.string.screen_size_original), defaultSS, defaultSS.equals(finalSS)));
        if (!"21;9".equals(defaultSS))
            screenSizes.add(new VideoConfig(204, getString(R.string.screen_size_21_9), "21;9", "21;9".equals(finalSS)));
        if (!"16;9".equals(defaultSS))
            screenSizes.add(new VideoConfig(204, getString(R.string.screen_size_16_9), "16;9", "16;9".equals(finalSS)));
        if (!"4;3".equals(defaultSS))
            screenSizes.add(new VideoConfig(204, getString(R.string.screen_size_4_3), "4;3", "4;3".equals(finalSS)));
        objectAdapter1 = new ArrayObjectAdapter(new ConfigPresenter(this));
        objectAdapter1.addAll(0, screenSizes);
        headerItem = new HeaderItem(R.string.screen_size, getString(R.string.screen_size));
        listRow = new ListRow(R.string.screen_size, headerItem, objectAdapter1);
        objectAdapter.add(listRow);

        screenModes.clear();
        String screenMode = aPlayerHelper.getConfig(202);
        screenModes.add(new VideoConfig(202, getString(R.string.screen_mode_0), "0", "0".equals(screenMode)));
        screenModes.add(new VideoConfig(202, getString(R.string.screen_mode_1), "1", "1".equals(screenMode)));
        screenModes.add(new VideoConfig(202, getString(R.string.screen_mode_2), "2", "2".equals(screenMode)));
        objectAdapter1 = new ArrayObjectAdapter(new ConfigPresenter(this));
        objectAdapter1.addAll(0, screenModes);
        headerItem = new HeaderItem(R.string.screen_mode, getString(R.string.screen_mode));
        listRow = new ListRow(R.string.screen_mode, headerItem, objectAdapter1);
        objectAdapter.add(listRow);

        speeds.clear();//倍速
        // Speeds are percent strings; if the player reports any other value, no entry is selected.
        String speed = aPlayerHelper.getConfig(104);
        speeds.add(new VideoConfig(104, getString(R.string.speed_50), "50", "50".equals(speed)));
        speeds.add(new VideoConfig(104, getString(R.string.speed_100), "100", "100".equals(speed)));
        speeds.add(new VideoConfig(104, getString(R.string.speed_125), "125", "125".equals(speed)));
        speeds.add(new VideoConfig(104, getString(R.string.speed_150), "150", "150".equals(speed)));
        speeds.add(new VideoConfig(104, getString(R.string.speed_200), "200", "200".equals(speed)));
        objectAdapter1 = new ArrayObjectAdapter(new ConfigPresenter(this));
        objectAdapter1.addAll(0, speeds);
        headerItem = new HeaderItem(R.string.speed, getString(R.string.speed));
        listRow = new ListRow(R.string.speed, headerItem, objectAdapter1);
        objectAdapter.add(listRow);

        tracks.clear();//音轨
        String defaultTrack = aPlayerHelper.getConfig(403);
        // An empty 402 value yields no entry, so no track row is shown.
        String allTracks = aPlayerHelper.getConfig(402);
        // Each semicolon-separated track becomes an entry whose value is its index and whose label
        // is "音轨#n" plus the readable name from Utils.abbrToStr when that name is not empty.
        String[] tracksTmp = EmptyUtils.isEmpty(allTracks) ? new String[0] : allTracks.split(";");
        for (int i = 0; i < tracksTmp.length; i++) {
            String track = "音轨#" + (i + 1);//音轨默认值
            String str = Utils.abbrToStr(tracksTmp[i]);
            if (!EmptyUtils.isEmpty(str)) {
                track += "-" + str;
            }
            tracks.add(new VideoConfig(403, track, String.valueOf(i), defaultTrack.equals(String.valueOf(i))));
        }
        if (tracks.size() != 0) {
            objectAdapter1 = new ArrayObjectAdapter(new ConfigPresenter(this));
            objectAdapter1.addAll(0, tracks);
            headerItem = new HeaderItem(R.string.audio_track, getString(R.string.audio_track));
            listRow = new ListRow(R.string.audio_track, headerItem, objectAdapter1);
            objectAdapter.add(listRow);
        }

        subtitles.clear();//字幕
        // The subtitle row is added before its adapter is filled; later items go straight into
        // objectAdapter1, which the row already holds.
        objectAdapter1 = new ArrayObjectAdapter(new ConfigPresenter(this));
        HeaderItem headerItem1 = new HeaderItem(R.string.subtitle, getString(R.string.subtitle));
        ListRow listRow1 = new ListRow(R.string.subtitle, headerItem1, objectAdapter1);
        objectAdapter.add(listRow1);

        aPlayerHelper.getConfig(501);
        String enable = aPlayerHelper.getConfig(504);
        String defaultSubtitle = aPlayerHelper.getConfig(506);
        String defaultText = aPlayerHelper.getConfig(505);
        // Each semicolon-separated entry uses its second comma field unless that field is missing
        // or "unknown", and paths under SUBTITLE_DOWNLOAD_DIR lose that prefix. Empty entries are
        // skipped but still count in i, so values stay aligned with the player's indexes:
        // "a.srt,unknown;;b,English" gives "a.srt" with value "0" and "English" with value "2".
        String[] subtitleTmp = defaultText.split(";");
        for (int i = 0; i < subtitleTmp.length; i++) {
            if (!EmptyUtils.isEmpty(subtitleTmp[i])) {
                String[] subTrack = subtitleTmp[i].split(",");
                String subtitle;
                if (subTrack.length > 1 && !"unknown".equals(subTrack[1])) {
                    subtitle = subTrack[1];
                } else {
                    subtitle = subTrack[0];
                }
                if (!EmptyUtils.isEmpty(subtitle) && subtitle.startsWith(Constants.SUBTITLE_DOWNLOAD_DIR)) {
                    subtitle = subtitle.replace(Constants.SUBTITLE_DOWNLOAD_DIR, "");
                }
                VideoConfig config = new VideoConfig(506, subtitle, String.valueOf(i), defaultSubtitle.equals(String.valueOf(i)));//字幕
                subtitles.add(config);
                objectAdapter1.add(config);
            }
        }
        // Both fixed entries are inserted at index 0 in the list and the adapter alike, so the
        // final order is hide, local, then the tracks.
        VideoConfig addSubtitle = new VideoConfig(504, getString(R.string.subtitle_local), "-1", "-1".equals(enable));//字幕
        subtitles.add(0, addSubtitle);
        objectAdapter1.add(0, addSubtitle);
        VideoConfig hide = new VideoConfig(504, getString(R.string.subtitle_hide), "0", "0".equals(enable));//字幕
        subtitles.add(0, hide);
        objectAdapter1.add(0, hide);
    }

    /**
     * The player is a shared singleton; this activity installs its listener and container and
     * releases it with destroy() in onDestroy.
     */
    private void initPlayer() {
        aPlayerHelper = APlayerHelper.getInstance();
        aPlayerHelper.setPlaybackListener(aPlaybackListener);
        aPlayerHelper.setViewGroup(viewGroup);
    }

    /**
     * Clears all status overlays, then configures the player from a freshly read session (the
     * session token goes into key 1107), the decoder from mDecode and the start offset from
     * playOffset (-1 becomes 0). The result arrives through onOpenProgress and onOpenComplete.
     */
    private void open() {
        dismissLoading();
        layoutCompleted.setVisibility(GONE);
        layoutLoading.setVisibility(GONE);
        layoutError.setVisibility(GONE);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        aPlayerHelper.setConfig(1107, "session:" + mLoginSession.getSession() + "\r\n");
        aPlayerHelper.setConfig(1115, "1");
        aPlayerHelper.setConfig(236, "1");
        aPlayerHelper.setConfig(209, "0".equals(mDecode) ? "0" : "1");
        aPlayerHelper.setConfig(102, String.valueOf(Math.max(0, playOffset)));
        aPlayerHelper.open(mVideoUrl);
    }

    /**
     * Taps on the video are ignored while the completed or error layout is up; those layouts retry
     * with open(), using the already flipped decoder after an error.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_group:
                if (layoutCompleted.getVisibility() == VISIBLE
                        || layoutError.getVisibility() == VISIBLE) {
                    return;
                }
                startDismissBottomTimer();
                showMoreLayout();
                break;
            case R.id.layout_completed:
            case R.id.layout_error:
                open();
                break;
            case R.id.img_play_pause:
                toPlay();
                break;
            case R.id.img_more:
                showControlView();
                break;
        }
    }

    /**
     * Back is always handled here. Other keys are ignored unless the player is playing or paused,
     * so overlays cannot open during loading or after an error. Each handled key restarts the 6 s
     * auto-hide. Left and right only open the bottom bar when neither the grid nor the bar is
     * showing, so those keys can move focus inside them.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkBack();
            return true;
        }
        if (!aPlayerHelper.isPlaying() && !aPlayerHelper.isPaused()) {
            return true;
        }
        startDismissBottomTimer();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (verticalGridView.getVisibility() != VISIBLE) {
                    showControlView();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (verticalGridView.getVisibility() != VISIBLE && layoutMore.getVisibility() != VISIBLE) {
                    showMoreLayout();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                showMoreLayout();
                toPlay();
                break;
            case KeyEvent.KEYCODE_ENTER:
                showMoreLayout();
                toPlay();
                break;
            case KeyEvent.KEYCODE_MENU:
                showVideoPlayerList();
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Does nothing when the player is neither paused nor playing.
     */
    private void toPlay() {
        if (aPlayerHelper.isPaused()) {
            aPlayerHelper.play();
        } else if (aPlayerHelper.isPlaying()) {
            aPlayerHelper.pause();
        }
    }

    /**
     * The first back closes any overlay; back with no overlay showing finishes the activity.
     */
    private void checkBack() {
        if (layoutTop.getVisibility() == VISIBLE
                || layoutMore.getVisibility() == VISIBLE
                || verticalGridView.getVisibility() == VISIBLE) {
            hidePlayerInfo();
        } else {
            finish();
        }
    }

    /**
     * The settings grid and the bottom bar are never shown together; both share the top bar, and
     * the grid takes focus.
     */
    private void showControlView() {
        layoutMore.setVisibility(GONE);
        layoutTop.setVisibility(VISIBLE);
        verticalGridView.setVisibility(VISIBLE);
        verticalGridView.requestFocus();
    }

    private void showMoreLayout() {
        verticalGridView.setVisibility(GONE);
        layoutTop.setVisibility(VISIBLE);
        layoutMore.setVisibility(VISIBLE);
    }

    /**
     * Rebinds every item of the row at that position so changed selection flags redraw; positions
     * outside the adapter are ignored.
     */
    private void updateConfig(int vhPosition) {
        if (vhPosition >= 0 && vhPosition < objectAdapter.size()) {
            Object config = objectAdapter.get(vhPosition);
            if (config instanceof ListRow) {
                ObjectAdapter adapter = ((ListRow) config).getAdapter();
                adapter.notifyItemRangeChanged(0, adapter.size());
            }
        }
    }

    /**
     * Current transcode definition, "original" when no transcoding is in effect; stopHls resets
     * it.
     */
    private String definition = "original";

    /**
     * Focus returns to the video container so keys keep reaching onKeyUp, and the auto-hide timer
     * is stopped since nothing is left to hide.
     */
    private void hidePlayerInfo() {
        layoutTop.setVisibility(GONE);
        layoutMore.setVisibility(GONE);
        verticalGridView.setVisibility(GONE);

        viewGroup.requestFocus();
        cancelDismissBottomTimer();
    }

    private void hidePlayerListPop() {
        if (videoPlayerListWindow != null) {
            videoPlayerListWindow.dismiss();
        }
    }

    private void cancelDismissBottomTimer() {
        if (mDismissBottomCountDownTimer != null) {
            mDismissBottomCountDownTimer.cancel();
        }
    }

    /**
     * Cancelling before start makes every call restart the full countdown: keys at 0 s and 4 s
     * hide the overlays at 10 s.
     */
    private void startDismissBottomTimer() {
        cancelDismissBottomTimer();
        if (mDismissBottomCountDownTimer == null) {
            mDismissBottomCountDownTimer = new CountDownTimer(6 * 1000, 1000) {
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
     * While a token refresh is needed it retries every 2 s on the main looper. The query fills
     * resolutions on success; either outcome then opens the video, so a failure only means no
     * definition row.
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
        mLoginSession = LoginManage.getInstance().getLoginSession();
        OneOSHLSTaskAPI api = new OneOSHLSTaskAPI(mLoginSession);
        api.setListener(new OneOSHLSTaskAPI.OnHLSListener() {
            @Override
            public void onStart(String path) {

            }

            @Override
            public void onSuccess(String path, ArrayList<VideoDetail> videoDetails) {
                resolutions.clear();
                if (!EmptyUtils.isEmpty(videoDetails)) {
                    resolutions.addAll(videoDetails);
                }
                open();
            }

            @Override
            public void onFailure(String path, int errcode, String errMsg) {
                open();
            }
        });
        api.getVideoInfo(mCurVideo.getPath());
    }

    /**
     * Key 105's value is shown as KB/s, and the loading overlay stays up while buffering is below
     * 100.
     */
    private void showSpeed(int percentage) {
        tvSpeed.setText(aPlayerHelper.getConfig(105) + "KB/s");
        layoutLoading.setVisibility(percentage < 100 ? VISIBLE : GONE);
    }

    /**
     * Transcode definitions for the current file; checkHls clears it for each new video.
     */
    private final ArrayList<VideoDetail> resolutions = new ArrayList<>();

    /**
     * Heartbeat posts use the activity as token so cancelHeartbeat removes only them.
     */
    private final Handler mHandler = new Handler();

    /**
     * Each call sends one heartbeat for mVhlsId and schedules the next one 10 s later; the chain
     * ends when mVhlsId is emptied by stopHls or the posts are removed.
     */
    private void heartbeat() {
        if (EmptyUtils.isEmpty(mVhlsId)) {
            return;
        }
        new OneOSHLSAPI(mLoginSession).manageHls("heartbeat", mVhlsId);
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                heartbeat();
            }
        }, VideoPlayerActivity.this, SystemClock.uptimeMillis() + 10000);
    }

    private void cancelHeartbeat() {
        mHandler.removeCallbacksAndMessages(this);
    }

    /**
     * Resolutions are only queried when the device supports transcoding and the file is larger
     * than 20 MiB (20,971,520 bytes); smaller files open directly and get no definition row.
     */
    private void checkHls() {
        resolutions.clear();
        if (hlsEnable && mCurVideo.getSize() > 20 * 1024 * 1024) {
            getVideoInfo();
        } else {
            open();
        }
    }

    /**
     * Requests a transcode stream at the given definition. On success a different existing task is
     * stopped first; that must happen before definition is assigned, because stopHls resets it to
     * "original". The new URL is built from the session's IP and port, the player is closed and
     * the heartbeat restarts. On failure the rows are rebuilt, which reverts the selection since
     * definition is unchanged, and playback resumes.
     */
    private void startHls(String definition) {
        if (isNeedRefreshToken()) {
            new Handler(Looper.myLooper()).postDelayed(() -> startHls(definition), 2000);
            return;
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        OneOSHLSAPI api = new OneOSHLSAPI(mLoginSession);
        api.setListener(new OneOSHLSAPI.OnHLSListener() {
            @Override
            public void onStart(String path) {
                showLoading(R.string.definition_loading, false);
            }

            @Override
            public void onSuccess(String path, String taskId, String url) {
                if (!EmptyUtils.isEmpty(mVhlsId) && !mVhlsId.equalsIgnoreCase(taskId)) {
                    stopHls();
                }
                mVhlsId = taskId;
                VideoPlayerActivity.this.definition = definition;
                mVideoUrl = "http://" + mLoginSession.getIp() + ":" + mLoginSession.getPort() + url;
                aPlayerHelper.close();
                heartbeat();
                ToastHelper.showToast(String.format(getString(R.string.video_config_change),
                        "original".equals(VideoPlayerActivity.this.definition) ? getString(R.string.definition_original) : VideoPlayerActivity.this.definition));
            }

            @Override
            public void onFailure(String path, int errcode, String errMsg) {
                ToastHelper.showToast(String.format(getString(R.string.definition_err), errMsg));
                initConfigs();
                aPlayerHelper.play();
            }
        });
        api.getHlsUrl(mCurVideo.getPath(), definition);
    }

    /**
     * Retargets the existing task to the new definition and keeps mVideoUrl as it is; success and
     * failure are handled as in startHls.
     */
    private void setTaskInfo(String definition) {
        OneOSHLSTaskSetAPI api = new OneOSHLSTaskSetAPI(mLoginSession);
        api.setListener(new OneOSHLSTaskSetAPI.OnHLSListener() {
            @Override
            public void onStart(String path) {
                showLoading(R.string.definition_loading, false);
            }

            @Override
            public void onSuccess(String path) {
                VideoPlayerActivity.this.definition = definition;
                aPlayerHelper.close();
                ToastHelper.showToast(String.format(getString(R.string.video_config_change),
                        "original".equals(VideoPlayerActivity.this.definition) ? getString(R.string.definition_original) : VideoPlayerActivity.this.definition));
            }

            @Override
            public void onFailure(String path, int errcode, String errMsg) {
                ToastHelper.showToast(String.format(getString(R.string.definition_err), errMsg));
                initConfigs();
                aPlayerHelper.play();
            }
        });
        api.setTaskInfo(mVhlsId, definition);
    }

    /**
     * Always stops the heartbeat and resets definition. The id is cleared before the stop request
     * so any heartbeat already queued finds no id; calling it again is a no-op.
     */
    private void stopHls() {
        cancelHeartbeat();
        definition = "original";
        if (EmptyUtils.isEmpty(mVhlsId)) {
            return;
        }
        String vhlsId = mVhlsId;
        mVhlsId = null;
        new OneOSHLSAPI(mLoginSession).manageHls("stop", vhlsId);
    }

    /**
     * Retries every 2 s while a token refresh is needed. The window is built once per video, bound
     * to the current path (updateCurVideo discards it), and its dismissal resumes playback,
     * including the dismiss done by setSubtitle.
     */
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
        if (subtitleSelectWindow == null) {
            subtitleSelectWindow = new SubtitleSelectWindow(this, mLoginSession, mCurVideo.getPath());
            subtitleSelectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    aPlayerHelper.play();
                }
            });
            subtitleSelectWindow.setOnClickItemListener(new SubtitleSelectWindow.OnClickItemListener() {
                @Override
                public void onComplete(String subtitle) {
                    setSubtitle(subtitle);
                }
            });
        }
        subtitleSelectWindow.showAtLocation(mLoginSession, getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
    }

    /**
     * The window is built once over mVideos; choosing another entry dismisses it and switches
     * video, while choosing the current one does nothing. setCurPosition runs on every show so the
     * highlight follows mIndex.
     */
    private void showVideoPlayerList() {
        hidePlayerInfo();
        if (videoPlayerListWindow == null) {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            videoPlayerListWindow = new VideoPlayerListWindow<>(VideoPlayerActivity.this, mLoginSession, mIndex, mVideos);
            videoPlayerListWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            videoPlayerListWindow.setOnClickItemListener(new VideoPlayerListWindow.OnClickItemListener() {
                @Override
                public void onClick(int position) {
                    if (mIndex != position) {
                        videoPlayerListWindow.dismiss();
                        updateCurVideo(position);
                    }
                }
            });
        }
        videoPlayerListWindow.setCurPosition(mIndex);
        videoPlayerListWindow.showAtLocation(
                getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Sticky delivery hands over a list posted before registration. An empty list finishes the
     * activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void getEventFile(EventFileMsg eventFileMsg) {
        // onStart registers again and the same sticky list comes again: only a new list restarts.
        if (eventFileMsg == mPlayListMsg) {
            return;
        }
        mPlayListMsg = eventFileMsg;
        mVideos.clear();
        mVideos.addAll(eventFileMsg.getOneFileList());
        if (!EmptyUtils.isEmpty(mVideos)) {
            updateCurVideo(eventFileMsg.getStartIndex());
        } else {
            FL.e(TAG, "play list empty , finish", new Object[0]);
            finish();
        }
    }

    /**
     * An out-of-range index falls back to 0, so finishing the last of n videos (index n) wraps to
     * the first. The old entry's selected flag is cleared, the subtitle window is discarded, and
     * devicePlayHistory(-1, -1) only reads stored progress; its callback sets playOffset and calls
     * checkHls, which leads to open().
     */
    private void updateCurVideo(int index) {
        if (index < 0 || index >= mVideos.size()) {
            index = 0;
        }
        mIndex = index;
        if (mCurVideo != null) {
            mCurVideo.setSelect(false);
        }
        mCurVideo = mVideos.get(mIndex);
        mCurVideo.setSelect(true);
        mVideoUrl = OneDeviceApi.genOpenUrl(mLoginSession, mCurVideo);
        mTitleTv.setText(mCurVideo.getName());
        tvLoadingName.setText(mCurVideo.getName());
        if (subtitleSelectWindow != null) {
            subtitleSelectWindow.dismiss();
            subtitleSelectWindow = null;
        }
        playOffset = -1;
        devicePlayHistory(-1, -1);
    }

    /**
     * Reports offset equal to duration so the device records the video as finished, ends any
     * transcode task, then moves to the next entry.
     */
    private void onPlayCompleted() {
        hidePlayerListPop();
        hidePlayerInfo();
        devicePlayHistory(duration, duration);
        stopHls();
        playOffset = 0;
        tvSeekBar.setProgress(0);
        ToastHelper.showToast("自动播放下一个视频");
        updateCurVideo(mIndex + 1);
    }

    /**
     * Reports or reads progress for the current video.
     */
    private void devicePlayHistory(final int offset, final int duration) {
        devicePlayHistory(offset, duration, mCurVideo);
    }

    /**
     * Retries every 2 s with the same captured video while a token refresh is needed. A negative
     * offset sends no data and only reads. Otherwise it sends min(offset, duration), the duration
     * and a finished flag, which is 1 when offset equals duration, e.g. 90,000 of 90,000 ms.
     */
    private void devicePlayHistory(final int offset, final int duration, final OneFile video) {
        if (isNeedRefreshToken()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    devicePlayHistory(offset, duration, video);
                }
            }, 2000);
            return;
        }
        OneOSFilePlayAPI playAPI = new OneOSFilePlayAPI(mLoginSession);
        if (offset >= 0) {
            playAPI.setData(Math.min(offset, duration), duration, offset == duration ? 1 : 0);
        }
        playAPI.setOnListener(new OneOSFilePlayAPI.OnPlayListener() {
            @Override
            public void onStart(String path) {

            }

            @Override
            public void onSuccess(String path, int playedDuration, int playedOffset) {
                // A positive stored offset becomes the next start point, but a fully watched entry
                // (offset equal to duration, e.g. 90,000 of 90,000) restarts at 0.
                if (playedOffset > 0) {
                    playOffset = playedOffset;
                }
                if (playedDuration == playedOffset) {
                    playOffset = 0;
                }
                // Only read calls go on to checkHls, so progress writes never trigger a reopen.
                if (offset < 0) {
                    checkHls();
                }
            }

            @Override
            public void onFailure(String path, int errCode, String errMsg) {
                if (offset < 0) {
                    checkHls();
                }
            }
        });
        playAPI.manage(video.getPath(), video.getFid());
    }

    /**
     * AutoSize adapts this screen by width against a 960 dp design.
     */
    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public float getSizeInDp() {
        return 960;
    }

    /**
     * Density is recomputed on every call so resources the framework fetches match the 960 dp
     * width base.
     */
    @Override
    public Resources getResources() {
        AutoSizeCompat.autoConvertDensity(super.getResources(), 960, true);
        return super.getResources();
    }

    /**
     * Registration delivers the sticky play list right away; onStop unregisters, so a return to
     * the screen delivers the same message again, which getEventFile skips.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Stops timers and any transcode task, reports the final position if a video is open, then
     * destroys the shared player. The null check covers init finishing before initPlayer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelDismissBottomTimer();
        cancelUpdateProgressTimer();
        stopHls();
        if (aPlayerHelper == null) {
            return;
        }
        if (aPlayerHelper.isPlaying() || aPlayerHelper.isPaused()) {
            devicePlayHistory(aPlayerHelper.getPosition(), aPlayerHelper.getDuration());
        }
        aPlayerHelper.destroy();
    }

    /**
     * Same handling as the back key in onKeyUp.
     */
    @Override
    public void onBackPressed() {
        checkBack();
    }

    /**
     * Reports the position while a video is open, then lets the player handle the pause; null when
     * init finished early.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (aPlayerHelper == null) {
            return;
        }
        if (aPlayerHelper.isPlaying() || aPlayerHelper.isPaused()) {
            devicePlayHistory(aPlayerHelper.getPosition(), aPlayerHelper.getDuration());
        }
        aPlayerHelper.activityPause();
    }

    /**
     * Pairs with the registration in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
