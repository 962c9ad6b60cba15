/*
 * Plays a list of video files from the device full screen on a TV, using an APlayerAndroid
 * instance drawn into a TextureView, with a D-pad-driven overlay for pausing, seeking and changing
 * screen size, speed, play order, audio track and transcoded definition. A sticky EventFileMsg
 * supplies the list and start index. The first available surface texture opens the player, and
 * player callbacks are mapped into the activity's own state codes in mCurrentState, which
 * onPlayStateChanged turns into view changes. For large files, an HLS transcode task on the device
 * supplies definitions; choosing one sets isChange, swaps mUrl, keeps the task alive by heartbeat
 * and reopens the player at the saved position. When a file completes, the next one is opened
 * according to the stored play mode.
 */
package com.lenovo.tv.ui.media;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veltato.APlayerAndroid;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.OneDeviceApi;
import com.lenovo.tv.db.SharedPreferencesHelper;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.VideoDetail;
import com.lenovo.tv.model.adapter.VideoControlAdapter;
import com.lenovo.tv.model.deviceapi.api.OneOSHLSAPI;
import com.lenovo.tv.model.deviceapi.api.OneOSHLSTaskAPI;
import com.lenovo.tv.model.deviceapi.api.OneOSHLSTaskSetAPI;
import com.lenovo.tv.model.deviceapi.bean.Control;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.model.deviceapi.bean.VideoControl;
import com.lenovo.tv.model.eventbus.EventFileMsg;
import com.lenovo.tv.model.glide.CircleProgressView;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.utils.ClickUtils;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.utils.VideoUtil;
import com.lenovo.tv.utils.filelogger.LogUtils;
import com.lenovo.tv.widget.SeekBarLayout;
import com.tv.leanback.GridLayoutManager;
import com.tv.leanback.OnChildViewHolderSelectedListener;
import com.tv.leanback.VerticalGridView;

import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.valnerel.cmapi.CMAPI;
import net.valnerel.cmapi.Device;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewVideoPlayerActivity extends MyBaseActivity implements View.OnClickListener {
    public static final int UNSET = 0;
    private static final String TAG = NewVideoPlayerActivity.class.getSimpleName();
    private String mUrl;
    private String screenSzie;
    private RelativeLayout mContainer;
    private TextView mNameTv;
    private TextView mTimeTv;
    private MyTextureView mTextureView;
    private Surface mSurface;
    private SurfaceTexture mSurfaceTexture;
    /**
     * Activity state codes as read by the isX helpers below: 0 idle, 1 preparing, 2 prepared, 3
     * playing, 4 paused, 5 buffering while playing, 6 buffering while paused, 7 completed, -1
     * error. These are the activity's own codes, not the player's.
     */
    private int mCurrentState = UNSET;
    private ImageView mRestartPauseIv;
    private APlayerAndroid mVideoPlayer;
    /**
     * Last percentage reported by onBufferListener; updateProgress scales the duration by it to
     * get the secondary progress.
     */
    private int mBufferPercentage;
    private TextView mLoadText;
    private ImageView mCenterStartIv;
    private SeekBarLayout seekBarLayout;
    private LinearLayout mLoadingLayout;
    private LinearLayout mErrorLayout;
    private RelativeLayout mBottomMoreLayout;
    private TextView mReplayTv;
    private TextView mRetryTv;
    private LinearLayout mCompletedLayout;
    /**
     * One countdown instance is reused across restarts; when it runs out it hides the overlay.
     */
    private CountDownTimer mDismissBottomCountDownTimer;
    /**
     * Recreated on each startUpdateProgressTimer and nulled on cancel, so at most one periodic
     * progress task exists at a time.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private String aspect_ratio_native;
    private String speed;
    private VerticalGridView mControlView;
    private RelativeLayout mMoreView;
    private ImageView imgMore;
    private VideoControlAdapter controlAdapter;
    private ArrayList<VideoControl> videoControls = new ArrayList<>();
    private OneFile mOneFile;
    /**
     * Title resource of the last focused or clicked control group, paired with mPosition as the
     * option index; initControlData uses both to reselect the same group and option after
     * rebuilding the list.
     */
    private int mTitleId;
    private int mPosition;
    private CircleProgressView progressView;
    private LoginSession mLoginSession;
    /**
     * Id of the device-side transcode task; it is empty until startHls succeeds and is cleared on
     * completion. Whether it is present decides if a definition change starts a new task or edits
     * the existing one.
     */
    private String mVhlsId;
    /**
     * Copied from the device features in init; when false, neither checkHls nor startHls contacts
     * the transcode API.
     */
    private boolean hlsEnable = true;
    /**
     * Set when a definition is chosen. It makes openMediaPlayer pass the session config, makes a
     * "0x1" play-complete code reopen instead of finishing, and makes the prepared state seek to
     * hlsPosition. It is cleared once the reopened stream is prepared.
     */
    private boolean isChange = false;
    /**
     * Seek bar progress captured at the moment the definition changed, restored after the reopen.
     */
    private int hlsPosition;
    private String title;
    /**
     * Definitions reported by the transcode API. An empty list hides the definition group and also
     * lets checkHls query again.
     */
    private ArrayList<VideoDetail> resolutions = new ArrayList<>();

    /**
     * Heartbeat runnables are posted with the activity as token, so cancelHeartbeat removes just
     * those.
     */
    private Handler mHandler = new Handler();
    private ArrayList<OneFile> videoList;
    /**
     * Index into videoList of the file now playing; getNextUrl advances it with wrap-around.
     */
    private int videoPosition;
    /**
     * On first availability the texture is kept, wrapped in a Surface, and the player is opened. A
     * later callback, with a texture already held, reattaches the saved texture to the view
     * instead of opening again.
     */
    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
            LogUtils.i(TAG, "onSurfaceTextureAvailable");
            if (mSurfaceTexture == null) {
                mSurfaceTexture = surface;
                mSurface = new Surface(surface);
                openMediaPlayer();
            } else {
                mTextureView.setSurfaceTexture(mSurfaceTexture);
            }
        }


        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {

        }

        // Returning false tells TextureView not to release the texture itself, so it survives to
        // be reattached above; releasePlayer releases it.
        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {

        }
    };


    @Override
    public int getLayoutResId() {
        return R.layout.activity_video_player_new;
    }

    @Override
    public void init() {
        // Registration comes before initView so that a sticky EventFileMsg already posted can fill
        // title, mUrl and mOneFile, which initView and the surface callback read.
        EventBus.getDefault().register(this);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        // Without a session none of the URLs or transcode requests can be built, so the activity
        // closes before touching any views.
        if (mLoginSession == null) {
            finish();
            return;
        }
        hlsEnable = mLoginSession.getDeviceFeature().isHlsEnable();
        initView();
        initPlayer();
    }

    private void initPlayer() {
        // The player is created before any surface exists; openMediaPlayer later attaches
        // listeners and the surface to this same instance.
        if (mVideoPlayer == null) {
            mVideoPlayer = new APlayerAndroid();
        }
        mVideoPlayer.setConfig(209, "1");
    }

    private void initView() {
        mContainer = (RelativeLayout) $(R.id.container_play_activity);
        mContainer.setOnClickListener(this);
        mNameTv = (TextView) $(R.id.video_title_tv);
        mTimeTv = (TextView) $(R.id.tv_time);
        mNameTv.setText(title);
        mTextureView = (MyTextureView) $(R.id.video_view);
        mTextureView.setSurfaceTextureListener(surfaceTextureListener);
        mRestartPauseIv = (ImageView) $(R.id.video_pause_image);
        mRestartPauseIv.setOnClickListener(this);
        progressView = (CircleProgressView) $(R.id.progress_download);
        mLoadingLayout = (LinearLayout) $(R.id.layout_loading);
        mLoadText = (TextView) $(R.id.load_text);
        mCenterStartIv = (ImageView) $(R.id.center_start);
        mErrorLayout = (LinearLayout) $(R.id.error);
        imgMore = (ImageView) $(R.id.img_more, this);
        mBottomMoreLayout = (RelativeLayout) $(R.id.layout_video_more);
        mMoreView = (RelativeLayout) $(R.id.layout_more);
        mCompletedLayout = (LinearLayout) $(R.id.completed);
        mReplayTv = (TextView) $(R.id.replay);
        mRetryTv = (TextView) $(R.id.retry);
        mRetryTv.setOnClickListener(this);
        getDuration();
        seekBarLayout = (SeekBarLayout) $(R.id.seek_bar_layout);
        seekBarLayout.init();
        seekBarLayout.setSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user-driven changes seek here; updateProgress and the D-pad path call
                // setProgress programmatically, which reports fromUser as false and so does not
                // trigger a second seek.
                if (fromUser) {
                    seekBarLayout.setTouch(true);
                    mVideoPlayer.setPosition(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        initControlView();
        // Starts fetching definitions for a large file as soon as the views exist, so the
        // definition group can appear the first time the control list opens.
        checkHls();
    }

    private void initControlView() {
        mControlView = (VerticalGridView) $(R.id.control_view);
        mControlView.setHasFixedSize(true);
        mControlView.setVerticalSpacing(Utils.dip2Px(14));

        GridLayoutManager gridLayoutManager = (GridLayoutManager) mControlView.getLayoutManager();
        gridLayoutManager.setFocusOutAllowed(true, true);
        mControlView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, final RecyclerView.ViewHolder child, final int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                // A group already marked selected is left alone, which avoids a full rebuild each
                // time focus returns to it.
                if (!videoControls.get(position).isSelect()) {
                    // RecyclerView rejects dataset changes during a layout pass, so in that case
                    // the update is posted to run after the pass.
                    if (parent.isComputingLayout()) {
                        parent.post(new Runnable() {
                            @Override
                            public void run() {
                                updateControlView(child, position);
                            }
                        });
                    } else {
                        updateControlView(child, position);
                    }
                }
            }
        });

        controlAdapter = new VideoControlAdapter(this,mLoginSession, videoControls);
        controlAdapter.setHasStableIds(true);
        // A click applies the option at once and remembers which group and option it was.
        controlAdapter.setOnItemListener(new VideoControlAdapter.OnItemListener() {
            @Override
            public void onClick(int titleId, int pos) {
                mTitleId = titleId;
                mPosition = pos;
                control(titleId, pos);
            }
        });
        // Focus alone only records the position, so the next initControlData rebuild keeps it.
        controlAdapter.setOnItemSelectListener(new VideoControlAdapter.OnItemSelectListener() {
            @Override
            public void onSelect(int titleId, int pos) {
                mTitleId = titleId;
                mPosition = pos;
            }
        });
        mControlView.setAdapter(controlAdapter);
        // With no item animator, the frequent notifyDataSetChanged rebuilds redraw in place.
        mControlView.setItemAnimator(null);
    }

    /**
     * 更新控制栏
     */
    private void updateControlView(RecyclerView.ViewHolder child, int position) {
        // Only a focused row moves the selection, so after the loop exactly that group is marked.
        // The adapter position is reset to 0 and the whole list redrawn in either case.
        if (child.itemView.hasFocus()) {
            for (VideoControl videoControl : videoControls) {
                videoControl.setSelect(false);
            }
            videoControls.get(position).setSelect(true);
        }
        controlAdapter.setPosition(0);
        controlAdapter.notifyDataSetChanged();
    }


    private void startPlay() {
        // Used after completion to open the next file on the existing player. Unlike
        // openMediaPlayer, it registers no listeners and leaves mCurrentState as it is, relying on
        // the listeners from the earlier open.
        if (mVideoPlayer == null) {
            mVideoPlayer = new APlayerAndroid();
        }
        Log.e(TAG, "open mUrl ==== " + mUrl);
        int ret = mVideoPlayer.open(mUrl);
        LogUtils.d(TAG, "open result is " + ret);

        // The view is attached only when open returns 0; any other result leaves the player
        // without a view.
        if (ret == 0) {
            int ret1 = mVideoPlayer.setView(mTextureView);
            LogUtils.d(TAG, "setView is " + ret1);
        }
    }

    private final APlayerAndroid.OnOpenSuccessListener onOpenSuccessListener = vsize -> {

    };
    private final APlayerAndroid.OnOpenCompleteListener onOpenCompleteListener = new APlayerAndroid.OnOpenCompleteListener() {
        @Override
        public void onOpenComplete(boolean b) {
            // On success, the texture view is sized to the video's dimensions and state 2 starts
            // playback through onPlayStateChanged; a failed open changes nothing here.
            if (b) {
                mTextureView.adaptVideoSize(mVideoPlayer.getVideoWidth(), mVideoPlayer.getVideoHeight());
                mCurrentState = 2;
                onPlayStateChanged(mCurrentState);
                LogUtils.d(TAG, "onPrepared ——> STATE_PREPARED");
            }
        }
    };
    private final APlayerAndroid.OnOpenProgressListener onOpenProgressListener = new APlayerAndroid.OnOpenProgressListener() {
        @Override
        public void onOpenProgress(int i) {
            super.onOpenProgress(i);
            // Values below 100 show the loading layout with the percentage on the circular view;
            // 100 hides it.
            if (i < 100) {
                mLoadingLayout.setVisibility(View.VISIBLE);
                progressView.setProgress(i);
            } else {
                mLoadingLayout.setVisibility(View.GONE);
            }
        }
    };

    private final APlayerAndroid.OnPlayCompleteListener onPlayCompleteListener = s -> {
        LogUtils.d(TAG, "onPlayComplete ——> playRet is " + s);
        // Codes other than "0x0" and "0x1" become the error state. Both of those codes normally
        // mean completion. While isChange is set, "0x0" still completes, but "0x1" reopens on
        // mUrl, which the definition change has already replaced.
        if (!"0x0".equals(s) && !"0x1".equals(s)) {
            mCurrentState = -1;
        } else {
            mCurrentState = 7;
            if (isChange) {
                if ("0x0".equals(s)) {
                    onPlayStateChanged(mCurrentState);
                    return;
                } else {
                    openMediaPlayer();
                    return;
                }
            }
        }
        onPlayStateChanged(mCurrentState);

    };
    private final APlayerAndroid.OnSeekCompleteListener onSeekCompleteListener = new APlayerAndroid.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete() {
            // The D-pad seek path cancels the progress timer so it cannot overwrite the moved seek
            // bar; restarting it here resumes updates once the player reports the seek done. The
            // seek after a definition change also relies on this to start the timer.
            startUpdateProgressTimer();
        }
    };
    private final APlayerAndroid.OnBufferListener onBufferListener = new APlayerAndroid.OnBufferListener() {
        @Override
        public void onBuffer(int i) {
            mBufferPercentage = i;
        }
    };

    /**
     * The player's state numbers are swapped into the activity's codes: player 4 becomes 3
     * (playing) and player 3 becomes 4 (paused). Other player states are only logged.
     */
    private final APlayerAndroid.OnPlayStateChangeListener onPlayStateChangeListener = (newState, oldState) -> {
        LogUtils.d(TAG, String.format("onPlayStateChange from %s to %s", oldState, newState));
        if (newState == 4) {
            mCurrentState = 3;
            onPlayStateChanged(mCurrentState);
        } else if (newState == 3) {
            mCurrentState = 4;
            onPlayStateChanged(mCurrentState);
        }
    };

    private boolean isIdle() {
        return mCurrentState == 0;
    }

    private boolean isPreparing() {
        return mCurrentState == 1;
    }

    private boolean isPrepared() {
        return mCurrentState == 2;
    }

    private boolean isBufferingPlaying() {
        return mCurrentState == 5;
    }

    private boolean isBufferingPaused() {
        return mCurrentState == 6;
    }

    private boolean isError() {
        return mCurrentState == -1;
    }

    private boolean isPlaying() {
        return mCurrentState == 3;
    }

    private boolean isPaused() {
        return mCurrentState == 4;
    }

    private boolean isCompleted() {
        return mCurrentState == 7;
    }

    public void startUpdateProgressTimer() {
        // Any earlier executor is shut down first so two periodic tasks never overlap. The first
        // update runs after 350 ms, then one runs every second.
        cancelUpdateProgressTimer();
        if (scheduledExecutorService == null) {
            scheduledExecutorService = new ScheduledThreadPoolExecutor(1);
        }
        scheduledExecutorService.scheduleAtFixedRate(this::updateProgress, 350, 1000, TimeUnit.MILLISECONDS);
    }

    public void cancelUpdateProgressTimer() {
        LogUtils.d(TAG, "cancelUpdateProgressTimer: ");
        if (scheduledExecutorService != null) {
            // Shutting down also drops the pending periodic runs under the executor's default
            // policy, and the field is nulled so the next start builds a fresh executor.
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
    }

    public void updateProgress() {
        // The task runs on the executor thread, so view updates are handed to the UI thread. The
        // secondary progress is duration × buffer percentage / 100, computed in long: a 7,200,000
        // ms video at 40% gives 2,880,000. The long product avoids int overflow for durations
        // above 21,474,836 ms.
        runOnUiThread(() -> {
            seekBarLayout.setSecondaryProgress((int) ((long) getDuration() * getBufferPercentage() / 100));
            seekBarLayout.setMax(getDuration());
            seekBarLayout.setProgress(getCurrentPosition());
        });
    }

    /**
     * 获取当前播放的位置
     */
    public int getCurrentPosition() {
        // Returns 0 when there is no player, for example after releasePlayer.
        return mVideoPlayer != null ? mVideoPlayer.getPosition() : 0;
    }

    /**
     * 获取视频总时长
     */
    public int getDuration() {
        return mVideoPlayer != null ? mVideoPlayer.getDuration() : 0;
    }

    /**
     * 获取当前缓冲的百分比
     */
    public int getBufferPercentage() {
        return mBufferPercentage;
    }

    public void onPlayStateChanged(int playState) {
        LogUtils.d(TAG, "onPlayStateChanged:playState  " + playState);
        // Callbacks can still arrive after finish(); in that case the views are not touched.
        if (isFinishing()) {
            return;
        }

        switch (playState) {
            // Preparing shows only the loading text; the error, completion and overlay layers and
            // the center button are hidden.
            case 1:
                mLoadingLayout.setVisibility(View.VISIBLE);
                mLoadText.setText("正在准备...");
                mErrorLayout.setVisibility(View.GONE);
                mCompletedLayout.setVisibility(View.GONE);
                mBottomMoreLayout.setVisibility(View.GONE);
                mCenterStartIv.setVisibility(View.GONE);
                break;
            // Prepared starts playback. After a definition change, the saved position is restored
            // and the seek-complete callback restarts the progress timer; otherwise the timer
            // starts here.
            case 2: {
                mVideoPlayer.play();
                if (isChange) {
                    isChange = false;
                    mVideoPlayer.setPosition(hlsPosition, true);
                } else {
                    startUpdateProgressTimer();
                }
            }
            break;
            // States 3 and 5 show the pause icon and let the overlay auto-hide. States 4 and 6
            // show the play icon and keep the overlay up by cancelling the timer. States 5 and 6
            // also show the buffering text.
            case 3:
                mLoadingLayout.setVisibility(View.GONE);
                mRestartPauseIv.setImageResource(R.drawable.selector_btn_pause);
                startDismissBottomTimer();
                break;
            case 4:
                mLoadingLayout.setVisibility(View.GONE);
                mRestartPauseIv.setImageResource(R.drawable.selector_btn_play);
                cancelDismissBottomTimer();
                break;
            case 5:
                mLoadingLayout.setVisibility(View.VISIBLE);
                mRestartPauseIv.setImageResource(R.drawable.selector_btn_pause);
                mLoadText.setText("正在缓冲...");
                startDismissBottomTimer();
                break;
            case 6:
                mLoadingLayout.setVisibility(View.VISIBLE);
                mRestartPauseIv.setImageResource(R.drawable.selector_btn_play);
                mLoadText.setText("正在缓冲...");
                cancelDismissBottomTimer();
                break;
            case 7:
                onPlayCompleted();
                break;
            // On error, progress updates stop, the overlay hides, and the error layout with its
            // retry control is shown.
            case -1:
                cancelUpdateProgressTimer();
                hideBottomMoreLayout();
                mErrorLayout.setVisibility(View.VISIBLE);
                mLoadingLayout.setVisibility(View.GONE);
                break;
        }
    }

    private void onPlayCompleted() {
        // The transcode task and its heartbeat belong to the finished file, so both are stopped
        // and the definitions and task id cleared before moving on. With a non-empty list, the
        // next URL is chosen, checkHls queries definitions for the new file, and startPlay opens
        // it. In single mode, or with a one-item list, mUrl is unchanged and the same file plays
        // again.
        stopHls();
        cancelHeartbeat();
        resolutions.clear();
        mVhlsId = null;
        if (videoList != null && !videoList.isEmpty()) {
            getNextUrl();
            checkHls();
            startPlay();
        } else {
            finish();
        }
    }

    private void setSeekBar(boolean isLeft) {
        // Does nothing while progress is 0 or has reached the duration. Otherwise it moves by
        // getKeyStepLong, clamped to 0 and the duration: for a 3-minute video (step 5,000 ms) at
        // 2,000 ms, a left step gives max(2000 − 5000, 0) = 0.
        if (seekBarLayout.getProgress() <= UNSET || seekBarLayout.getProgress() >= getDuration())
            return;
        int newPosition = Math.min(seekBarLayout.getProgress() + getKeyStepLong(), getDuration());
        if (isLeft) {
            newPosition = Math.max(seekBarLayout.getProgress() - getKeyStepLong(), UNSET);
        }
        seekBarLayout.setProgress(newPosition);
    }

    public void pauseVideoPlayer() {
        if (mVideoPlayer != null) {
            pause();
        }
    }

    public void resumeVideoPlayer() {
        if (mVideoPlayer != null) {
            restart();
        }
    }

    public void releaseVideoPlayer() {
        if (mVideoPlayer != null) {
            release();
            mVideoPlayer = null;
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // Playing becomes paused (4), and buffering while playing becomes buffering while paused
        // (6); in any other state the player is left untouched.
        if (isPlaying()) {
            mVideoPlayer.pause();
            mCurrentState = 4;
            onPlayStateChanged(mCurrentState);
            LogUtils.d(TAG, "CurrentState:STATE_PAUSED");
        } else if (isBufferingPlaying()) {
            mVideoPlayer.pause();
            mCurrentState = 6;
            onPlayStateChanged(mCurrentState);
            LogUtils.d(TAG, "CurrentState:STATE_BUFFERING_PAUSED");
        }
    }

    /**
     * 重新开始播放
     */
    public void restart() {
        // The inverse of pause for states 4 and 6. From completed or error, the stream is closed
        // and reopened on mUrl, which is how the retry control recovers. Other states are only
        // logged.
        if (isPaused()) {
            mVideoPlayer.play();
            mCurrentState = 3;
            onPlayStateChanged(mCurrentState);
            LogUtils.d(TAG, "CurrentState:STATE_PLAYING");
        } else if (isBufferingPaused()) {
            mVideoPlayer.play();
            mCurrentState = 5;
            onPlayStateChanged(mCurrentState);
            LogUtils.d(TAG, "CurrentState:STATE_BUFFERING_PLAYING");
        } else if (isCompleted() || isError()) {
            mVideoPlayer.close();
            openMediaPlayer();
        } else {
            LogUtils.d(TAG, "NiceVideoPlayer在mCurrentState == " + mCurrentState + "时不能调用restart()方法.");
        }
    }

    /**
     * 释放播放器
     */
    public void release() {
        //保存播放位置
        if (isPlaying() || isBufferingPlaying() || isBufferingPaused() || isPaused()) {
            // The position is saved per URL for any active or paused state, and reset to 0 after
            // completion so a later start does not resume at the end. Idle, preparing, prepared
            // and error save nothing.
            VideoUtil.savePlayPosition(this, mUrl, getCurrentPosition());
        } else if (isCompleted()) {
            VideoUtil.savePlayPosition(this, mUrl, 0);
        }
        //释放播放器
        releasePlayer();
        reset();
        Runtime.getRuntime().gc();
    }

    /**
     * 释放播放器，配置恢复成初始
     */
    public void releasePlayer() {
        // After the player is destroyed, the texture view leaves the container, the Surface and
        // its texture are released, and the state returns to UNSET.
        if (mVideoPlayer != null) {
            mVideoPlayer.destroy();
            mVideoPlayer = null;
        }
        mContainer.removeView(mTextureView);
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        mCurrentState = UNSET;
    }

    public void reset() {
        // Stops both timers so neither fires into released views, and returns the seek bar and
        // overlay layers to their empty state.
        cancelUpdateProgressTimer();
        cancelDismissBottomTimer();
        seekBarLayout.setProgress(0);
        seekBarLayout.setSecondaryProgress(0);
        mCenterStartIv.setVisibility(View.GONE);
        mBottomMoreLayout.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.GONE);
        mCompletedLayout.setVisibility(View.GONE);
    }

    private void openMediaPlayer() {
        // The listeners are put in place before open starts reporting progress, completion or
        // state.
        mVideoPlayer.setOnOpenProgressListener(onOpenProgressListener);
        mVideoPlayer.setOnOpenSuccessListener(onOpenSuccessListener);
        mVideoPlayer.setOnOpenCompleteListener(onOpenCompleteListener);
        mVideoPlayer.setOnPlayCompleteListener(onPlayCompleteListener);
        mVideoPlayer.setOnPlayStateChangeListener(onPlayStateChangeListener);
        mVideoPlayer.setOnBufferListener(onBufferListener);
        mVideoPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
        try {
            // After a definition change, mUrl points at the device's transcoded stream, and the
            // session is handed to the player as a config string ending in CRLF.
            if (isChange) {
                mVideoPlayer.setConfig(1107, "session:" + mLoginSession.getSession() + "\r\n");
            }
            Log.e(TAG, "open mUrl ==== " + mUrl);
            mVideoPlayer.open(mUrl);

            // The Surface is rebuilt from the held texture if it had been released.
            if (mSurface == null) {
                mSurface = new Surface(mSurfaceTexture);
            }
            mVideoPlayer.setView(mSurface);
            // The preparing state holds until onOpenComplete moves to 2. An exception is only
            // logged and leaves the state unchanged.
            mCurrentState = 1;
            onPlayStateChanged(mCurrentState);
            LogUtils.d(TAG, "STATE_PREPARING");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("打开播放器发生错误", e.toString());
        }
    }

    @Override
    public void onClick(View view) {
        // The pause button toggles between the playing and paused state pairs, a click on the
        // container reveals the overlay with the more row, and the more icon switches to the
        // control list.
        int i = view.getId();
        if (i == R.id.video_pause_image) {
            mRestartPauseIv.requestFocus();
            if (isPlaying() || isBufferingPlaying()) {//如果在播放或缓冲
                pauseVideoPlayer();
            } else if (isPaused() || isBufferingPaused()) {
                resumeVideoPlayer();
            }
        } else if (i == R.id.container_play_activity) {
            showMoreView();
            showBottomMoreLayout();
        }else if (i == R.id.img_more) {
            showControlView();
        }
        // This second chain compares view references, independently of the id checks above. Retry
        // goes through restart, which reopens from error or completion.
        if (view == mCenterStartIv) {
            if (isIdle()) {
                startPlay();
            }
        } else if (view == mRetryTv) {
            resumeVideoPlayer();
        } else if (view == mReplayTv) {
            mRetryTv.performClick();
        }
    }

    private void showBottomMoreLayout() {
        mBottomMoreLayout.setVisibility(View.VISIBLE);
        // Focus moves into the control list when it is the visible panel. Auto-hide runs only
        // while playback is not paused, so a paused overlay stays up.
        if (mControlView.getVisibility() == View.VISIBLE) mControlView.requestFocus();
        if (!isPaused() && !isBufferingPaused()) {
            startDismissBottomTimer();
        }
    }

    private void hideBottomMoreLayout() {
        mBottomMoreLayout.setVisibility(View.GONE);
        cancelDismissBottomTimer();
        // Hiding the overlay also retries the definition query while the list is still empty.
        checkHls();
    }

    /**
     * 检查播放地址
     */
    private void checkHls() {
        // Only files over 20 MiB (20 × 1,048,576 = 20,971,520 bytes), with HLS enabled and no
        // definitions yet, trigger a query, so repeated calls stop once results are stored.
        if (mOneFile != null && mOneFile.getSize() > 20 * 1048576L && hlsEnable && resolutions.isEmpty()) {
            getVideoInfo();
        }
    }

    /**
     * 开始计时
     */
    private void startDismissBottomTimer() {
        // The running countdown is cancelled and restarted, so each key press extends the 6-second
        // window. Each one-second tick refreshes the clock text as HH:mm, and finishing hides the
        // overlay.
        cancelDismissBottomTimer();

        if (mDismissBottomCountDownTimer == null) {
            mDismissBottomCountDownTimer = new CountDownTimer(6000, 1000) {
                @Override
                public void onTick(long l) {
                    mTimeTv.setText(DateFormat.format("HH:mm", System.currentTimeMillis()));
                }

                @Override
                public void onFinish() {
                    hideBottomMoreLayout();
                }
            };
        }
        mDismissBottomCountDownTimer.start();
    }

    /**
     * 取消计时
     */
    private void cancelDismissBottomTimer() {
        if (mDismissBottomCountDownTimer != null) {
            mDismissBottomCountDownTimer.cancel();
        }
    }

    /**
     * 控制操作
     */
    @SuppressLint("NonConstantResourceId")
    private void control(final int titleId, final int pos) {
        // The group index defaults to 0 when no group carries the title. Screen size, speed and
        // audio track go to player config keys; play order is persisted under "video_play_mode",
        // which getNextUrl reads.
        int index = 0;
        for (int i = 0; i < videoControls.size(); i++) {
            if (videoControls.get(i).getTitle() == titleId) {
                index = i;
                break;
            }
        }
        switch (titleId) {
            case R.string.screen_size:
                mVideoPlayer.setConfig(204, videoControls.get(index).getArrayList().get(pos).getValue());
                break;
            case R.string.speed:
                mVideoPlayer.setConfig(104, videoControls.get(index).getArrayList().get(pos).getValue());
                break;
            case R.string.play_sequence:
                SharedPreferencesHelper.put("video_play_mode", videoControls.get(index).getArrayList().get(pos).getValue());
                break;
            case R.string.definition:
                // The current seek bar position is saved so the reopened stream resumes there; the
                // new URL and the reopen follow from the transcode callbacks.
                isChange = true;
                hlsPosition = seekBarLayout.getProgress();
                //尚未开启转码时先开启，否则修改转码清晰度
                if (EmptyUtils.isEmpty(mVhlsId)) {
                    // pos indexes resolutions directly, which matches because initControlData
                    // builds the definition group in the same order.
                    startHls(resolutions.get(pos).getType());
                } else {
                    setTaskInfo(resolutions.get(pos).getType());
                }
                break;
            case R.string.audio_track:
                mVideoPlayer.setConfig(403, String.valueOf(pos));
                break;
        }
        // Rebuilt so the option marks reflect the config just applied.
        initControlData();
    }

    /**
     * 获取控制参数
     */
    private void initControlData() {
        // Groups are rebuilt in a fixed order: definition (only when there are resolutions),
        // screen size, play sequence, speed, then audio track (only when config 402 is non-empty).
        videoControls.clear();
        if (resolutions != null && !resolutions.isEmpty()) {
            ArrayList<Control> arrayList = new ArrayList<>();
            for (VideoDetail detail : resolutions) {
                arrayList.add(new Control(detail.getDefinition(), detail.getType(), detail.isSelected()));
            }
            videoControls.add(new VideoControl(R.string.definition, arrayList, mTitleId == R.string.definition));
        }

        aspect_ratio_native = mVideoPlayer.getConfig(203);

        screenSzie = mVideoPlayer.getConfig(204);
        // An empty config 204 is treated as no override, so the current value falls back to the
        // value read from config 203.
        if (EmptyUtils.isEmpty(screenSzie)) {
            screenSzie = aspect_ratio_native;
        }
        ArrayList<Control> controlList = new ArrayList<>();
        // The original option is marked when the current value equals it, and the ratio options
        // are marked only otherwise. "16;9" is left out when config 203 already reads "16;9",
        // since the original option covers it.
        Control control1 = new Control(getString(R.string.screen_size_original), aspect_ratio_native, aspect_ratio_native.equals(screenSzie));
        Control control2 = new Control(getString(R.string.screen_size_21_9), "21;9", !control1.isSelected() && "21;9".equals(screenSzie));
        Control control3 = new Control(getString(R.string.screen_size_16_9), "16;9", !control1.isSelected() && "16;9".equals(screenSzie));
        Control control4 = new Control(getString(R.string.screen_size_4_3), "4;3", !control1.isSelected() && "4;3".equals(screenSzie));
        controlList.add(control1);
        controlList.add(control2);
        if (!"16;9".equals(aspect_ratio_native))
            controlList.add(control3);
        controlList.add(control4);
        videoControls.add(new VideoControl(R.string.screen_size, controlList, mTitleId == R.string.screen_size));

        // The default "0" is order mode; "1" is single mode.
        String playMode = SharedPreferencesHelper.get("video_play_mode", "0");
        ArrayList<Control> localList2 = new ArrayList<>();
        Control control5 = new Control(getString(R.string.play_sequence_order), "0", "0".equals(playMode));
        Control control6 = new Control(getString(R.string.play_sequence_single), "1", "1".equals(playMode));
        localList2.add(control5);
        localList2.add(control6);
        videoControls.add(new VideoControl(R.string.play_sequence, localList2, mTitleId == R.string.play_sequence));
        // The speed options carry the same strings that control sends to config 104, so a current
        // value of "125" marks the 125 option.
        speed = mVideoPlayer.getConfig(104);

        ArrayList<Control> localList3 = new ArrayList<>();
        Control control7 = new Control(getString(R.string.speed_50), "50", "50".equals(speed));
        Control control8 = new Control(getString(R.string.speed_100), "100", "100".equals(speed));
        Control control9 = new Control(getString(R.string.speed_125), "125", "125".equals(speed));
        Control control10 = new Control(getString(R.string.speed_150), "150", "150".equals(speed));
        Control control11 = new Control(getString(R.string.speed_200), "200", "200".equals(speed));
        localList3.add(control7);
        localList3.add(control8);
        localList3.add(control9);
        localList3.add(control10);
        localList3.add(control11);
        videoControls.add(new VideoControl(R.string.speed, localList3, mTitleId == R.string.speed));
        Log.e(TAG, "AUDIO_TRACK_LIST === " + mVideoPlayer.getConfig(402));
        // Config 402 is split on ";" into one option per track. Each is labelled with a one-based
        // number plus any text from Utils.abbrToStr, while the value sent on click is the
        // zero-based index, compared with config 403 for the mark.
        String[] audioStrs = mVideoPlayer.getConfig(402).split(";");
        if (!EmptyUtils.isEmpty(mVideoPlayer.getConfig(402)) && audioStrs.length != 0) {
            ArrayList<Control> localList4 = new ArrayList<>();
            for (int i = 0; i < audioStrs.length; i++) {
                String title = "音轨#" + (i + 1);
                String abbr = Utils.abbrToStr(audioStrs[i]);
                if (!EmptyUtils.isEmpty(abbr)) {
                    title = title + "-" + abbr;
                }
                localList4.add(new Control(title, String.valueOf(i), String.valueOf(i).equals(mVideoPlayer.getConfig(403))));
            }
            videoControls.add(new VideoControl(R.string.audio_track, localList4, mTitleId == R.string.audio_track));
        }
        // The group matching mTitleId stays selected, and the remembered option index is clamped:
        // if mPosition is 3 but the group has 2 options, position 0 is used. Without a match, the
        // first group is selected.
        for (int i = 0; i < videoControls.size(); i++) {
            if (videoControls.get(i).isSelect()) {
                controlAdapter.setPosition(mPosition < videoControls.get(i).getArrayList().size() ? mPosition : 0);
                controlAdapter.notifyDataSetChanged();
                mControlView.scrollToPosition(i);
                return;
            }
        }
        videoControls.get(0).setSelect(true);
        controlAdapter.setPosition(0);
        controlAdapter.notifyDataSetChanged();
        mControlView.scrollToPosition(0);
    }

    /**
     * 显示控制页面
     */
    private void showControlView() {
        // Rebuilt before showing so the marks reflect the player's current config.
        initControlData();
        mMoreView.setVisibility(View.GONE);
        mControlView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示更多页面
     */
    private void showMoreView() {
        mMoreView.setVisibility(View.VISIBLE);
        mControlView.setVisibility(View.GONE);
        mRestartPauseIv.requestFocus();
    }

    /**
     * 左右方向键快退快进
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each key press reaching the activity restarts the auto-hide countdown.
        startDismissBottomTimer();
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // While loading or showing an error, the key is left to default handling.
            if (mErrorLayout.getVisibility() == View.VISIBLE || mLoadingLayout.getVisibility() == View.VISIBLE) {
                return super.onKeyDown(keyCode, event);
            }
            // With the control list open in the overlay, left and right return without seeking.
            if (mControlView.getVisibility() == View.VISIBLE && mBottomMoreLayout.getVisibility() == View.VISIBLE)
                return false;
            if (mMoreView.getVisibility() != View.VISIBLE) showMoreView();
            if (mBottomMoreLayout.getVisibility() != View.VISIBLE) showBottomMoreLayout();
            // Videos of 10 seconds or less get the overlay shown but are not seeked by keys.
            if (getDuration() <= 10000) {
                return false;
            }
            // The progress timer is stopped so it cannot overwrite the moved seek bar;
            // onSeekComplete restarts it.
            cancelUpdateProgressTimer();
            seekBarLayout.setTouch(false);
            setSeekBar(true);
            // A fast repeat adds five more steps, six in all: for a 10-minute video (step 10,000
            // ms) that is a 60-second jump.
            if (ClickUtils.isFastClick()) {
                setSeekBar(true);
                setSeekBar(true);
                setSeekBar(true);
                setSeekBar(true);
                setSeekBar(true);
            }
            // The seek bar value after stepping is the seek target.
            mVideoPlayer.setPosition(seekBarLayout.getProgress(), true);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (mErrorLayout.getVisibility() == View.VISIBLE || mLoadingLayout.getVisibility() == View.VISIBLE) {
                return super.onKeyDown(keyCode, event);
            }
            if (mControlView.getVisibility() == View.VISIBLE && mBottomMoreLayout.getVisibility() == View.VISIBLE)
                return false;
            if (mMoreView.getVisibility() != View.VISIBLE) showMoreView();
            if (mBottomMoreLayout.getVisibility() != View.VISIBLE) showBottomMoreLayout();
            if (getDuration() <= 10000) {
                return false;
            }
            cancelUpdateProgressTimer();
            seekBarLayout.setTouch(false);
            // Mirrors the left branch, stepping forward and clamping at the duration.
            setSeekBar(false);
            if (ClickUtils.isFastClick()) {
                setSeekBar(false);
                setSeekBar(false);
                setSeekBar(false);
                setSeekBar(false);
                setSeekBar(false);
            }
            mVideoPlayer.setPosition(seekBarLayout.getProgress(), true);
        }
        return super.onKeyDown(keyCode, event);
    }

    private int getKeyStepLong() {
        // The step grows with length: under 10 s it is 1 s, under 1 min 2 s, under 5 min 5 s,
        // otherwise 10 s. For example, 180,000 ms gives 5,000.
        if (getDuration() < 10 * 1000) {
            return 1000;
        }
        if (getDuration() < 60 * 1000) {
            return 2 * 1000;
        }
        if (getDuration() < 5 * 60 * 1000) {
            return 5 * 1000;
        }
        return 10 * 1000;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        startDismissBottomTimer();
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (mErrorLayout.getVisibility() == View.VISIBLE || mLoadingLayout.getVisibility() == View.VISIBLE) {
                return super.onKeyDown(keyCode, event);
            }
            // The first center press shows the overlay; with the overlay up and the more row
            // visible, a press toggles pause and resume.
            if (mBottomMoreLayout.getVisibility() != View.VISIBLE) {
                showMoreView();
                showBottomMoreLayout();
            }else if (mMoreView.getVisibility() == View.VISIBLE){
                if (isPlaying() || isBufferingPlaying()) {//如果在播放或缓冲
                    pauseVideoPlayer();
                } else if (isPaused() || isBufferingPaused()) {
                    resumeVideoPlayer();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Menu, up and down open the control list. With the overlay hidden, the overlay is
            // shown with the list; with the overlay up but the more row showing, the list replaces
            // the row.
            if (mErrorLayout.getVisibility() == View.VISIBLE || mLoadingLayout.getVisibility() == View.VISIBLE) {
                return super.onKeyDown(keyCode, event);
            }
            if (mBottomMoreLayout.getVisibility() != View.VISIBLE) {
                if (mControlView.getVisibility() != View.VISIBLE) {
                    showControlView();
                }
                showBottomMoreLayout();
                return false;
            }
            if (mControlView.getVisibility() != View.VISIBLE) {
                showControlView();
                return false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the overlay first and finishes only when the overlay is already hidden;
            // onBackPressed applies the same rule.
            if (mBottomMoreLayout.getVisibility() == View.VISIBLE) {
                hideBottomMoreLayout();
                return false;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 释放心跳
     */
    private void cancelHeartbeat() {
        // Removes only messages posted with this activity as token, which stops the pending
        // heartbeat.
        mHandler.removeCallbacksAndMessages(this);
    }

    /**
     * 获取下一个播放地址
     */
    private void getNextUrl() {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        // Only order mode with more than one file advances; for example, position 2 in a 3-item
        // list wraps to 0. Otherwise mUrl, mOneFile and the title stay as they were.
        if ("0".equals(SharedPreferencesHelper.get("video_play_mode", "0"))) {
            if (videoList.size() > 1) {
                videoPosition++;
                if (videoPosition >= videoList.size()) videoPosition = 0;
                mOneFile = videoList.get(videoPosition);
                mUrl = OneDeviceApi.genOpenUrl(mLoginSession, mOneFile);
                title = mOneFile.getName();
                mNameTv.setText(title);
            }
        }
    }

    /**
     * 释放转码
     */
    private void stopHls() {
        // Without a task id there is no device task to stop.
        if (EmptyUtils.isEmpty(mVhlsId)) return;
        new OneOSHLSAPI(mLoginSession).manageHls("stop", mVhlsId);
    }

    /**
     * 开始转码
     */
    private void startHls(final String power) {
        // The session is re-read, and the request carries the file path and the chosen definition
        // type.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        if (mLoginSession != null && hlsEnable) {
            OneOSHLSAPI oneOSHLSAPI = new OneOSHLSAPI(mLoginSession);
            oneOSHLSAPI.setListener(new OneOSHLSAPI.OnHLSListener() {
                @Override
                public void onStart(String taskID) {

                }

                @Override
                public void onSuccess(String taskID, String vlshId, String url) {
                    mVhlsId = vlshId;
                    Log.e(TAG, "mVhlsId === " + mVhlsId);
                    Log.e(TAG, "vUrl === " + url);
                    // The returned path is joined to the device IP to form the stream URL that
                    // openMediaPlayer opens on the reopen. Heartbeats start now to keep the task
                    // alive, and the task info supplies the definitions.
                    mUrl = "http://" + mLoginSession.getIp() + url;
                    heartbeat();
                    getTaskInfo();
                }

                @Override
                public void onFailure(String taskID, int error_code, String error_msg) {

                }
            });
            oneOSHLSAPI.getHlsUrl(mOneFile.getPath(), power);
        }
    }

    /**
     * 获取转码信息
     */
    private void getTaskInfo() {
        OneOSHLSTaskAPI oshlsTaskAPI = new OneOSHLSTaskAPI(mLoginSession);
        oshlsTaskAPI.setListener(new OneOSHLSTaskAPI.OnHLSListener() {
            @Override
            public void onStart(String taskID) {

            }

            @Override
            public void onSuccess(String taskID, ArrayList<VideoDetail> europeList) {
                // A non-empty list replaces the definitions. Closing the player ends the current
                // stream; onPlayCompleteListener then drives the reopen on the new mUrl while
                // isChange is set.
                if (europeList.size() > 0) {
                    resolutions.clear();
                    resolutions.addAll(europeList);
                    Log.e(TAG, " ==== " + europeList.toString());
                }
                initControlData();
                mVideoPlayer.close();
            }

            @Override
            public void onFailure(String taskID, int error_code, String error_msg) {

            }
        });
        oshlsTaskAPI.getTaskInfo(mVhlsId);
    }

    /**
     * 获取视频信息
     */
    private void getVideoInfo() {
        OneOSHLSTaskAPI oshlsTaskAPI = new OneOSHLSTaskAPI(mLoginSession);
        oshlsTaskAPI.setListener(new OneOSHLSTaskAPI.OnHLSListener() {
            @Override
            public void onStart(String taskID) {

            }

            @Override
            public void onSuccess(String taskID, ArrayList<VideoDetail> europeList) {
                    // Only fills the definitions; unlike getTaskInfo, it leaves playback and the
                    // control list as they are.
                    if (europeList.size() > 0){
                        resolutions.clear();
                        resolutions.addAll(europeList);
                        Log.e(TAG, " ==== " + europeList.toString());
                    }
            }

            @Override
            public void onFailure(String taskID, int error_code, String error_msg) {

            }
        });
        oshlsTaskAPI.getVideoInfo(mOneFile.getPath());
    }

    /**
     * 设置转码信息
     */
    private void setTaskInfo(final String power) {
        OneOSHLSTaskSetAPI oshlsTaskSetAPI = new OneOSHLSTaskSetAPI(mLoginSession);
        oshlsTaskSetAPI.setListener(new OneOSHLSTaskSetAPI.OnHLSListener() {
            @Override
            public void onStart(String taskID) {

            }

            @Override
            public void onSuccess(String taskID) {
                // Marks the chosen type (case-insensitive) as the only selected definition,
                // rebuilds the list, and closes the player so the transcoded stream reopens at
                // hlsPosition.
                for (int i = 0; i < resolutions.size(); i++) {
                    resolutions.get(i).setSelected(resolutions.get(i).getType().equalsIgnoreCase(power));
                }
                initControlData();
                mVideoPlayer.close();
            }


            @Override
            public void onFailure(String taskID, int error_code, String error_msg) {
                ToastHelper.showToast("设置转码失败，请稍后重试");
            }
        });
        oshlsTaskSetAPI.setTaskInfo(mVhlsId, power);
    }

    /**
     * 发送心跳
     */
    private void heartbeat() {
        // Sends one heartbeat, then reschedules itself 10 seconds later on the uptime clock, with
        // the activity as token. The chain stops once mVhlsId is empty or cancelHeartbeat runs.
        if (EmptyUtils.isEmpty(mVhlsId)) return;
        new OneOSHLSAPI(mLoginSession).manageHls("heartbeat", mVhlsId);
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                heartbeat();
            }
        }, this, SystemClock.uptimeMillis() + 10 * 1000);

    }


    /**
     * 检测是否是P2P
     */
    private boolean isP2P() {
        if (mLoginSession == null) {
            return false;
        }
        ArrayList<Device> DevList = new ArrayList<>();
        DevList.addAll(CMAPI.getInstance().getDevices());
        String domain = mLoginSession.getDeviceInfo().getDomain();
        int class_type;
        boolean is_p2p = false;
        for (int i = 0; i < DevList.size(); i++) {
            Device dev = DevList.get(i);
            String ddn = dev.getDomain();
            if (!EmptyUtils.isEmpty(domain) && domain.equalsIgnoreCase(ddn)) {
                LogUtils.d(TAG, "device info  is " + dev.toString());
                class_type = dev.getDlt() != null ? dev.getDlt().clazz : 0;
                is_p2p = class_type > 0;
            }
        }
        return is_p2p;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The transcode task is stopped and heartbeats cancelled before the player is released,
        // and the release saves the playback position.
        stopHls();
        cancelHeartbeat();
        releaseVideoPlayer();
    }

    @Override
    public void onBackPressed() {
        if (mBottomMoreLayout.getVisibility() == View.VISIBLE) {
            hideBottomMoreLayout();
        } else {
            finish();
        }
    }

    /**
     * 获取播放控制参数
     *
     * @param event 透传对象
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void Event(EventFileMsg event) {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        videoList = event.getOneFileList();
        videoPosition = event.getStartIndex();
        // An empty list, or a start index past its end, closes the activity with a toast.
        // Otherwise the chosen file fills mOneFile, title and mUrl for the first open.
        if (videoList == null || videoList.isEmpty() || videoPosition >= videoList.size()) {
            ToastHelper.showToast("播放列表为空");
            finish();
            return;
        }
        mOneFile = videoList.get(videoPosition);
        title = mOneFile.getName();
        mUrl = OneDeviceApi.genOpenUrl(mLoginSession, mOneFile);
        OneDeviceApi.genThumbnailUrl(mLoginSession, mOneFile);
    }

}
