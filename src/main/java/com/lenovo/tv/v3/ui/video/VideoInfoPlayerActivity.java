/*
 * Plays one smart-video entry from the device on a TV screen and shows its details and episodes,
 * identified by the "seid" intent extra. init() fetches the entry with getSmartVideoList(), makes
 * the first video current through updateCurInfo(), then calls getHistory() for a resume point,
 * checkHls() and open(). From open(), the player's listener takes over: once the stream opens,
 * onOpenComplete builds the settings rows and seeks or plays. The current video, its URL, the
 * resume offset, the decoder choice and any HLS session are shared fields that several paths
 * change. Playback position is written back as history on pause, on switching video, on completion
 * and on destroy.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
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
import com.lenovo.tv.v3.presenter.VideoHPresenter;
import com.lenovo.tv.v3.ui.video.player.xunlei.APlaybackListener;
import com.lenovo.tv.v3.ui.video.player.xunlei.APlayerHelper;
import com.lenovo.tv.widget.ScaleLayout;
import com.lenovo.tv.widget.TvSeekBar;
import com.lenovo.tv.widget.popwindow.SubtitleSelectWindow;
import com.lenovo.tv.widget.popwindow.VideoInfoWindow;
import com.lenovo.tv.widget.popwindow.VideoPlayerListWindow;

import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

/**
 * Screen layout adapts to a 960-wide design through CustomAdapt (getSizeInDp, isBaseOnWidth) and
 * getResources(). Every click listener set with this routes into onClick, which switches on the
 * view id.
 */
public class VideoInfoPlayerActivity extends MyBaseActivity implements View.OnClickListener, CustomAdapt {
    private static final String TAG = "VideoInfoPlayerActivity";
    private TextView tvSpeed;
    /**
     * Set only by enterFullScreen and exitFullScreen; onKeyUp, onClick and checkBack all branch on
     * it.
     */
    private boolean isFullScreen;
    private VideoInfoWindow videoInfoWindow;
    private VideoPlayerListWindow videoPlayerListWindow;
    private SubtitleSelectWindow subtitleSelectWindow;
    /**
     * Hides the full-screen overlays 6 s after the last key; built once and restarted by cancel
     * and start.
     */
    private CountDownTimer mDismissBottomCountDownTimer;
    /**
     * Switches the small preview to full screen after 10 s without a key in small mode.
     */
    private CountDownTimer mEnterFullScreenTimer;
    private TextView tvFileName, tvFilePath, tvFileSize, mTitleTv, mTimeTv, tvName, tvLoadingName, tvScore, tvActors, tvInfo, tvIntro, tvDirectors, tvDuration, tvProgress, tvFull, tvStar;
    private LinearLayout layoutVideoInfo, layoutLoading, layoutLoadingOpen, layoutError, layoutCompleted, layoutFileInfo, layoutSeries, layoutScore;
    private CircleProgressView loadingPv;
    /**
     * Comes from APlayerHelper.getInstance(), so initPlayer reattaches this activity's listener
     * and view group to that shared instance.
     */
    private APlayerHelper aPlayerHelper;
    /**
     * mVhlsId is non-empty only between a successful startHls and stopHls. mDecode is written to
     * player key 209 on every open(): "0" selects the soft option, anything else "1". mVideoUrl is
     * the URL the next open() plays, either the direct smart-video URL or an HLS URL.
     */
    private String seid, mVhlsId, mDecode = "1", mVideoUrl;
    /**
     * In series mode the same list fills the episode grid, so a grid position and a list index
     * refer to the same video.
     */
    private ArrayList<Video> videos;
    private SmartVideo mSmartVideo;
    private OneFile mOneFile;
    private ImageView imgMore, imgPlayPause, imgFull, imgStar;
    private VerticalGridView configGridView;


    private ItemBridgeAdapter configBridgeAdapter;
    private ArrayObjectAdapter configAdapter;

    private final int duration = -1;
    /**
     * playOffset starts at -1, meaning nothing to seek to, but updateCurInfo resets it to 0. From
     * then on onOpenComplete always seeks, to 0 when there is no history. mBufferPercentage feeds
     * the secondary progress in refreshProgress.
     */
    private int mIndex, mBufferPercentage, playOffset = -1;
    /**
     * hlsEnable comes from the device feature at init. isSeries comes from the intent and chooses
     * between the episode grid and the file-info panel.
     */
    private boolean hlsEnable, isSeries;
    private ScaleLayout scaleStar, scaleFull;
    /**
     * curVideo is the one being played. selectVideo is the one focused in the grid or picked in
     * the list window, and changeCur switches to it.
     */
    private Video curVideo, selectVideo;
    private RelativeLayout smallPlayer, layoutTop, layoutMore, layoutInfo;
    private CardView viewGroup;
    private TvSeekBar seekBar;
    private ProgressBar progressBar;

    /**
     * Each list mirrors the option objects in one settings row. setConfig clears the selection
     * flags in the matching list before marking the chosen option, so each row keeps a single
     * tick.
     */
    private final ArrayList<VideoConfig> decodes = new ArrayList<>();
    private final ArrayList<VideoConfig> qualities = new ArrayList<>();
    private final ArrayList<VideoConfig> imgStrong = new ArrayList<>();
    private final ArrayList<VideoConfig> imgStrongCompare = new ArrayList<>();
    private final ArrayList<VideoConfig> definitions = new ArrayList<>();
    private final ArrayList<VideoConfig> screenSizes = new ArrayList<>();
    private final ArrayList<VideoConfig> screenModes = new ArrayList<>();
    private final ArrayList<VideoConfig> speeds = new ArrayList<>();
    private final ArrayList<VideoConfig> tracks = new ArrayList<>();
    private final ArrayList<VideoConfig> subtitles = new ArrayList<>();
    /**
     * Seek bar values are player positions. While the user drags, only the elapsed label follows
     * the thumb. For example, 125000 / 1000 = 125 is formatted as "02:05".
     */
    private final TvSeekBar.TvSeekBarListener tvSeekBarListener = new TvSeekBar.TvSeekBarListener() {
        @Override
        public void onProgressChanged(TvSeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                tvProgress.setText(DateUtils.formatElapsedTime(progress / 1000));
            }
        }

        @Override
        public void onStartTrackingTouch(TvSeekBar seekBar, int progress) {
            // Both timers stop so the overlay stays up and the periodic refresh cannot pull the
            // thumb back to the playing position mid-drag.
            cancelDismissBottomTimer();
            cancelUpdateProgressTimer();
        }

        @Override
        public void onStopTrackingTouch(TvSeekBar seekBar, int progress) {
            // Negative positions are clamped to 0. onSeekComplete then resumes playback and
            // restarts the progress timer.
            progress = Math.max(0, progress);
            aPlayerHelper.setPosition(progress, true);
        }
    };
    /**
     * Receives the player's callbacks and moves the screen between the loading, playing, completed
     * and error states.
     */
    private final APlaybackListener aPlaybackListener = new APlaybackListener() {
        @Override
        public void onBuffer(int percentage) {
            mBufferPercentage = percentage;
            // A buffer below 100 keeps the loading overlay with the transfer rate visible.
            showSpeed(percentage);
        }

        @Override
        public void onOpenProgress(int progress) {
            // The open ring shows 0 to 99, then resets to 0 and its layout is hidden once progress
            // reaches 100.
            loadingPv.setProgress(progress < 100 ? progress : 0);
            layoutLoadingOpen.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onOpenComplete(boolean isSuccess) {
            if (isSuccess) {
                // The rows are rebuilt from the player's current values for the stream just
                // opened, so tracks and subtitles match the new file. The resume position is then
                // applied: seek when playOffset is 0 or more, otherwise play directly.
                initConfigs();
                if (playOffset >= 0) {
                    aPlayerHelper.setPosition(playOffset, false);
                } else {
                    aPlayerHelper.play();
                }
            }
        }

        @Override
        public void onPlayStateChange(int playResult, int prePlayResult) {
            // State 4 counts as playing and runs the progress timer. State 3 also saves the
            // position as history; every other state only stops the timer.
            imgPlayPause.setSelected(playResult == 4);
            if (playResult == 4) {     //playing
                startUpdateProgressTimer();
            } else if (playResult == 3) {
                cancelUpdateProgressTimer();
                updateHistory(aPlayerHelper.getPosition(), aPlayerHelper.getDuration());
            } else {
                cancelUpdateProgressTimer();
            }
        }

        @Override
        public void onSeekComplete() {
            // Every seek, including the resume seek after open, ends in play().
            aPlayerHelper.play();
            startUpdateProgressTimer();
        }

        @Override
        public void onPlayComplete(String ret) {
            // Each return code gets its own handling: "0x0" runs the end-of-video flow, "0x1"
            // reopens the current URL, and any other code shows the error layout, which takes
            // focus in full screen.
            switch (ret) {
                case "0x0":
                    onPlayCompleted();
                    break;
                case "0x1":
                    open();
                    break;
                case "0x80000006":
                    // switch the decoder for the next attempt, then report the error
                    mDecode = "1".equals(mDecode) ? "0" : "1";
                default:
                    FL.e(TAG, "Url : " + mVideoUrl);
                    FL.e(TAG, "playRet : " + ret);
                    layoutError.setVisibility(View.VISIBLE);
                    if (isFullScreen) {
                        layoutError.requestFocus();
                    }
                    break;
            }
        }
    };
    private String definition = "original";

    private void cancelDismissBottomTimer() {
        if (mDismissBottomCountDownTimer != null) {
            mDismissBottomCountDownTimer.cancel();
        }
    }

    private void cancelEnterTimer() {
        if (mEnterFullScreenTimer != null) {
            mEnterFullScreenTimer.cancel();
        }
    }

    private void cancelHeartbeat() {
        // Drops every message posted on mHandler with this activity as token, which ends the
        // repeating heartbeat.
        mHandler.removeCallbacksAndMessages(this);
    }

    /**
     * Switches playback to selectVideo. History for the old video must be saved before
     * updateCurInfo replaces curVideo, because updateHistory(int, int) reports for curVideo.
     * stopHls ends any transcode session and resets the definition. getHistory(true) then asks for
     * the new video's resume point and goes on to checkHls and open.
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

    /**
     * Back works in steps: in full screen it first closes open overlays, then leaves full screen;
     * in small mode it finishes the activity.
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

    private void checkHls() {
        // Cleared first so a previous video's resolutions cannot produce a definition row for this
        // one.
        resolutions.clear();
        // Files larger than 20 * 1024 * 1024 = 20,971,520 bytes on a device with HLS enabled first
        // ask for the available resolutions. Both branches end in open().
        if (hlsEnable && mOneFile.getSize() > 20 * 1024 * 1024) {
            getVideoInfo();
        } else {
            open();
        }
    }

    /**
     * Stretches the player box to the full display in pixels and centres it. If the completed or
     * error layout is showing, it gets focus so a centre key press reaches onClick and reopens the
     * video.
     */
    private void enterFullScreen() {
        cancelEnterTimer();
        isFullScreen = true;
        progressBar.setVisibility(View.GONE);
        layoutInfo.setVisibility(View.GONE);
        layoutSeries.setVisibility(View.GONE);
        layoutFileInfo.setVisibility(View.GONE);
        getWindow().getDecorView().setBackgroundResource(R.drawable.transparent);

        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) smallPlayer.getLayoutParams();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        params.height = displayMetrics.heightPixels;
        params.width = displayMetrics.widthPixels;
        params.setMargins(0, 0, 0, 0);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        smallPlayer.setLayoutParams(params);
        smallPlayer.setPadding(0, 0, 0, 0);
        smallPlayer.setFocusable(false);
        smallPlayer.setFocusableInTouchMode(false);
        progressBar.setVisibility(View.GONE);

        View view = null;
        if (layoutCompleted.getVisibility() == View.VISIBLE) {
            view = layoutCompleted;
        } else if (layoutError.getVisibility() == View.VISIBLE) {
            view = layoutError;
        }
        if (view != null) {
            view.requestFocus();
        }
    }

    /**
     * Puts the player back into its 460 x 300 dp box at 42 dp from the top left and shows the
     * episode grid or the file info. The small player takes focus, and the 10 s timer is restarted
     * so an idle screen returns to full screen.
     */
    private void exitFullScreen() {
        isFullScreen = false;

        progressBar.setVisibility(View.VISIBLE);
        layoutInfo.setVisibility(View.VISIBLE);
        layoutSeries.setVisibility(isSeries ? View.VISIBLE : View.GONE);
        layoutFileInfo.setVisibility(isSeries ? View.GONE : View.VISIBLE);
        getWindow().getDecorView().setBackgroundResource(R.drawable.bg_tv);

        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) smallPlayer.getLayoutParams();
        params.height = Utils.dip2Px(300);
        params.width = Utils.dip2Px(460);
        params.setMargins(Utils.dip2Px(42), Utils.dip2Px(42), 0, 0);
        params.removeRule(RelativeLayout.CENTER_IN_PARENT);

        smallPlayer.setLayoutParams(params);
        smallPlayer.setPadding(Utils.dip2Px(3), Utils.dip2Px(3),
                Utils.dip2Px(3), Utils.dip2Px(3));
        smallPlayer.setFocusable(true);
        smallPlayer.setFocusableInTouchMode(true);
        smallPlayer.requestFocus();

        startEnterTimer();
    }

    /**
     * With isVidReqParam true, history is asked for curVideo's vid. With false the vid is null,
     * and onSuccess makes the video matching the returned vid current, which lets a series resume
     * at the last watched episode. While a token refresh is pending, the call is retried every 2
     * s.
     */
    private void getHistory(boolean isVidReqParam) {
        if (isNeedRefreshToken()) {
            retryHandler.postDelayed(
                    () -> getHistory(isVidReqParam),
                    2000L
            );
            return;
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        SmartVideoAPI.OnPlayListener callback = new SmartVideoAPI.OnPlayListener() {
            @Override
            public void onStart(String api) {

            }

            @Override
            public void onSuccess(String api, int duration, int position, String vid) {
                if (!isVidReqParam) {
                    for (Video video : videos) {
                        if (video.getVid().equals(vid)) {
                            updateCurInfo(video);
                            break;
                        }
                    }
                }
                // A positive position becomes the resume point. A history whose position equals
                // its duration counts as finished and restarts at 0: for example 5400000 / 5400000
                // gives playOffset 0.
                if (position > 0) {
                    playOffset = position;
                }
                if (duration == position) {
                    playOffset = 0;
                }
                checkHls();
            }

            @Override
            public void onFailure(String api, int errorNo, String errorMsg) {
                // A failed lookup still plays, from the offset updateCurInfo left at 0.
                checkHls();
            }
        };
        SmartVideoAPI smartVideoAPI = new SmartVideoAPI(mLoginSession);
        smartVideoAPI.setOnPlayListener(callback);
        smartVideoAPI.getHistory(mSmartVideo.getSeid(), isVidReqParam ? curVideo.getVid() : null);
    }

    /**
     * Loads the entry for seid and returns without action when there is no login session. A null
     * entry or an empty video list shows a toast and finishes the activity.
     */
    private void getSmartVideoList() {
        if (isNeedRefreshToken()) {
            retryHandler.postDelayed(
                    this::getSmartVideoList,
                    2000L
            );
            return;
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        if (mLoginSession == null) {
            return;
        }
        SmartVideoAPI.OnGetSmartVideoInfoListener callback = new SmartVideoAPI.OnGetSmartVideoInfoListener() {
            @Override
            public void onStart(String api) {
                showLoading(R.string.loading, false);
            }

            @Override
            public void onSuccess(String api, SmartVideo smartVideo) {
                mSmartVideo = smartVideo;
                if (mSmartVideo == null) {
                    ToastHelper.showToast("video null");
                    finish();
                    return;
                }

                videos = mSmartVideo.getVideos();
                if (EmptyUtils.isEmpty(videos)) {
                    ToastHelper.showToast("video null");
                    finish();
                    return;
                }
                // The first video is made current before history picks another, so curVideo,
                // mOneFile and mVideoUrl are never null when getHistory runs.
                updateCurInfo(videos.get(0));
                initData();
                if (isSeries) {
                    objectAdapter.addAll(0, videos);
                }
                // A series asks which episode was last watched (null vid); a single video asks for
                // its own vid.
                getHistory(!isSeries);
            }

            @Override
            public void onFailure(String api, int errorNo, String errorMsg) {
                dismissLoading();
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, errorMsg));
            }
        };
        SmartVideoAPI smartVideoApi = new SmartVideoAPI(mLoginSession);
        smartVideoApi.setOnGetSmartVideoInfoListener(callback);
        smartVideoApi.getSmartVideoInfo(seid);
    }

    /**
     * Fills resolutions with the transcode options for the current file. Success and failure both
     * continue to open(), so playback never waits on this list; an empty list only hides the
     * definition row.
     */
    private void getVideoInfo() {
        if (isNeedRefreshToken()) {
            retryHandler.postDelayed(
                    this::getVideoInfo,
                    2000L
            );
            return;
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        OneOSHLSTaskAPI hlsTaskAPI = new OneOSHLSTaskAPI(mLoginSession);
        hlsTaskAPI.setListener(new OneOSHLSTaskAPI.OnHLSListener() {
            @Override
            public void onStart(String api) {

            }

            @Override
            public void onSuccess(String api, ArrayList<VideoDetail> videoInfo) {
                resolutions.clear();
                if (!EmptyUtils.isEmpty(videoInfo)) {
                    resolutions.addAll(videoInfo);
                }
                open();
            }

            @Override
            public void onFailure(String api, int errorNo, String errorMsg) {
                open();
            }
        });
        hlsTaskAPI.getVideoInfo(mOneFile.getPath());
    }

    /**
     * mHandler carries only the heartbeat, posted with this activity as token. retryHandler
     * carries the 2 s token-refresh retries and is cleared in onDestroy.
     */
    private final Handler mHandler = new Handler();
    private final Handler retryHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<VideoDetail> resolutions = new ArrayList<>();

    /**
     * Keeps the HLS session alive every 10 s for as long as mVhlsId is set. Once stopHls clears
     * the id, the next run returns without rescheduling.
     */
    private void heartbeat() {
        if (EmptyUtils.isEmpty(mVhlsId)) {
            return;
        }
        new OneOSHLSAPI(mLoginSession).manageHls("heartbeat", mVhlsId);
        // posted with this activity as token so cancelHeartbeat() can remove it
        mHandler.postAtTime(this::heartbeat, this, SystemClock.uptimeMillis() + 10000L);
    }

    /**
     * Closes all full-screen overlays and stops the auto-hide countdown so it cannot fire on
     * already hidden views.
     */
    private void hidePlayerInfo() {
        layoutTop.setVisibility(View.GONE);
        layoutMore.setVisibility(View.GONE);
        configGridView.setVisibility(View.GONE);
        cancelDismissBottomTimer();
    }

    private void hidePlayerListPop() {
        if (videoPlayerListWindow != null) {
            videoPlayerListWindow.dismiss();
        }
    }

    /**
     * Each row view created by the adapter gets its item click listener in
     * setItemOnClickAndSelected. The grid starts hidden and is shown by showControlView.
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
     * Rebuilds every settings row from the player's current values, so it can be called again
     * after any change. Each row's id is the string resource id of its header, and setConfig
     * switches on that id. Each option holds the player config key, a label, the value to write
     * and whether it is current.
     */
    private void initConfigs() {
        configAdapter.clear();

        //decode
        decodes.clear();
        // Both options use key 209, the same key open() sets from mDecode, so after the decoder is
        // toggled the row shows what the player actually uses.
        String actualDecode = aPlayerHelper.getConfig(209);
        decodes.add(new VideoConfig(209, getString(R.string.decode_hw), "1", "1".equals(actualDecode)));
        decodes.add(new VideoConfig(209, getString(R.string.decode_soft), "0", "0".equals(actualDecode)));
        Presenter decodePresenter = new ConfigPresenter(this);
        ArrayObjectAdapter decodeAdapter = new ArrayObjectAdapter(decodePresenter);
        decodeAdapter.addAll(0, decodes);
        HeaderItem decodeHeader = new HeaderItem(R.string.decode, getString(R.string.decode));
        ListRow listRow = new ListRow(R.string.decode, decodeHeader, decodeAdapter);
        configAdapter.add(listRow);

        //quality HDR or SDR
        qualities.clear();
        String isSupportHDR = aPlayerHelper.getConfig(233);
        String isDeviceSupportHDR = aPlayerHelper.getConfig(234);
        String isPlayHDR = aPlayerHelper.getConfig(235);
        // The HDR/SDR row appears only when both of these values are "1".
        if ("1".equals(isDeviceSupportHDR) && "1".equals(isSupportHDR)) {
            qualities.add(new VideoConfig(235, getString(R.string.HDR), "1", "1".equals(isPlayHDR)));
            qualities.add(new VideoConfig(235, getString(R.string.SDR), "0", "0".equals(isPlayHDR)));
            Presenter qualityPresenter = new ConfigPresenter(this);
            ArrayObjectAdapter qualityAdapter = new ArrayObjectAdapter(qualityPresenter);
            qualityAdapter.addAll(0, qualities);
            HeaderItem qualityHeader = new HeaderItem(R.string.quality, getString(R.string.quality));
            ListRow qualityRow = new ListRow(R.string.quality, qualityHeader, qualityAdapter);
            configAdapter.add(qualityRow);
        }

        //Hls definition
        definitions.clear();
        // The definition row appears only when getVideoInfo returned resolutions. Its key -1 is
        // never sent to the player, because setConfig handles this row through HLS calls. The tick
        // follows the definition field, not the player.
        if (!EmptyUtils.isEmpty(resolutions)) {
            for (VideoDetail videoDetail : resolutions) {
                String type = videoDetail.getType();
                String name = ("original").equals(type) ? getString(R.string.definition_original) : type;
                definitions.add(new VideoConfig(-1, name, type, definition.equals(type)));
            }
            Presenter definitionPresenter = new ConfigPresenter(this);
            ArrayObjectAdapter definitionAdapter = new ArrayObjectAdapter(definitionPresenter);
            definitionAdapter.addAll(0, definitions);
            HeaderItem definitionHeader = new HeaderItem(R.string.definition, getString(R.string.definition));
            ListRow definitionRow = new ListRow(R.string.definition, definitionHeader, definitionAdapter);
            configAdapter.add(definitionRow);
        }

        //screen size
        screenSizes.clear();
        String sourceSize = aPlayerHelper.getConfig(203);
        String playSize = aPlayerHelper.getConfig(204);
        // An empty play size counts as the source size, so the original option is ticked.
        if (EmptyUtils.isEmpty(playSize)) {
            playSize = sourceSize;
        }
        screenSizes.add(new VideoConfig(204, getString(R.string.screen_size_original), sourceSize, sourceSize.equals(playSize)));
        // Each fixed ratio is skipped when it equals the source, so no ratio is listed twice. For
        // example, source "4;3" gives original, 21;9 and 16;9.
        if (!"21;9".equals(sourceSize)) {
            screenSizes.add(new VideoConfig(204, getString(R.string.screen_size_21_9), "21;9", "21;9".equals(playSize)));
        }
        if (!"16;9".equals(sourceSize)) {
            screenSizes.add(new VideoConfig(204, getString(R.string.screen_size_16_9), "16;9", "16;9".equals(playSize)));
        }
        if (!"4;3".equals(sourceSize)) {
            screenSizes.add(new VideoConfig(204, getString(R.string.screen_size_4_3), "4;3", "4;3".equals(playSize)));
        }
        Presenter sizePresenter = new ConfigPresenter(this);
        ArrayObjectAdapter sizeAdapter = new ArrayObjectAdapter(sizePresenter);
        sizeAdapter.addAll(0, screenSizes);
        HeaderItem sizeHeader = new HeaderItem(R.string.screen_size, getString(R.string.screen_size));
        ListRow sizeRow = new ListRow(R.string.screen_size, sizeHeader, sizeAdapter);
        configAdapter.add(sizeRow);

        //screen mode
        screenModes.clear();
        String screenMode = aPlayerHelper.getConfig(202);
        screenModes.add(new VideoConfig(202, getString(R.string.screen_mode_0), "0", "0".equals(screenMode)));
        screenModes.add(new VideoConfig(202, getString(R.string.screen_mode_1), "1", "1".equals(screenMode)));
        screenModes.add(new VideoConfig(202, getString(R.string.screen_mode_2), "2", "2".equals(screenMode)));
        Presenter modePresenter = new ConfigPresenter(this);
        ArrayObjectAdapter modeAdapter = new ArrayObjectAdapter(modePresenter);
        modeAdapter.addAll(0, screenModes);
        HeaderItem modeHeader = new HeaderItem(R.string.screen_mode, getString(R.string.screen_mode));
        ListRow modeRow = new ListRow(R.string.screen_mode, modeHeader, modeAdapter);
        configAdapter.add(modeRow);

        //speed
        speeds.clear();
        String speed = aPlayerHelper.getConfig(104);
        // Values are percentages as strings, from "50" to "200"; the option equal to key 104 is
        // ticked.
        speeds.add(new VideoConfig(104, getString(R.string.speed_50), "50", "50".equals(speed)));
        speeds.add(new VideoConfig(104, getString(R.string.speed_100), "100", "100".equals(speed)));
        speeds.add(new VideoConfig(104, getString(R.string.speed_125), "125", "125".equals(speed)));
        speeds.add(new VideoConfig(104, getString(R.string.speed_150), "150", "150".equals(speed)));
        speeds.add(new VideoConfig(104, getString(R.string.speed_200), "200", "200".equals(speed)));
        Presenter speedPresenter = new ConfigPresenter(this);
        ArrayObjectAdapter speedAdapter = new ArrayObjectAdapter(speedPresenter);
        speedAdapter.addAll(0, speeds);
        HeaderItem speedHeader = new HeaderItem(R.string.speed,
                getString(R.string.speed));
        ListRow speedRow = new ListRow(R.string.speed, speedHeader, speedAdapter);
        configAdapter.add(speedRow);

        //audio track
        tracks.clear();
        String curTrackNo = aPlayerHelper.getConfig(403);
        String allTracks = aPlayerHelper.getConfig(402);
        // The track list is split on ";". Each label is a fixed prefix with the 1-based number,
        // plus "-" and the Utils.abbrToStr result when that is not empty. The value is the 0-based
        // index compared with key 403. For example, "a;b" gives values "0" and "1".
        String[] trackArray = allTracks.split(";");
        if (!EmptyUtils.isEmpty(allTracks) && trackArray.length != 0) {
            for (int i = 0; i < trackArray.length; i++) {
                String key = "音轨#" + (i + 1);
                String value = Utils.abbrToStr(trackArray[i]);
                if (!EmptyUtils.isEmpty(value)) {
                    key = key + "-" + value;
                }
                String index = String.valueOf(i);
                tracks.add(new VideoConfig(403, key, index, curTrackNo.equals(index)));
            }
            Presenter trackPresenter = new ConfigPresenter(this);
            ArrayObjectAdapter trackAdapter = new ArrayObjectAdapter(trackPresenter);
            trackAdapter.addAll(0, tracks);
            HeaderItem trackHeader = new HeaderItem(R.string.audio_track,
                    getString(R.string.audio_track));
            ListRow trackRow = new ListRow(R.string.audio_track, trackHeader, trackAdapter);
            configAdapter.add(trackRow);
        }

        //subtitle
        subtitles.clear();
        Presenter subtitlePresenter = new ConfigPresenter(this);
        ArrayObjectAdapter subAdapter = new ArrayObjectAdapter(subtitlePresenter);
        HeaderItem subHeader = new HeaderItem(R.string.subtitle, getString(R.string.subtitle));
        ListRow subRow = new ListRow(R.string.subtitle, subHeader, subAdapter);
        // The row is added while still empty and filled through subAdapter below. The subtitles
        // list is kept in step with it so setConfig can clear the ticks.
        configAdapter.add(subRow);
        aPlayerHelper.getConfig(501);
        String actualSubScr = aPlayerHelper.getConfig(504);
        String actualSub = aPlayerHelper.getConfig(506);
        String capTxt = aPlayerHelper.getConfig(505);
        // Entries are split on ";" and their fields on ",". The second field is the label unless
        // it is missing or "unknown", and the download-directory prefix is removed from it. The
        // value is the entry's position, and empty entries still count. For example,
        // "p,x;;q,unknown" gives "x" with "0" and "q" with "2".
        String[] info = capTxt.split(";");
        for (int i = 0; i < info.length; i++) {
            String item = info[i];
            if (!EmptyUtils.isEmpty(item)) {
                String[] detail = item.split(",");
                String name;
                if (detail.length > 1 && !"unknown".equals(detail[1])) {
                    name = detail[1];
                } else {
                    name = detail[0];
                }
                if (!EmptyUtils.isEmpty(name) && name.startsWith(Constants.SUBTITLE_DOWNLOAD_DIR)) {
                    name = name.replace(Constants.SUBTITLE_DOWNLOAD_DIR, "");
                }
                String index = String.valueOf(i);
                VideoConfig videoConfig = new VideoConfig(506, name, index, actualSub.equals(index));
                subtitles.add(videoConfig);
                subAdapter.add(videoConfig);
            }
        }
        // The two fixed options are inserted at the front one after the other, so the hide option
        // (504 = "0") ends up first and the local-file option (value "-1") second. In setConfig,
        // "-1" opens the file picker instead of setting a value.
        VideoConfig videoConfig = new VideoConfig(504, getString(R.string.subtitle_local), "-1", "-1".equals(actualSubScr));
        subtitles.add(0, videoConfig);
        subAdapter.add(0, videoConfig);
        videoConfig = new VideoConfig(504, getString(R.string.subtitle_hide), "0", "0".equals(actualSubScr));
        subtitles.add(0, videoConfig);
        subAdapter.add(0, videoConfig);
    }

    private void initData() {
        if (curVideo == null) {
            return;
        }
        // A star value of 1 shows the starred icon and label, and manageSmartVideo keeps this flag
        // in step.
        boolean isStar = mSmartVideo.getStar() == 1;
        imgStar.setImageResource(isStar ? R.drawable.selector_icon_unstar : R.drawable.selector_icon_star);
        tvStar.setText(isStar ? "已收藏" : "收藏");
        tvName.setText(mSmartVideo.getName());
        tvScore.setText(curVideo.getScore());
        layoutScore.setVisibility(EmptyUtils.isEmpty(curVideo.getScore()) ? View.GONE : View.VISIBLE);
        tvActors.setText(Html.fromHtml(String.format(getString(R.string.video_actors), "<font color=\"#FFFFFF\">" + curVideo.getActors() + "</font>")));
        tvDirectors.setText(Html.fromHtml(String.format(getString(R.string.video_directors), "<font color=\"#FFFFFF\">" + curVideo.getDirectors() + "</font>")));
        // Builds the info line as area and genre with spaces removed, joined by "/", then the year
        // after a space. For example, "US", "Drama", "2010" gives "US/Drama 2010". With all three
        // empty, the view is hidden.
        StringBuilder builder = new StringBuilder();
        if (!EmptyUtils.isEmpty(curVideo.getArea())) {
            builder.append(curVideo.getArea().replace(" ", ""));
        }
        if (!EmptyUtils.isEmpty(curVideo.getGenre())) {
            if (builder.length() > 0) {
                builder.append("/");
            }
            builder.append(curVideo.getGenre().replace(" ", ""));
        }
        StringBuilder builder1 = new StringBuilder();
        if (!EmptyUtils.isEmpty(curVideo.getYear())) {
            builder1.append(curVideo.getYear());
        }
        if (builder1.length() > 0) {
            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append(builder1);
        }
        tvInfo.setText(builder);
        tvInfo.setVisibility(builder.length() > 0 ? View.VISIBLE : View.GONE);
        tvIntro.setText(Html.fromHtml(String.format(getString(R.string.video_introduction), "<font color=\"#FFFFFF\">" + curVideo.getIntro() + "</font>")));
    }

    private void initPlayer() {
        aPlayerHelper = APlayerHelper.getInstance();
        // The listener must be attached before getSmartVideoList leads to open(), or the open and
        // completion callbacks would be lost.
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
        seekBar = (TvSeekBar) $(R.id.seek_bar);
        seekBar.setListener(tvSeekBarListener);
        layoutTop = (RelativeLayout) $(R.id.layout_top, View.GONE);
        layoutMore = (RelativeLayout) $(R.id.layout_more, View.GONE);
        layoutLoading = (LinearLayout) $(R.id.layout_loading, View.GONE);
        layoutLoadingOpen = (LinearLayout) $(R.id.layout_loading_open, View.GONE);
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
        // The thin progress bar is hidden while the small player has focus, which shows the
        // player's focus frame instead.
        smallPlayer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                progressBar.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
            }
        });

        scaleFull = (ScaleLayout) $(R.id.scale_layout_full, this);
        scaleFull.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                imgFull.setSelected(hasFocus);
                tvFull.setTextColor(getResources().getColor(hasFocus ?
                        R.color.focus_color_text : R.color.white60));
            }
        });

        scaleStar = (ScaleLayout) $(R.id.scale_layout_star, this);
        scaleStar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                imgStar.setSelected(hasFocus);
                tvStar.setTextColor(getResources().getColor(hasFocus ?
                        R.color.focus_color_text : R.color.white60));
            }
        });

        // In series mode, episodes sit in a two-column grid. Clicking the episode that is already
        // current goes to full screen; clicking another one switches to it through changeCur.
        VideoHPresenter presenter = null;
        if (isSeries) {
            presenter = new VideoHPresenter(this, mLoginSession);
            objectAdapter = new ArrayObjectAdapter(presenter);
            itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter);
            itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
                @Override
                public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectVideo != null) {
                                if (curVideo.getVid().equals(selectVideo.getVid())) {
                                    enterFullScreen();
                                } else {
                                    changeCur();
                                }
                            }
                        }
                    });
                }
            });
            verticalGridView = (VerticalGridView) $(R.id.grid_view_video);
            verticalGridView.setNumColumns(2);
            // Horizontal spacing is 24 / 2 = 12 dp.
            verticalGridView.setHorizontalSpacing(Utils.dip2Px(24 / 2));
            verticalGridView.setVerticalSpacing(Utils.dip2Px(28));
            verticalGridView.setAdapter(itemBridgeAdapter);
            verticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent,
                                                      RecyclerView.ViewHolder child, int position, int subposition) {
                    // The bounds check keeps selectVideo unchanged when the grid reports a
                    // position outside the loaded list.
                    if (!EmptyUtils.isEmpty(videos) && position >= 0 && position < videos.size()) {
                        selectVideo = videos.get(position);
                    }
                }
            });
        }

        // exitFullScreen is applied last, so the screen starts in small mode with the player
        // focused and the 10 s timer running.
        initPlayerView();
        initConfigView();
        exitFullScreen();
    }

    /**
     * Static entry point for refreshing another instance's progress views; like refreshProgress it
     * touches views, so it must be called on the main thread.
     */
    public static void invokeUpdateProgress(VideoInfoPlayerActivity instance) {
        instance.refreshProgress();
    }

    /**
     * Copies the player's position and duration to both bars and labels. The buffered part is
     * duration * percent / 100, computed in long because the product can pass the int maximum. For
     * example, 600000 at 50 gives 300000.
     */
    private void refreshProgress() {
        int position = aPlayerHelper.getPosition();
        int duration = aPlayerHelper.getDuration();
        progressBar.setMax(duration);
        progressBar.setProgress(position);
        progressBar.setSecondaryProgress((int) ((long) duration * mBufferPercentage / 100));
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        seekBar.setSecondaryProgress((int) ((long) duration * mBufferPercentage / 100));
        tvProgress.setText(DateUtils.formatElapsedTime(position / 1000));
        tvDuration.setText(DateUtils.formatElapsedTime(duration / 1000));
    }

    /**
     * Adds the entry to favourites when isAdd is true and removes it otherwise. On success the
     * local star flag is updated, so the next click on the star button does the opposite.
     */
    private void manageSmartVideo(boolean isAdd) {
        if (isNeedRefreshToken()) {
            retryHandler.postDelayed(
                    () -> manageSmartVideo(isAdd),
                    2000L
            );
            return;
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        SmartVideoAPI.OnManageSmartVideoListener callback = new SmartVideoAPI.OnManageSmartVideoListener() {
            @Override
            public void onStart(String api) {
                showLoading(R.string.loading, false);
            }

            @Override
            public void onSuccess(String api, SmartVideo smartVideo) {
                dismissLoading();
                int stringId;
                if (isAdd) {
                    mSmartVideo.setStar(1);
                    tvStar.setText("已收藏");
                    imgStar.setImageResource(R.drawable.selector_icon_unstar);
                    stringId = R.string.video_success_star;
                } else {
                    mSmartVideo.setStar(0);
                    tvStar.setText("收藏");
                    imgStar.setImageResource(R.drawable.selector_icon_star);
                    stringId = R.string.video_success_unstar;
                }
                ToastHelper.showToast(stringId);
            }

            @Override
            public void onFailure(String api, int errorNo, String errorMsg) {
                dismissLoading();
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, errorMsg));
            }
        };
        SmartVideoAPI smartVideoAPI = new SmartVideoAPI(mLoginSession);
        smartVideoAPI.setOnManageSmartVideoListener(callback);
        ArrayList<String> seids = new ArrayList<>();
        seids.add(mSmartVideo.getSeid());
        smartVideoAPI.star(isAdd, seids);
    }

    /**
     * Records the whole video as watched, since offset equals duration and the finished flag
     * becomes 1. With more than one video, it moves to the next one cyclically and resets the
     * decoder option. With a single video, it shows the completed layout with full bars.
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
            // The direct URL is rebuilt because stopHls ended any HLS session, so a reopen from
            // the completed layout plays the original file.
            mVideoUrl = OneDeviceApi.genSmartVideoUrl(mLoginSession, mSmartVideo.getSeid(), curVideo.getVid());
            progressBar.setProgress(progressBar.getMax());
            seekBar.setProgress(seekBar.getMax());
            layoutCompleted.setVisibility(View.VISIBLE);
            if (isFullScreen) {
                layoutCompleted.requestFocus();
            }


        }
    }

    /**
     * Every start of playback goes through here: it clears the loading, error and completed
     * overlays and passes the current session as "session:<token>\r\n" under key 1107. The decoder
     * choice from mDecode is applied before open. The result arrives through onOpenProgress and
     * onOpenComplete.
     */
    private void open() {
        dismissLoading();
        layoutCompleted.setVisibility(View.GONE);
        layoutLoading.setVisibility(View.GONE);
        layoutError.setVisibility(View.GONE);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        aPlayerHelper.setConfig(1107, "session:" + mLoginSession.getSession() + "\r\n");
        aPlayerHelper.setConfig(1115, "1");
        aPlayerHelper.setConfig(236, "1");
        aPlayerHelper.setConfig(209, "0".equals(mDecode) ? "0" : "1");
        aPlayerHelper.open(mVideoUrl);
    }

    /**
     * Applies an option picked in the settings grid. Picking the option already ticked does
     * nothing. pos is the row's position in configAdapter and id is the row's header string id.
     * Cases that break out of the switch share the tail that writes key and value to the player
     * and ticks the option.
     */
    @SuppressLint("NonConstantResourceId")
    private void setConfig(final int pos, final VideoConfig config, int id) {
        if (config.isSelect()) {
            return;
        }
        String value = config.getValue();
        switch (id) {
            case R.string.audio_track:
                for (VideoConfig config1 : tracks) {
                    config1.setSelect(false);
                }
                aPlayerHelper.setConfig(config.getKey(), value);
                hidePlayerInfo();
                String toastTxt = String.format(getString(R.string.video_config_change), config.getName());
                ToastHelper.showToast(toastTxt);
                config.setSelect(true);
                updateConfig(pos);
                return;
            case R.string.decode:
                // The decoder can only change on a new open, so the position is saved as both
                // resume offset and history, and the player is closed; open() then writes the new
                // mDecode under key 209.
                aPlayerHelper.pause();
                playOffset = aPlayerHelper.getPosition();
                updateHistory(playOffset, aPlayerHelper.getDuration());
                mDecode = value;
                aPlayerHelper.close();
                hidePlayerInfo();
                toastTxt = String.format(getString(R.string.video_config_change), config.getName());
                ToastHelper.showToast(toastTxt);
                config.setSelect(true);
                updateConfig(pos);
                return;
            case R.string.definition:
                // The first definition change starts an HLS session; later ones change the
                // existing session's task. The tick set here is corrected by initConfigs if the
                // request fails.
                aPlayerHelper.pause();
                playOffset = aPlayerHelper.getPosition();
                updateHistory(playOffset, aPlayerHelper.getDuration());
                if (EmptyUtils.isEmpty(mVhlsId)) {
                    startHls(value);
                } else {
                    setTaskInfo(value);
                }
                hidePlayerInfo();
                config.setSelect(true);
                updateConfig(pos);
                return;
            case R.string.image_strong:
                for (VideoConfig config1 : imgStrong) {
                    config1.setSelect(false);
                }
                break;
            case R.string.image_strong_compare:
                for (VideoConfig config1 : imgStrongCompare) {
                    config1.setSelect(false);
                }
                break;
            case R.string.play_sequence:
                // The value is only stored in preferences; nothing in this activity reads it back.
                SharedPreferencesHelper.put("video_play_mode", value);
                config.setSelect(true);
                updateConfig(pos);
                return;
            case R.string.quality:
                for (VideoConfig config1 : qualities) {
                    config1.setSelect(false);
                }
                break;
            case R.string.screen_mode:
                for (VideoConfig config1 : screenModes) {
                    config1.setSelect(false);
                }
                break;
            case R.string.screen_size:
                for (VideoConfig config1 : screenSizes) {
                    config1.setSelect(false);
                }
                break;
            case R.string.speed:
                for (VideoConfig config1 : speeds) {
                    config1.setSelect(false);
                }
                aPlayerHelper.setConfig(config.getKey(), value);
                hidePlayerInfo();
                // The toast replaces "X" in the option label with a fixed suffix.
                toastTxt = String.format(getString(R.string.video_config_change), config.getName().replace("X", "倍速"));
                ToastHelper.showToast(toastTxt);
                config.setSelect(true);
                updateConfig(pos);
                return;
            case R.string.subtitle:
                // Value "-1" is the local-file option. Playback pauses while the picker is open,
                // and nothing is ticked because a file is not chosen yet.
                if ("-1".equals(value)) {
                    aPlayerHelper.pause();
                    showSubtitleSelectWindow();
                    hidePlayerInfo();
                    return;
                }
                for (VideoConfig config1 : subtitles) {
                    config1.setSelect(false);
                }
                // Key 504 is set to "1" before the shared tail writes the chosen index under 506.
                aPlayerHelper.setConfig(504, "1");
                break;
            default:
                config.setSelect(true);
                updateConfig(pos);
                return;
        }
        aPlayerHelper.setConfig(config.getKey(), value);
        config.setSelect(true);
        updateConfig(pos);
    }

    /**
     * Row views come from a RowPresenter. A click passes the item with its row position and the
     * row id, which is the header's string id, on to setConfig.
     */
    private void setItemOnClickAndSelected(ItemBridgeAdapter.ViewHolder viewHolder) {
        if (viewHolder.getPresenter() instanceof RowPresenter) {
            RowPresenter presenter = (RowPresenter) viewHolder.getPresenter();
            RowPresenter.ViewHolder rowViewHolder = presenter.getRowViewHolder(
                    viewHolder.getViewHolder());
            if (rowViewHolder == null) {
                return;
            }
            rowViewHolder.setOnItemViewClickedListener(new OnItemViewClickedListener() {
                @Override
                public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder clickedRowViewHolder, Row row) {
                    if (item instanceof VideoConfig) {
                        int pos = viewHolder.getAdapterPosition();
                        VideoConfig config = (VideoConfig) item;
                        setConfig(pos, config, (int) row.getId());
                    }
                }
            });
            rowViewHolder.setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
                @Override
                public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder selectedRowViewHolder, Row row) {
                }
            });
        }
    }

    /**
     * Casts without checking, so it requires a view holder whose presenter is a RowPresenter.
     */
    private void setRowViewSelected(ItemBridgeAdapter.ViewHolder viewHolder, boolean hasFocus) {
        RowPresenter rowPresenter = (RowPresenter) viewHolder.getPresenter();
        rowPresenter.setRowViewSelected(rowPresenter.getRowViewHolder(viewHolder.getViewHolder()), hasFocus);
    }

    /**
     * The picker callback may arrive off the main thread, so the work is posted with
     * runOnUiThread, and skipped if the activity is finishing. A negative result from key 503
     * shows a failure toast and resets the path to "". The rows are then rebuilt so the new
     * subtitle appears.
     */
    private void setSubtitle(final String subsitle) {
        if(isFinishing()){
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                subtitleSelectWindow.dismiss();
                if (aPlayerHelper != null) {
                    int ret = aPlayerHelper.setConfig(503, subsitle);
                    Log.e(TAG, "ret === " + ret);
                    if (0 > ret) {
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
     * Changes the definition of the existing HLS session. On success the new definition is kept
     * and the player is closed. On failure the definition field is unchanged, so initConfigs
     * restores the old tick, and playback resumes.
     */
    private void setTaskInfo(final String actual) {
        OneOSHLSTaskSetAPI hlsTaskSetAPI = new OneOSHLSTaskSetAPI(mLoginSession);
        hlsTaskSetAPI.setListener(new OneOSHLSTaskSetAPI.OnHLSListener() {
            @Override
            public void onStart(String api) {
                showLoading(R.string.definition_loading, false);
            }

            @Override
            public void onSuccess(String api) {
                definition = actual;
                aPlayerHelper.close();
                ToastHelper.showToast(String.format(getString(R.string.video_config_change), "original".equals(definition) ? getString(R.string.definition_original) : definition));
            }

            @Override
            public void onFailure(String api, int errorNo, String errorMsg) {
                ToastHelper.showToast(String.format(getString(R.string.definition_err), errorMsg));
                initConfigs();
                aPlayerHelper.play();
            }
        });
        hlsTaskSetAPI.setTaskInfo(mVhlsId, actual);
    }

    /**
     * Opens the settings grid with focus, only in full screen, replacing the more layout.
     */
    private void showControlView() {
        if (!isFullScreen) {
            return;
        }
        layoutMore.setVisibility(View.GONE);
        layoutTop.setVisibility(View.VISIBLE);
        configGridView.setVisibility(View.VISIBLE);
        configGridView.requestFocus();
    }

    private void showMoreLayout() {
        if (!isFullScreen) {
            return;
        }
        configGridView.setVisibility(View.GONE);
        layoutTop.setVisibility(View.VISIBLE);
        layoutMore.setVisibility(View.VISIBLE);
    }

    /**
     * The info window is built once. Its width is the distance from the view's left edge to the
     * right edge of the screen: for example, 1920 - 1400 = 520. While it is open the full-screen
     * timer is stopped, and closing it restarts the timer.
     */
    private void showPopInfo(View view) {
        if (videoInfoWindow == null) {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            videoInfoWindow = new VideoInfoWindow(this, mLoginSession, mSmartVideo, displayMetrics.widthPixels - location[0]);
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

    private void showSpeed(int buffer) {
        // The rate is read from key 105 on each buffer callback, and the overlay stays up while
        // buffering is below 100.
        tvSpeed.setText(aPlayerHelper.getConfig(105) + "KB/s");
        layoutLoading.setVisibility(buffer < 100 ? View.VISIBLE : View.GONE);
    }

    /**
     * The picker is kept between uses, but updateCurInfo drops it, so each video gets a fresh
     * window. Closing the window resumes the playback that setConfig paused.
     */
    private void showSubtitleSelectWindow() {
        if (isNeedRefreshToken()) {
            retryHandler.postDelayed(
                    this::showSubtitleSelectWindow,
                    2000L
            );
            return;
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        if (subtitleSelectWindow == null) {
            subtitleSelectWindow = new SubtitleSelectWindow(this, mLoginSession);
            subtitleSelectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    aPlayerHelper.play();
                }
            });
            subtitleSelectWindow.setOnClickItemListener(new SubtitleSelectWindow.OnClickItemListener() {
                @Override
                public void onComplete(String subtitlePath) {
                    setSubtitle(subtitlePath);
                }
            });
        }
        subtitleSelectWindow.showAtLocation(mLoginSession, getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * The window is created once with the videos list; setCurPosition brings its highlight in line
     * with mIndex before each showing. Picking the current video leaves the window open and does
     * nothing.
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
                    if (selectVideo == null) {
                        return;
                    }
                    if (curVideo.getVid().equals(selectVideo.getVid())) {
                        return;
                    }
                    videoPlayerListWindow.dismiss();
                    changeCur();
                }
            });
        }
        videoPlayerListWindow.setCurPosition(mIndex);
        videoPlayerListWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private void startDismissBottomTimer() {
        cancelDismissBottomTimer();
        if (mDismissBottomCountDownTimer == null) {
            // Each 1 s tick updates the clock label to HH:mm, and at 6 s the overlays are hidden.
            mDismissBottomCountDownTimer = new CountDownTimer(6000L, 1000) {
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
     * Cancelling before starting resets the 10 s countdown on every call.
     */
    private void startEnterTimer() {
        cancelEnterTimer();
        if (mEnterFullScreenTimer == null) {
            mEnterFullScreenTimer = new CountDownTimer(10000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    enterFullScreen();
                }
            };
        }
        mEnterFullScreenTimer.start();
    }

    /**
     * Asks the device for an HLS stream of the file at the given definition. On success the id and
     * definition are stored, the URL is built from the session's IP and port plus the returned
     * path, the player is closed and the heartbeat starts. On failure the rows are rebuilt with
     * the old definition and playback resumes.
     */
    private void startHls(final String definition) {
        if (isNeedRefreshToken()) {
            retryHandler.postDelayed(
                    () -> startHls(definition),
                    2000L
            );
            return;
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        OneOSHLSAPI hlsAPI = new OneOSHLSAPI(mLoginSession);
        hlsAPI.setListener(new OneOSHLSAPI.OnHLSListener() {
            @Override
            public void onStart(String api) {
                showLoading(R.string.definition_loading, false);
            }

            @Override
            public void onSuccess(String api, String hlsId, String url) {
                mVhlsId = hlsId;
                VideoInfoPlayerActivity.this.definition = definition;
                mVideoUrl = "http://" + mLoginSession.getIp() + ":" + mLoginSession.getPort() + url;
                aPlayerHelper.close();
                heartbeat();
                ToastHelper.showToast(String.format(getString(R.string.video_config_change), "original".equals(VideoInfoPlayerActivity.this.definition) ? getString(R.string.definition_original) : VideoInfoPlayerActivity.this.definition));
            }

            @Override
            public void onFailure(String api, int errorNo, String errorMsg) {
                ToastHelper.showToast(String.format(getString(R.string.definition_err), errorMsg));
                initConfigs();
                aPlayerHelper.play();
            }
        });
        hlsAPI.getHlsUrl(mOneFile.getPath(), definition);
    }

    /**
     * The definition is reset to "original" even when no session exists. The id is cleared before
     * the stop request, so any heartbeat still queued returns without sending.
     */
    private void stopHls() {
        cancelHeartbeat();
        definition = "original";
        if (EmptyUtils.isEmpty(mVhlsId)) {
            return;
        }
        String id = mVhlsId;
        mVhlsId = null;
        new OneOSHLSAPI(mLoginSession).manageHls("stop", id);
    }

    /**
     * Toggles between playing and paused; in any other state it does nothing.
     */
    private void toPlay() {
        if (aPlayerHelper.isPaused()) {
            aPlayerHelper.play();
        } else if (aPlayerHelper.isPlaying()) {
            aPlayerHelper.pause();
        }
    }

    /**
     * Redraws every item in the row at pos, so the old and the new tick both update; out-of-range
     * positions are ignored.
     */
    private void updateConfig(int pos) {
        if (pos < 0 || pos >= configAdapter.size()) {
            return;
        }
        Object obj = configAdapter.get(pos);
        if (obj instanceof ListRow) {
            ListRow listRow = (ListRow) obj;
            ObjectAdapter adapter = listRow.getAdapter();
            adapter.notifyItemRangeChanged(0, adapter.size());
        }
    }

    /**
     * Makes video current. In series mode it moves the highlight, finds mIndex with indexOf and
     * scrolls the grid there. The direct URL and file labels are refreshed, progress and the
     * resume offset reset to 0, and the subtitle picker is dropped because it belongs to the
     * previous file.
     */
    private void updateCurInfo(Video video) {
        if (isSeries) {
            if (curVideo != null) {
                curVideo.setSelect(false);
            }
            video.setSelect(true);
            objectAdapter.notifyItemRangeChanged(0, objectAdapter.size());
            mIndex = videos.indexOf(video);
            verticalGridView.scrollToPosition(mIndex);
        }
        curVideo = video;
        mOneFile = this.curVideo.getOneOSFile();
        mVideoUrl = OneDeviceApi.genSmartVideoUrl(mLoginSession, mSmartVideo.getSeid(), curVideo.getVid());
        mTitleTv.setText(mOneFile.getName());
        tvFileName.setText(mOneFile.getName());
        tvLoadingName.setText(isSeries ? mOneFile.getName() : mSmartVideo.getName());
        tvFilePath.setText(mOneFile.getPath());
        tvFileSize.setText(mOneFile.getFmtSize());
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        playOffset = 0;
        subtitleSelectWindow = null;
    }

    private void updateHistory(int offset, int duration) {
        updateHistory(offset, duration, curVideo);
    }

    /**
     * Reports nothing while the duration is not positive or the offset is negative. The offset
     * sent is capped at the duration, and the finished flag is 1 only when they are equal, for
     * example 5000 and 5000. The video is passed along so a retry after token refresh still
     * reports the right item.
     */
    private void updateHistory(int offset, int duration, Video video) {
        if (duration <= 0 || offset < 0) {
            return;
        }
        if (isNeedRefreshToken()) {
            retryHandler.postDelayed(
                    () -> updateHistory(offset, duration, video),
                    2000L
            );
            return;
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        SmartVideoAPI.OnPlayListener callback = new SmartVideoAPI.OnPlayListener() {
            @Override
            public void onStart(String api) {
            }

            @Override
            public void onSuccess(String api, int i, int i1, String s) {
            }

            @Override
            public void onFailure(String api, int errorNo, String errorMsg) {

            }
        };
        SmartVideoAPI smartVideoAPI = new SmartVideoAPI(mLoginSession);
        smartVideoAPI.setOnPlayListener(callback);
        smartVideoAPI.updateHistory(mSmartVideo.getSeid(), video.getVid(), Math.min(offset, duration), duration, offset == duration ? 1 : 0);
    }

    /**
     * Moves to the next video and wraps around: with 3 videos, index 2 becomes 0.
     */
    private void updateIndex() {
        if (videos.size() <= 1) {
            return;
        }
        mIndex++;
        if (mIndex >= videos.size()) {
            mIndex = 0;
        }
    }

    /**
     * Single-thread scheduler for progress refresh; null whenever no refresh is running.
     */
    private ScheduledExecutorService scheduledExecutorService;

    public void cancelUpdateProgressTimer() {
        if (scheduledExecutorService == null) {
            return;
        }
        // A shut-down executor cannot be reused, so it is dropped and startUpdateProgressTimer
        // creates a new one.
        scheduledExecutorService.shutdown();
        scheduledExecutorService = null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_video_player_info;
    }

    @Override
    public float getSizeInDp() {
        return 960.0f;
    }

    @Override
    public Resources getResources() {
        // Density is converted on every call, so views inflated at any time are sized against the
        // 960 dp design width.
        AutoSizeCompat.autoConvertDensity(super.getResources(), 960.0f, true);
        return super.getResources();
    }

    @Override
    public void init() {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        seid = getIntent().getStringExtra("seid");
        isSeries = getIntent().getBooleanExtra("isSeries", false);
        // Without a session, device features or seid there is nothing to load, so the activity
        // closes before any view or player setup.
        if (mLoginSession == null || mLoginSession.getDeviceFeature() == null || seid == null) {
            finish();
            return;
        }
        hlsEnable = mLoginSession.getDeviceFeature().isHlsEnable();
        initView();
        initPlayer();
        getSmartVideoList();
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is handled in steps by checkBack; onKeyUp also routes the back key there.
        checkBack();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        // Clicks are dispatched by view id.
        switch (view.getId()) {
            case R.id.img_more:
                showControlView();
                return;
            case R.id.img_play_pause:
                toPlay();
                return;
            case R.id.layout_completed:
            case R.id.layout_error:
                // The completed and error layouts reopen the current URL only in full screen,
                // where they hold focus.
                if (isFullScreen) {
                    open();
                    return;
                }
                return;
            case R.id.layout_player:
                // In full screen the player click shows the more layout and starts auto-hide,
                // unless completed or error is showing. In small mode it falls through to the
                // full-screen case.
                if (isFullScreen) {
                    if (layoutCompleted.getVisibility() == View.VISIBLE || layoutError.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    startDismissBottomTimer();
                    showMoreLayout();
                    return;
                }
                // not full screen: same as the full screen button
            case R.id.scale_layout_full:
                enterFullScreen();
                return;
            case R.id.layout_video_info:
                showPopInfo(view);
                return;
            case R.id.scale_layout_star:
                // The star button toggles: it adds when the current star value is not 1.
                manageSmartVideo(mSmartVideo.getStar() != 1);
                return;
            default:
        }
    }

    @Override
    public void onDestroy() {
        // Pending token retries are removed first so no queued request runs after the activity is
        // gone.
        retryHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        cancelDismissBottomTimer();
        cancelEnterTimer();
        cancelUpdateProgressTimer();
        stopHls();

        if (aPlayerHelper == null) {
            return;
        }

        // History is saved only while media is loaded, since only then are position and duration
        // meaningful.
        if (aPlayerHelper.isPlaying() || aPlayerHelper.isPaused()) {
            updateHistory(aPlayerHelper.getPosition(), aPlayerHelper.getDuration());
        }
        aPlayerHelper.destroy();
    }

    /**
     * In small mode every key restarts the 10 s full-screen timer. In full screen with media
     * loaded, each key restarts the overlay countdown and is mapped: left and right show the more
     * layout, up and down show the settings grid, centre and enter toggle play, menu opens the
     * episode list. In all other cases the key is consumed.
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
        if (isFullScreen && (aPlayerHelper.isPlaying() || aPlayerHelper.isPaused())) {
            startDismissBottomTimer();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Left and right open the more layout only when neither it nor the settings
                    // grid is showing, so focus inside an open panel is left alone.
                    if (configGridView.getVisibility() != View.VISIBLE) {
                        if (layoutMore.getVisibility() != View.VISIBLE) {
                            showMoreLayout();
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (configGridView.getVisibility() != View.VISIBLE) {
                        showControlView();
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
                    if (isFullScreen) {
                        showVideoPlayerList();
                    }
                    break;
                default:
                    break;
            }
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (aPlayerHelper != null) {
            // Saves the position before the helper's pause handling, so leaving the screen keeps
            // the resume point.
            if (aPlayerHelper.isPlaying() || aPlayerHelper.isPaused()) {
                updateHistory(aPlayerHelper.getPosition(), aPlayerHelper.getDuration());
            }
            aPlayerHelper.activityPause();
        }
    }

    /**
     * Any running executor is cancelled first, so only one refresh runs. The first refresh comes
     * after 350 ms, then once every 1000 ms.
     */
    public void startUpdateProgressTimer() {
        dismissLoading();
        cancelUpdateProgressTimer();
        if (scheduledExecutorService == null) {
            scheduledExecutorService = new ScheduledThreadPoolExecutor(1);
        }
        scheduledExecutorService.scheduleAtFixedRate(
                this::updateProgress, 350, 1000, TimeUnit.MILLISECONDS);
    }

    public void updateProgress() {
        // Runs on the executor thread and passes the view update to the main thread.
        runOnUiThread(this::refreshProgress);
    }
}
