/*
 * Shows a full-screen audio player whose playback runs in a bound service and is driven only
 * through Messenger messages. A sticky EventBus event supplies the file list and start index,
 * which are turned into MusicInfo entries and, once the service connects, sent to it with a reply
 * Messenger for status updates. MyHandler applies those updates (progress, state, list, position,
 * mode) to the seek bar, time labels, title and a rotating disc animation. Button clicks, seek-bar
 * drags and popup list picks become coded messages to the service, and the UI mostly changes only
 * when the service reports back.
 */
package com.lenovo.tv.ui.media;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.OneDeviceApi;
import com.lenovo.tv.db.SharedPreferencesHelper;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.model.eventbus.EventFileMsg;
import com.lenovo.tv.model.music.MusicInfo;
import com.lenovo.tv.model.music.MusicPlayManager;
import com.lenovo.tv.service.OneSpaceService;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.filelogger.LogUtils;
import com.lenovo.tv.widget.MusicPopupView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioPlayerActivity extends MyBaseActivity implements View.OnClickListener {
    private static final String TAG = AudioPlayerActivity.class.getName();
    private RelativeLayout mRootLayout;
    public SeekBar mSeekBar;
    private TextView currentTv, totalTv, titleTv, mTvSongName;
    private ImageView discImage, pauseImage,styleImage;
    /**
     * Index into the mode preference "sp_play_mode": 0 selects the cycle icon, 1 the single icon,
     * anything else the random icon.
     */
    private int playMode = 0;
    private MusicPlayManager mMusicPlayManager;
    private ObjectAnimator objectAnimator = null;
    /**
     * Playback position and track length in milliseconds, as last reported by the service's
     * progress message.
     */
    public int currentTime, duration;
    /**
     * Last seek target as a whole-number percentage, derived from the seek bar's 0–100 progress.
     */
    public float mPercent;
    private MyHandler myHandler;
    private MediaPlayer mediaPlayer;
    private MusicPopupView mMusicPopupView;
    /**
     * Index into mMusicList of the current song; set by the sticky event, the popup, and the
     * service's position messages, and read when the list is shown and on connect.
     */
    private int mPlayPosition;
    /**
     * Shared list filled by the EventBus event or the service's list update; it is cleared and
     * refilled in place, never replaced, so holders of the reference see the new contents.
     */
    private final ArrayList<MusicInfo> mMusicList = new ArrayList<>();
    /**
     * Messenger for myHandler; sent as replyTo on connect so the service's status messages reach
     * handleMessage on the UI thread.
     */
    private Messenger mPlayingClientMessenger;
    public Messenger mServiceMessenger;


    @SuppressLint("HandlerLeak")
    public static class MyHandler extends Handler {
        /**
         * Weak so that messages still queued do not keep a finished activity alive.
         */
        private final WeakReference<AudioPlayerActivity> weakActivity;

        public MyHandler(Looper looper, AudioPlayerActivity activity) {
            super(looper);
            weakActivity = new WeakReference<>(activity);
        }
        
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            AudioPlayerActivity audioPlayerActivity = weakActivity.get();
            // The activity may already be collected when a late message arrives; then the message
            // is dropped.
            if (audioPlayerActivity == null)
                return;

            switch (msg.what) {
                // playing list update
                case 131074:
                    Bundle audioInfo = msg.getData();
                    audioPlayerActivity.mMusicList.clear();
                    audioPlayerActivity.mMusicList.addAll((ArrayList<MusicInfo>) audioInfo.getSerializable("song_playing"));
                    if (audioPlayerActivity.mMusicList.size() > 0) {
                        try {
                            // arg1 is taken as the current index into the new list; an
                            // out-of-range index throws and is only logged, leaving the previous
                            // title.
                            audioPlayerActivity.mTvSongName.setText(audioPlayerActivity.mMusicList.get(msg.arg1).getFileName());
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                    break;
                // current song position changed
                case 131076:
                case 131077:
                    audioPlayerActivity.mPlayPosition = msg.arg1 ;
                    break ;
                // playback progress
                case 131073:
                    // arg1 carries elapsed and arg2 total time, both in milliseconds, as
                    // formatDuration expects.
                    audioPlayerActivity.currentTime = msg.arg1;
                    audioPlayerActivity.duration = msg.arg2;
                    int currentTime = audioPlayerActivity.currentTime;
                    int duration = audioPlayerActivity.duration;
                    audioPlayerActivity.totalTv.setText(audioPlayerActivity.formatDuration(duration));
                    audioPlayerActivity.currentTv.setText(audioPlayerActivity.formatDuration(currentTime));
                    LogUtils.d(TAG, "handleMessage:  total time:" + audioPlayerActivity.formatDuration(duration));
                    LogUtils.d(TAG, "handleMessage:  currentTime time:" + audioPlayerActivity.formatDuration(currentTime));
                    if (duration != 0) {
                        // Converts to the seek bar's 0–100 range; e.g. 90000 of 240000 ms gives
                        // 9000000 / 240000 = 37. The zero check avoids division by zero before the
                        // length is known.
                        audioPlayerActivity.mSeekBar.setProgress(currentTime * 100 / duration);
                    }
                    break;
                // play state changed, arg1 == 1 means playing
                case 131075:
                    if (1 == msg.arg1) {
                        // Resumes or pauses the disc rotation and swaps the button image to match
                        // what the service reports, rather than what was clicked.
                        audioPlayerActivity.objectAnimator.resume();
                        audioPlayerActivity.pauseImage.setImageResource(R.drawable.selector_btn_pause);
                    } else {
                        audioPlayerActivity.objectAnimator.pause();
                        audioPlayerActivity.pauseImage.setImageResource(R.drawable.selector_btn_play);
                    }
                    break;
                // play mode changed
                case 65544:
                    // Passing false makes updatePlayMode show a toast, since this is a
                    // user-triggered change rather than startup.
                    audioPlayerActivity.updatePlayMode(false);
                    break ;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Two-digit field for time display: zero or negative gives "00", 1–9 are zero-padded (7 gives
     * "07"), and 10 or more are printed as is, so 100 hours prints "100".
     */
    private String getTimeString(int t) {
        String str;
        if (t > 0) {
            if (t < 10) {
                str = "0" + t;
            } else {
                str = t + "";
            }
        } else {
            str = "00";
        }
        return str;
    }


    /**
     * Popup list pick: the position is stored locally at once so the title can be redrawn before
     * the service confirms.
     */
    private final MusicPopupView.OnPopupViewClickListener onPopupViewClickListener = new MusicPopupView.OnPopupViewClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void play(int position) {
            mPlayPosition = position ;

            if (mServiceMessenger!=null){
                Message msg = Message.obtain();
                msg.what = 65543;
                msg.arg1 = position;
                try {
                    mServiceMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Stops the running rotation; centerLayoutAnimator then builds a new animator from 0
            // degrees and sets the title from mMusicList at the new position.
            objectAnimator.pause();
            pauseImage.setImageResource(R.drawable.selector_btn_pause);
            centerLayoutAnimator() ;
        }
    } ;

    /**
     * Order matters: the handler and its Messenger exist before any connection, views are bound
     * before the sticky event arrives, and the EventBus registration fills mMusicList and
     * mPlayPosition before centerLayoutAnimator reads them.
     */
    private void initView(){
        mediaPlayer = new MediaPlayer();
        myHandler = new MyHandler(Looper.myLooper(),this);
        mPlayingClientMessenger = new Messenger(myHandler);
        bingId();
        // The subscriber is sticky and runs on MAIN, so an event posted earlier is delivered
        // during this call when it runs on the main thread.
        EventBus.getDefault().register(this);
        centerLayoutAnimator();
    }

    private void bingId() {
        mRootLayout = $(R.id.container_play_activity);
        mTvSongName = $(R.id.music_title_tv);
        titleTv = $(R.id.music_title_tv);
        currentTv = $(R.id.music_current_tv);
        totalTv = $(R.id.music_total_tv);
        discImage = $(R.id.music_disc_image);
        ImageView previousImage = $(R.id.music_prev_image);
        ImageView nextImage = $(R.id.music_next_image);
        pauseImage = $(R.id.music_pause_image);
        ImageView playList = $(R.id.music_playing_list);
        styleImage = $(R.id.iv_music_play_loop);
        previousImage.setOnClickListener(this);
        nextImage.setOnClickListener(this);
        pauseImage.setOnClickListener(this);
        playList.setOnClickListener(this);
        styleImage.setOnClickListener(this);

        // styleImage must already be bound here; true suppresses the mode toast on startup.
        updatePlayMode(true);

        mMusicPopupView = $(R.id.player_list);
        mMusicPopupView.setOnClickListener(onPopupViewClickListener);
        mSeekBar = $(R.id.music_seek_bar);
        mSeekBar.setMax(100);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (fromUser && mServiceMessenger != null) {
                    // With max 100 this equals the progress, e.g. progress 37 gives 37.0f and arg1
                    // 37; only user drags are sent, so updates set by the handler do not echo back
                    // to the service.
                    mPercent = progress * 100f / seekBar.getMax();
                    Message msg = Message.obtain();
                    msg.what = 65541;
                    msg.arg1 = (int) mPercent;

                    try {
                        mServiceMessenger.send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Gives the play/pause button initial focus for remote-control navigation.
        pauseImage.requestFocus();
    }

    /**
     * Runs on every bind, and binding happens in each onResume, so every return to the foreground
     * registers the client again and resends the list and position.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            OneSpaceService.ServiceBinder binder = (OneSpaceService.ServiceBinder) service;
            OneSpaceService spaceService = binder.getService();
            // Wraps the binder the service exposes; from here on the click, seek and popup paths
            // can send messages.
            mServiceMessenger = new Messenger(spaceService.getIBinder());

            if (mServiceMessenger!=null){
                // register this activity as client
                Message message = Message.obtain();
                // replyTo tells the service where to send the status codes handled in MyHandler.
                message.replyTo = mPlayingClientMessenger;
                message.what = 65540;
                if (currentTime != 0)
                    message.arg1 = currentTime;
                try {
                    mServiceMessenger.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            if (null != mServiceMessenger) {
                // hand over the music list to play
                Message message2 = Message.obtain();
                // Hands over the whole list with the current index, so the service plays what the
                // sticky event selected.
                message2.arg1 = mPlayPosition;
                Bundle bundle = new Bundle();
                bundle.putSerializable("playing_activity_data_key",mMusicList);
                message2.setData(bundle);
                message2.what = 65542;
                try {
                    mServiceMessenger.send(message2);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.d(TAG, "onServiceDisconnected");
        }

    };

    @Override
    public int getLayoutResId() {
        return R.layout.activity_audio_player;
    }

    @Override
    public void init() {
        // The session must be set before initView, because the sticky event delivered during
        // registration uses it to build each song URL.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initView();
        initPlayer();
    }
    
    /**
     * Gets the shared MusicPlayManager and initialises its player; getIBinder and the stop helpers
     * depend on this having run.
     */
    public void initPlayer(){
 
        mMusicPlayManager = MusicPlayManager.getInstance();
        if (mMusicPlayManager!=null){
            mMusicPlayManager.initPlayer();
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Previous and next break out of the switch to resume the disc and show the pause image at
     * once; pause, list, mode and unknown views return early and wait for the service's report
     * instead.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.music_prev_image:
                if (mServiceMessenger!=null){
                    Message msg = Message.obtain() ;
                    msg.what = 1048578;
                    try {
                        mServiceMessenger.send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }


                break;
            case R.id.music_pause_image:
                if (mServiceMessenger==null)
                    return;
                Message message = Message.obtain() ;
                // Both the command code and arg1 are fixed values; the new play state comes back
                // through the handler's state message.
                message.arg1 = 262145 ;
                message.what = 65537 ;
                try {
                    mServiceMessenger.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return;
            case R.id.music_next_image:
                if (mServiceMessenger!=null){
                    Message msg = Message.obtain() ;
                    msg.what = 1048579;
                    try {
                        mServiceMessenger.send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.music_playing_list:
                // The popup gets the current list, mode and position each time it opens, so it
                // reflects any updates since the last opening.
                mMusicPopupView.initPlayer(mMusicList, playMode, mPlayPosition);
                mMusicPopupView.showPopupBottom(titleTv);
                return;
            case R.id.iv_music_play_loop:
                if (mServiceMessenger==null)
                    return;
                Message msg = Message.obtain() ;
                // The icon is not changed here; the handler's mode-changed message calls
                // updatePlayMode, which re-reads the preference.
                msg.what = 65539;
                msg.arg1 = 65539;
                try {
                    mServiceMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return;
            default:
                return;
        }
        objectAnimator.resume();
        pauseImage.setImageResource(R.drawable.selector_btn_pause);
    }
    
    /**
     * Reads the stored mode, defaulting to 0, and sets the matching icon; the toast is shown only
     * when init is false.
     */
    private void updatePlayMode(boolean init) {
        playMode = SharedPreferencesHelper.get("sp_play_mode", 0) ;
        if (playMode == 0) {
            styleImage.setImageResource(R.drawable.selector_btn_play_cycle);
            if (!init)
                ToastHelper.showToast(R.string.tip_cycle_play, 500);
        } else if (1 == playMode){
            styleImage.setImageResource(R.drawable.selector_btn_play_single);
            if (!init)
                ToastHelper.showToast(R.string.tip_single_play, 500);
        } else {
            styleImage.setImageResource(R.drawable.selector_btn_play_random);
            if (!init)
                ToastHelper.showToast(R.string.tip_random_play, 500);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void Event(EventFileMsg msg) {
        // Called with the sticky event; each OneFile becomes a MusicInfo whose URL comes from
        // genOpenUrl with the current login session, keeping the list order so the start index
        // still lines up.
        mPlayPosition = msg.getStartIndex();
        ArrayList<OneFile> mOneFileList = new ArrayList<>(msg.getOneFileList());
        mMusicList.clear();
        for (OneFile oneFile:mOneFileList){
            String indexUrl = OneDeviceApi.genOpenUrl(mLoginSession, oneFile);
            MusicInfo info = new MusicInfo(oneFile.getName(),oneFile.getFmtSize(),oneFile.getFmtTime(),indexUrl);
            mMusicList.add(info);
        }
    }
    
    /**
     * Needs mMusicList non-empty and mPlayPosition within it. Creates and starts a fresh rotation
     * animator for the disc and resets the title and pause image.
     */
    private void centerLayoutAnimator() {
        mediaPlayer.reset();
        titleTv.setText(mMusicList.get(mPlayPosition).getFileName());
        pauseImage.setImageResource(R.drawable.selector_btn_pause);
        objectAnimator = ObjectAnimator.ofFloat(discImage, "rotation", 0f, 360.0f);
        // One full 360-degree turn every 8 seconds at constant speed, restarting from 0 each
        // cycle.
        objectAnimator.setDuration(8000);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(-1);//无限循环
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        objectAnimator.start();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Delegates to the manager's stopPlayer; does nothing if initPlayer has not set the manager.
     */
    public void stopMusicPlayer(){
        if (mMusicPlayManager!=null){
            mMusicPlayManager.stopPlayer();
        }
    }

    /**
     * Delegates to the manager's stopMusicPlayer, the same call onDestroy makes.
     */
    public void destroyMusicPlayer(){
        if (mMusicPlayManager!=null){
            mMusicPlayManager.stopMusicPlayer();
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: unbind from the service, clear the view tree, drop queued handler
        // messages so none touch the activity afterwards, stop the manager, then release the local
        // MediaPlayer.
        unbindService(mServiceConnection);
        if (mRootLayout!=null){
            mRootLayout.removeAllViews();
        }
        if (null != myHandler) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }
        if (mMusicPlayManager!= null){
            mMusicPlayManager.stopMusicPlayer();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = new Intent(getApplicationContext(), OneSpaceService.class);
        // Binding here, not in init, means the connection callback (and its register and list
        // messages) runs again after each resume.
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the playing flag on every entry, then sets it only on the current index, so
        // exactly one entry is marked; an empty list or out-of-range position throws here.
        for(MusicInfo musicInfo : mMusicList) {
            musicInfo.setPlaying(false);
        }
        mMusicList.get(mPlayPosition).setPlaying(true);
    }
    
    public IBinder getIBinder() {
        // Delegates to the shared manager; valid only after initPlayer has assigned it.
        return mMusicPlayManager.getIBinder();
    }
    
    /**
     * Formats milliseconds as mm:ss or hh:mm:ss. Examples: 45000 gives "00:45"; 125000 gives "02"
     * + ":" + "05" = "02:05"; 3725000 gives 1 hour, 125000 % 3600000 / 60000 = 2 minutes and 5
     * seconds, so "01:02:05". Negative input falls in the first branch and gives "00:00".
     */
    public String formatDuration(final int duration) {
        if (duration < 60 * 1000) { // second
            return "00:" + getTimeString((duration % (60 * 1000)) / 1000);
        } else if (duration < 60 * 60 * 1000) { // minute
            return getTimeString((duration % (60 * 60 * 1000)) / (60 * 1000)) + ":"
                    + getTimeString(((duration % (60 * 60 * 1000)) % (60 * 1000)) / 1000);
        } else { // hour
            return getTimeString(duration / (60 * 60 * 1000)) + ":"
                    + getTimeString((duration % (60 * 60 * 1000)) / (60 * 1000)) + ":"
                    + getTimeString(((duration % (60 * 60 * 1000)) % (60 * 1000)) / 1000);
        }
    }
}
