/*
 * Drives a music player screen for a track list delivered by a sticky EventBus message. Each
 * track's open URL and cover URL are built from the login session and handed to the shared
 * APlayerHelper. The helper's callbacks drive the play/pause icon, a rotating cover and a
 * once-per-second progress refresh on a single-thread scheduler. Next, previous, random and
 * end-of-track handling all move mIndex, then call updateMusicInfo before open, so the track, URLs
 * and star icon are set before the player opens. After each successful open, a chain of device
 * file lookups finds a same-named .lrc, caches it locally and passes its path to the player, and
 * device requests retry every two seconds while a token refresh is pending.
 */
package com.lenovo.tv.v3.ui.audio;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.Constants;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.constant.OneDeviceApi;
import com.lenovo.tv.db.SharedPreferencesHelper;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceDownloadFileApi;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceFileInfoAPI;
import com.lenovo.tv.model.deviceapi.api.media.StarAPI;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.model.deviceapi.bean.music.IMusic;
import com.lenovo.tv.model.deviceapi.bean.transfer.DownloadElement;
import com.lenovo.tv.model.deviceapi.bean.transfer.OnTransferFileListener;
import com.lenovo.tv.model.eventbus.EventIMusicMsg;
import com.lenovo.tv.model.glide.EliCacheGlideUrl;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.utils.CoverUtil;
import com.lenovo.tv.utils.EmptyUtils;
import net.valnerel.cmapi.util.MD5Utils;
import com.lenovo.tv.utils.SdCardUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.utils.filelogger.FL;
import com.lenovo.tv.v3.ui.video.player.xunlei.APlaybackListener;
import com.lenovo.tv.v3.ui.video.player.xunlei.APlayerHelper;
import com.lenovo.tv.widget.TvSeekBar;
import com.lenovo.tv.widget.popwindow.MusicListWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicPlayerActivity extends MyBaseActivity implements View.OnClickListener, CustomAdapt {

    private static final String TAG = "MusicPlayerActivity";

    private TextView tvTitle;

    private TextView tvLrcEmpty;

    private TextView tvProgress;

    private TextView tvDuration;

    private TextView tvAlbum;

    private TextView tvArtist;

    private RelativeLayout lrcView;

    private TvSeekBar tvSeekBar;

    private ImageView imgCover;

    private ImageView imgCoverPause;

    private ImageView imgList;

    private ImageView imgPlayPause;

    private ImageView imgPlayMode;

    private ImageView imgPrevious;

    private ImageView imgNext;

    private ImageView imgStar;

    private LinearLayout layoutPlayInfo;

    /**
     * Current playlist; it is refilled in place by getEventFile, and mIndex always indexes into
     * it.
     */
    private final ArrayList<IMusic> iMusics = new ArrayList<>();

    /**
     * Open URL of the current track, set by updateMusicInfo and read by open, so updateMusicInfo
     * must run first.
     */
    private String playUrl;

    private String coverUrl;

    /**
     * Position of the current track in iMusics, moved by the next, previous and random helpers and
     * by list-window clicks.
     */
    private int mIndex;

    /**
     * Last accepted playlist event, compared by identity so that a sticky redelivery of the same
     * object is ignored.
     */
    private EventIMusicMsg mPlayListMsg;

    /**
     * Non-null only while the progress refresh runs; cancelUpdateProgressTimer shuts it down and
     * nulls it, so each start builds a fresh one.
     */
    private ScheduledExecutorService scheduledExecutorService;

    private MusicListWindow musicListWindow;

    /**
     * Track currently shown and played; its fid may be replaced by the server value returned from
     * getStarInfo.
     */
    private IMusic iMusic;

    private APlayerHelper aPlayerHelper;

    private ObjectAnimator objectAnimator;

    /**
     * Latest buffer percentage from the player, used to draw the seek bar's secondary progress.
     */
    private int mBufferPercentage;

    /**
     * Lyrics cache folder; downLrc replaces the default with the SD card path, and downloadFile
     * and setLrc both read it.
     */
    private String savePath = Constants.LRC_DOWNLOAD_DIR;

    private final TvSeekBar.TvSeekBarListener tvSeekBarListener = new TvSeekBar.TvSeekBarListener() {
        @Override
        public void onProgressChanged(TvSeekBar seekBar, int progress, boolean fromUser) {
            // Only user moves update the time label here; timer-driven updates set the label
            // themselves in doUpdateProgress.
            if (fromUser) {
                tvProgress.setText(DateUtils.formatElapsedTime(progress / 1000));
            }
        }

        @Override
        public void onStartTrackingTouch(TvSeekBar seekBar, int progress) {
            // Stops periodic refreshes while the user drags, so the timer does not pull the thumb
            // back to the playing position.
            cancelUpdateProgressTimer();
        }

        @Override
        public void onStopTrackingTouch(TvSeekBar seekBar, int progress) {
            // Seeks to the chosen millisecond position, clamping any negative value to 0;
            // onSeekComplete then resumes play and restarts the timer.
            aPlayerHelper.setPosition(Math.max(0, progress), false);
        }
    };

    private final APlaybackListener aPlaybackListener = new APlaybackListener() {
        @Override
        public void onPlayComplete(String playRet) {
            // Each completion code is handled as the code states: "0x0" applies the play mode,
            // "0x1" reopens the current URL, and any other code is logged and skips to the next
            // track.
            switch (playRet) {
                case "0x0":
                    onPlayCompleted();
                    break;
                case "0x1":
                    open();
                    break;
                default:
                    FL.e(TAG, "Url : " + playUrl);
                    FL.e(TAG, "playRet : " + playRet);
                    playNext();
                    break;
            }
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public void onPlayStateChange(int newState, int oldState) {
            Log.e(TAG, "onPlayStateChange from " + oldState + " to " + newState);
            // State 4 starts the progress timer, marks the play icon selected, hides the pause
            // overlay and spins the cover; resume is used once the animator has started, because
            // pause only holds a started animator.
            if (newState == 4) {
                startUpdateProgressTimer();
                imgPlayPause.setSelected(true);
                imgCoverPause.setVisibility(View.GONE);
                if (objectAnimator.isStarted()) objectAnimator.resume();
                else objectAnimator.start();
            } else if (newState == 3) {
                cancelUpdateProgressTimer();
                imgPlayPause.setSelected(false);
                imgCoverPause.setVisibility(View.VISIBLE);
                objectAnimator.pause();
            } else {
                cancelUpdateProgressTimer();
                imgPlayPause.setSelected(false);
                objectAnimator.pause();
            }
        }

        @Override
        public void onBuffer(int bufferPercentage) {
            mBufferPercentage = bufferPercentage;
        }

        @Override
        public void onSeekComplete() {
            // Playback resumes after a seek, and the timer restarts because onStartTrackingTouch
            // cancelled it.
            aPlayerHelper.play();
            startUpdateProgressTimer();
        }

        @Override
        public void onOpenProgress(int openPercentage) {

        }

        @Override
        public void onOpenComplete(boolean opened) {
            if (opened) {
                aPlayerHelper.play();
                // Lyrics are looked up only after a successful open, starting with the music
                // file's own info; a failed open leaves the lyrics view as it was.
                getFileInfo(iMusic.getFid(), iMusic.getPath(), true);
            }
        }
    };

    @Override
    public float getSizeInDp() {
        // The layout is scaled as if the screen were 960 dp wide.
        return 960;
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_music_player;
    }

    @Override
    public void init() {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        // Views are bound first because the animator targets imgCover and the player needs
        // lrcView.
        initView();
        initAnimator();
        initPlayer();
    }

    @Override
    public Resources getResources() {
        // Density is converted on every call, so resources fetched anywhere in the activity use
        // the 960 dp width scale.
        AutoSizeCompat.autoConvertDensity(super.getResources(),
                getSizeInDp(), isBaseOnWidth());
        return super.getResources();
    }

    private void initAnimator() {
        // Turns the cover one full circle every 8 seconds at a constant speed, repeating until
        // paused.
        objectAnimator = ObjectAnimator.ofFloat(imgCover, "rotation", 0f, 360f);
        objectAnimator.setDuration(8000);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);
    }

    private void initPlayer() {
        // The helper comes from getInstance, and this activity registers itself as the playback
        // listener and hands it the lyrics container.
        aPlayerHelper = APlayerHelper.getInstance();
        aPlayerHelper.setViewGroup(lrcView);
        aPlayerHelper.setPlaybackListener(aPlaybackListener);
    }

    private void initView() {
        tvTitle = (TextView) $(R.id.tv_title);
        tvLrcEmpty = (TextView) $(R.id.tv_lrc_empty);
        lrcView = (RelativeLayout) $(R.id.lrc_view);
        tvProgress = (TextView) $(R.id.tv_progress);
        tvDuration = (TextView) $(R.id.tv_duration);
        tvAlbum = (TextView) $(R.id.tv_album);
        tvArtist = (TextView) $(R.id.tv_artist);
        tvSeekBar = (TvSeekBar) $(R.id.seek_bar);
        tvSeekBar.setListener(tvSeekBarListener);
        imgCover = (ImageView) $(R.id.img_cover);
        imgCoverPause = (ImageView) $(R.id.img_cover_pause);
        imgPlayPause = (ImageView) $(R.id.img_play, this);
        imgPrevious = (ImageView) $(R.id.img_previous, this);
        imgNext = (ImageView) $(R.id.img_next, this);
        imgPlayMode = (ImageView) $(R.id.img_play_mode, this);
        imgStar = (ImageView) $(R.id.img_star, this);
        imgList = (ImageView) $(R.id.img_play_list, this);
        layoutPlayInfo = (LinearLayout) $(R.id.layout_play_info);
        imgPlayPause.requestFocus();
        // Sets the mode icon from the saved preference before any track is loaded.
        updatePlayMode();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // Every button does nothing until a non-empty playlist has arrived.
        if (EmptyUtils.isEmpty(iMusics)) return;
        switch (v.getId()) {
            case R.id.img_play:
                toPlay();
                break;
            case R.id.img_play_mode:
                // The mode cycles 0 to 1 to 2 and back to 0, where 1 repeats one track, 2 is
                // random and 0 loops the list, as the icons chosen in updatePlayMode show.
                int mode = SharedPreferencesHelper.get("sp_play_mode", 0);
                if (mode == 0) {
                    SharedPreferencesHelper.put("sp_play_mode", 1);
                } else if (1 == mode) {
                    SharedPreferencesHelper.put("sp_play_mode", 2);
                } else if (2 == mode) {
                    SharedPreferencesHelper.put("sp_play_mode", 0);
                }
                updatePlayMode();
                break;
            case R.id.img_previous:
                // In random mode both previous and next pick a random track instead of stepping.
                if (SharedPreferencesHelper.get("sp_play_mode", 0) == 2) {
                    playRandom();
                    break;
                }
                playPrevious();
                break;
            case R.id.img_play_list:
                showMusicList(layoutPlayInfo);
                break;
            case R.id.img_next:
                if (SharedPreferencesHelper.get("sp_play_mode", 0) == 2) {
                    playRandom();
                    break;
                }
                playNext();
                break;
            case R.id.img_star:
                manageStar();
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // MENU opens the playlist, and the event still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showMusicList(layoutPlayInfo);
        }
        return super.onKeyUp(keyCode, event);
    }

    private void manageStar() {
        // While a token refresh is pending, the call retries itself on the main looper every 2
        // seconds.
        if (isNeedRefreshToken()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    manageStar();
                }
            }, 2000L);
            return;
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        StarAPI starAPI = new StarAPI(mLoginSession);
        starAPI.setOnManageStarListener(new StarAPI.OnManageStarListener() {
            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onSuccess(String tag) {
                // The star state is read back from the device so the icon reflects the server
                // rather than the requested toggle.
                getStarInfo();
            }

            @Override
            public void onFailure(String tag, int errorCode, String msg) {
                dismissLoading();
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorCode, msg));
            }
        });
        // Requests the opposite of what the star icon shows, so a selected star asks for removal.
        starAPI.manageStar(!imgStar.isSelected(), iMusic.getFid(), iMusic.getPath());
    }

    private void showMusicList(View view) {
        // The window is built only once, so its width (from layoutPlayInfo's left edge to the
        // right of the screen) and initial index are taken on the first open, and later opens
        // reuse it.
        if (musicListWindow == null) {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            musicListWindow = new MusicListWindow(this, mLoginSession, getResources().getDisplayMetrics().widthPixels - location[0], mIndex, iMusics);
            musicListWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissing the window clears the current track's select flag, which is set
                    // again before the next show.
                    updateSelect(false);
                }
            });
            musicListWindow.setOnClickItemListener(new MusicListWindow.OnClickItemListener() {
                @Override
                public void onClick(int position) {
                    // A picked row becomes the current track, then its info and URLs are refreshed
                    // before the player opens it.
                    mIndex = position;
                    updateMusicInfo();
                    open();
                }
            });
        }
        updateSelect(true);
        musicListWindow.showAtLocation(getWindow().getDecorView(), Gravity.END, 0, 0);
    }

    private void onPlayCompleted() {
        // Mode 1 reopens the same URL, mode 2 picks a random track, and mode 0 or any other value
        // advances to the next track.
        int mode = SharedPreferencesHelper.get("sp_play_mode", 0);
        if (mode == 1) {
            open();
        } else if (mode == 2) {
            playRandom();
        } else {
            playNext();
        }
    }


    private void playRandom() {
        int index;
        // With one track, the only index is 0; otherwise the draw repeats until it differs from
        // mIndex, e.g. size 3 with mIndex 1 accepts only 0 or 2.
        if (iMusics.size() == 1) {
            index = 0;
        } else {
            index = new Random().nextInt(iMusics.size());
            if (mIndex == index) {
                playRandom();
                return;
            }
        }
        mIndex = index;
        updateMusicInfo();
        open();
    }

    private void playNext() {
        mIndex++;
        // Wraps to the first track, e.g. with 5 tracks, index 4 becomes 5, which is reset to 0.
        if (mIndex >= iMusics.size()) {
            mIndex = 0;
        }
        updateMusicInfo();
        open();
    }

    private void playPrevious() {
        // Wraps to the last track, e.g. with 5 tracks, index 0 is set to 5 and then decremented to
        // 4.
        if (mIndex - 1 < 0) {
            mIndex = iMusics.size();
        }
        mIndex--;
        updateMusicInfo();
        open();
    }

    private void updatePlayMode() {
        int mode = SharedPreferencesHelper.get("sp_play_mode", 0);
        if (1 == mode) {
            imgPlayMode.setImageResource(R.drawable.selector_icon_player_mode_single);
        } else if (2 == mode) {
            imgPlayMode.setImageResource(R.drawable.selector_icon_player_mode_random);
        } else {
            imgPlayMode.setImageResource(R.drawable.selector_icon_player_mode_loop);
        }
    }

    private void updateMusicInfo() {
        // The old track is unmarked before iMusic changes, and the new one is marked after, so
        // only the current track carries the select flag.
        updateSelect(false);
        if (musicListWindow != null) {
            musicListWindow.setCurPosition(mIndex);
        }
        iMusic = iMusics.get(mIndex);
        updateSelect(true);
        tvTitle.setText(iMusic.getTitle());
        // An empty album or artist is shown as the unknown string.
        tvAlbum.setText(String.format(getString(R.string.album), EmptyUtils.isEmpty(iMusic.getAlbum()) ? getString(R.string.unknow) : iMusic.getAlbum()));
        tvArtist.setText(String.format(getString(R.string.artist), EmptyUtils.isEmpty(iMusic.getArtist()) ? getString(R.string.unknow) : iMusic.getArtist()));
        // Both URLs are built from the current session, so they must be rebuilt whenever the track
        // changes.
        playUrl = OneDeviceApi.genOpenUrl(mLoginSession, iMusic.getPath(), iMusic.getFid());
        coverUrl = OneDeviceApi.genThumbnailUrl(mLoginSession, iMusic.getPath(), iMusic.getFid());
        CoverUtil.loadCover(this, new EliCacheGlideUrl(coverUrl), null, imgCover, R.drawable.icon_default_cover_audio, null);
        // Refreshes the star icon for the new track.
        getStarInfo();
    }

    private void updateSelect(boolean select) {
        if (iMusic != null) iMusic.setSelect(select);
    }

    private void toPlay() {
        // Toggles only between paused and playing; in any other player state the button does
        // nothing.
        if (aPlayerHelper.isPaused()) {
            aPlayerHelper.play();
        } else if (aPlayerHelper.isPlaying()) {
            aPlayerHelper.pause();
        }
    }


    private void getStarInfo() {
        if (isNeedRefreshToken()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    getStarInfo();
                }
            }, 2000L);
            return;
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        StarAPI starAPI = new StarAPI(mLoginSession);
        starAPI.setOnGetStarInfoListener(new StarAPI.OnGetStarInfoListener() {
            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onSuccess(String tag, int fid, int star) {
                dismissLoading();
                // Stores the fid returned by the device, so later star and lyrics calls use it.
                iMusic.setFid(fid);
                // A star value of 1 shows the star as selected, and any other value shows it
                // unselected.
                imgStar.setSelected(star == 1);
            }

            @Override
            public void onFailure(String tag, int errorCode, String msg) {
                dismissLoading();
                String errorMsg = HttpErrorNo.getDeviceMsg(errorCode, msg);
                FL.e(TAG, "getStarInfo onFailure:" + errorCode + errorMsg);
            }
        });
        starAPI.getStarInfo(iMusic.getFid(), iMusic.getPath());
    }

    private void open() {
        dismissLoading();
        mLoginSession = LoginManage.getInstance().getLoginSession();
        // The session is re-read for each open, so the config line carries the current session
        // value, ending with CRLF.
        String configArgument = "session:" + mLoginSession.getSession() + "\r\n";
        aPlayerHelper.setConfig(1107, configArgument);
        aPlayerHelper.setConfig(206, "1");
        // Opens asynchronously; onOpenComplete then starts play and the lyrics lookup, and
        // onPlayComplete handles the end.
        aPlayerHelper.open(playUrl);
    }

    public void cancelUpdateProgressTimer() {
        if (scheduledExecutorService != null) {
            // shutdown lets a queued run finish but schedules no more, and nulling the field lets
            // the next start create a new executor.
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
    }

    public void startUpdateProgressTimer() {
        dismissLoading();
        // Any running timer is stopped first, so at most one refresh schedule is active.
        cancelUpdateProgressTimer();
        if (scheduledExecutorService == null) {
            scheduledExecutorService = new ScheduledThreadPoolExecutor(1);
        }
        // The first refresh comes after 350 ms and then one every second, running on the executor
        // thread.
        scheduledExecutorService.scheduleAtFixedRate(this::updateProgress, 350, 1000, TimeUnit.MILLISECONDS);
    }

    public void updateProgress() {
        // The scheduled task runs off the main thread, so the view updates are posted to the UI
        // thread.
        runOnUiThread(() -> doUpdateProgress());
    }

    public static void runScheduledTask(MusicPlayerActivity instance) {
        instance.doUpdateProgress();
    }

    private void doUpdateProgress() {
        int position = aPlayerHelper.getPosition();
        int duration = aPlayerHelper.getDuration();
        tvSeekBar.setMax(duration);
        tvSeekBar.setProgress(position);
        // Buffered length in ms, computed in long so duration times percentage cannot overflow
        // int, e.g. 200000 ms at 50 gives 100000.
        tvSeekBar.setSecondaryProgress((int) ((long) duration * mBufferPercentage / 100));
        // Positions are in milliseconds and are shown as elapsed time, e.g. 125000 ms becomes 125
        // s, shown as 02:05.
        tvProgress.setText(DateUtils.formatElapsedTime(position / 1000));
        tvDuration.setText(DateUtils.formatElapsedTime(duration / 1000));
    }

    public void downLrc(OneFile oneFile) {
        savePath = SdCardUtils.createDownloadLrcPath();
        String name = oneFile.getName();
        // The cache name prefixes the device md5, or else an MD5 of name plus size, so different
        // files with the same name get separate cache entries, e.g. md5 "ab" and "song.lrc" give
        // "absong.lrc".
        if (!EmptyUtils.isEmpty(oneFile.getMd5())) {
            name = oneFile.getMd5() + oneFile.getName();
        } else {
            name = MD5Utils.encode(oneFile.getName() + oneFile.getSize()) + oneFile.getName();
        }
        File file2 = new File(savePath + name);
        // A cached copy is reused without any download.
        if (file2.exists()) {
            setLrc(name);
        } else {
            // Renaming the file makes the download save under the cache name, and onComplete reads
            // the same name back.
            oneFile.setName(name);
            // Each download runs on its own handler thread, whose looper quits once the message is
            // handled.
            HandlerThread handlerThread = new HandlerThread("DownLrc");
            handlerThread.start();
            ChildCallback childCallback = new ChildCallback();
            Handler handler = new Handler(handlerThread.getLooper(), childCallback);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = oneFile;
            handler.sendMessage(msg);
        }
    }

    private void downloadFile(OneFile oneFile) {
        if (isNeedRefreshToken()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadFile(oneFile);
                }
            }, 2000L);
            return;
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        // Saves into savePath with setCheck(false) on the download element.
        DownloadElement downloadElement = new DownloadElement(oneFile, savePath);
        downloadElement.setCheck(false);
        OneDeviceDownloadFileApi deviceAPI = new OneDeviceDownloadFileApi(mLoginSession, downloadElement);
        deviceAPI.setOnDownloadFileListener(new OnTransferFileListener<DownloadElement>() {
            @Override
            public void onStart(String key, DownloadElement inParam) {
            }

            @Override
            public void onTransmission(String key, DownloadElement outParam) {
            }

            @Override
            public void onComplete(String key, DownloadElement outParam) {
                // A zero-size file counts as 100 percent; otherwise, e.g. 2048 of 2048 bytes gives
                // 100, and only a full download sets the lyrics.
                int percent = (int) ((outParam.getSize() == 0 ? 100 : outParam.getLength() * 100 / outParam.getSize()));
                if (percent == 100) {
                    setLrc(oneFile.getName());
                }
            }
        });
        deviceAPI.download();
    }

    private void setLrc(String lrcName) {
        // Called from download and lookup callbacks, so the view work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                // A null or empty name shows the no-lyrics text instead of loading a file.
                if (!EmptyUtils.isEmpty(lrcName)) {
                    tvLrcEmpty.setVisibility(View.GONE);
                    // The path joins the cache folder and cached name, matching where downLrc
                    // looks and downloadFile saves.
                    String lrc = savePath + lrcName;
                    aPlayerHelper.setLrcPath(lrc);
                    aPlayerHelper.setLrcBgColor(Color.TRANSPARENT);
                    aPlayerHelper.setLrcFontNormalColor(getResources().getColor(R.color.white80));
                    aPlayerHelper.setLrcFontHightLightColor(getResources().getColor(R.color.main_color));
                    aPlayerHelper.setLrcFontNormalSize(Utils.spToPx(14));
                    aPlayerHelper.setLrcFontHightLightSize(Utils.spToPx(16));
                } else {
                    tvLrcEmpty.setVisibility(View.VISIBLE);
                }
                // Any video surface the player created is hidden, since this screen shows only the
                // cover and lyrics.
                View videoSurfaceView = aPlayerHelper.getVideoSurfaceView();
                if (videoSurfaceView != null) {
                    videoSurfaceView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void getFileInfo(int fid, String apath, boolean isLrc) {
        if (isNeedRefreshToken()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    getFileInfo(fid, apath, isLrc);
                }
            }, 2000L);
            return;
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        OneDeviceFileInfoAPI oneDeviceFileInfoAPI = new OneDeviceFileInfoAPI(mLoginSession);
        oneDeviceFileInfoAPI.setOnGetInfoListener(new OneDeviceFileInfoAPI.OnGetInfoListener() {
            @Override
            public void onStart(String key) {
            }

            @Override
            public void onSuccess(String key, ArrayList<OneFile> value) {
                if (!EmptyUtils.isEmpty(value)) {
                    // Only the first result is used.
                    OneFile oneFile = value.get(0);
                    if (isLrc) { // look up the .lrc file with the same name as the music file
                        String lrcPath = oneFile.getPath();
                        int dotIndex = lrcPath.lastIndexOf(".");
                        // Replaces the last extension with .lrc, e.g. "/music/song.mp3" becomes
                        // "/music/song.lrc"; a path with no dot just gets ".lrc" appended.
                        lrcPath = (dotIndex >= 0 ? lrcPath.substring(0, dotIndex) : lrcPath) + ".lrc";
                        // The second lookup passes fid -1 with isLrc false, so a hit downloads the
                        // lyrics instead of searching again.
                        getFileInfo(-1, lrcPath, false);
                    } else {
                        downLrc(oneFile);
                    }
                } else {
                    // No match, or a failed lookup below, shows the no-lyrics text.
                    setLrc(null);
                }
            }

            @Override
            public void onFailure(String key, int code, String msg) {
                setLrc(null);
            }
        });
        oneDeviceFileInfoAPI.getInfo(fid, apath);
    }

    /**
     * Because the subscription is sticky, the last posted list is delivered on every register in
     * onStart. Only a new list replaces the whole list and restarts playback at its start index.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void getEventFile(EventIMusicMsg eventIMusicMsg) {
        if (eventIMusicMsg == mPlayListMsg) {
            return;
        }
        mPlayListMsg = eventIMusicMsg;
        iMusics.clear();
        iMusics.addAll(eventIMusicMsg.getiMusics());
        mIndex = eventIMusicMsg.getStartIndex();
        // An empty list still replaces the old one and sets mIndex, but nothing is opened or
        // shown.
        if (!EmptyUtils.isEmpty(iMusics)) {
            updateMusicInfo();
            open();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onPause() {
        super.onPause();
        // Playback pauses whenever the screen leaves the foreground, and nothing here resumes it
        // automatically.
        aPlayerHelper.pause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart delivers the sticky playlist event and pairs with unregister in
        // onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared helper is destroyed with the activity.
        aPlayerHelper.destroy();
    }

    public class ChildCallback implements Handler.Callback {
        private ChildCallback() {
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    downloadFile((OneFile) msg.obj);
                    // Quits this handler thread's looper after starting the download, so the
                    // thread ends; a token retry inside downloadFile is posted to the main looper
                    // instead.
                    Looper.myLooper().quit();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too, which Handler leaves
            // empty by default.
            return false;
        }
    }
}
