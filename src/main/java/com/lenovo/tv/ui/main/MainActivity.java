/*
 * Runs the TV home screen, a row of five focusable tabs (video, picture, audio, files, mine) that
 * open their sections on click, with a highlight background that follows focus. init binds the
 * views, picks a device icon from the session's model, and one second later checks for an app
 * upgrade that can lead to AppUpgradeActivity. Each onResume restores focus to the last opened tab
 * and re-reads the login session. It then requests media counts and the user name, and for
 * qualifying devices lists "/sata/storagedisk/" to set the static flag read through isShowExt().
 * Key-downs closer than 80 ms are swallowed, and back must be pressed twice within 1500 ms to
 * exit.
 */
package com.lenovo.tv.ui.main;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lenovo.octopus.smartapp.upgradelib.UpdateUtil;
import com.lenovo.octopus.smartapp.upgradelib.bean.ApkVersion;
import com.lenovo.octopus.smartapp.upgradelib.listeners.NewVersionListener;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.ProductModels;
import com.lenovo.tv.db.bean.DeviceInfo;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.TokenManage;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceFileDbCountApi;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceListDirApi;
import com.lenovo.tv.model.deviceapi.bean.FileOrderType;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.model.serverapi.api.OneServerUserInfoApi;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.ui.cloud.media.AudioActivity;
import com.lenovo.tv.ui.cloud.media.VideoDbActivity;
import com.lenovo.tv.ui.cloud.picture.PictureDirActivity;
import com.lenovo.tv.ui.cloud.space.SpaceDirActivity;
import com.lenovo.tv.ui.mine.AppUpgradeActivity;
import com.lenovo.tv.ui.mine.MineActivity;
import com.lenovo.tv.utils.AppManager;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.utils.filelogger.LogUtils;
import com.lenovo.tv.widget.dialog.TvDialog;
import com.lenovo.tv.widget.dialog.baseDialog.DialogGravity;

import java.util.ArrayList;

/**
 * 主界面Activity
 */
public class MainActivity extends MyBaseActivity implements View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every instance and read by other screens. Only checkExt's
     * onSuccess sets it: true when the listing returned at least one entry. It starts false and
     * keeps its last value when a listing fails.
     */
    private static boolean isShowExt = false;

    /**
     * Updated only by a tab click that goes on to open a screen, so onResume returns focus to the
     * tab the user last entered.
     */
    private int focusPos = 0; // 0 视频、1 图片、2 音频、3 文件、4 我的，默认指向视频

    private RelativeLayout mVideoLayout;
    private TextView mVideoCountTv;
    private RelativeLayout mPicLayout;
    private TextView mPicCountTv;
    private RelativeLayout mAudioLayout;
    private TextView mAudioCountTv;
    private RelativeLayout mFolderLayout;
    private RelativeLayout mMineLayout;
    private ImageView mAvatarView;
    private TextView mUserNameTv;
    /**
     * Time of the back press that last showed the exit toast. Starting at 0 makes the first press
     * always show the toast.
     */
    private long mExitTime = 0;

    /**
     * Filled in onResume from the session's device info and used only for the checkExt gate there.
     */
    private String  model;
    private int verno;
    public static boolean isShowExt() {
        return isShowExt;
    }

    /**
     * Main-looper handler that holds the delayed checkExt retry. checkExt and onPause remove any
     * pending retry, so at most one is queued.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Re-reads the session from LoginManage before retrying, so the retry lists with the current
     * session.
     */
    private final Runnable mCheckExtRunnable = () -> {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        checkExt();
    };

    /**
     * mTimeLast is the time of the previous key-down, and mTimeSpace is the milliseconds summed
     * over a run of swallowed presses.
     */
    private long mTimeLast;
    private long mTimeSpace;// 时间间距
    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-downs are throttled; key-ups always reach super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) { // 过滤过于密集的按键
            switch (event.getAction()) {
                case KeyEvent.ACTION_UP:
                    break;
                case KeyEvent.ACTION_DOWN:
                    long currentTime = SystemClock.elapsedRealtime();
                    long timeInterval = currentTime - mTimeLast;
                    mTimeLast = currentTime;
                    // Example with presses 50 ms apart: the first passes and resets to 0. The
                    // second is swallowed with the sum at 50, and the third is swallowed with the
                    // sum at 100. The fourth sees the sum above 80, resets and passes, so about
                    // one press in three gets through.
                    if (mTimeSpace > 80 || timeInterval > 80) { // 间隔或累计时间大于80毫秒，则重置mTimeSpace
                        mTimeSpace = 0;
                    } else {
                        mTimeSpace += timeInterval;
                        return true;
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    public void init() {
        Log.d(TAG, "init: ");

        mLoginSession = LoginManage.getInstance().getLoginSession();
        initView();
        // Delays the upgrade check by 1000 ms on this thread's looper. initUpgrade passes the user
        // name from the session read above.
        new Handler(Looper.myLooper()).postDelayed(this::initUpgrade, 1000);
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 10,000 ms shows the toast. A press at 11,200 ms is 1200 ms later,
        // which is within 1500, so it stops TokenManage and exits with code 0. A press at 12,000
        // ms would instead show the toast again and restart the window.
        if (System.currentTimeMillis() - mExitTime > 1500) {
            ToastHelper.showToast(R.string.press_again_to_exit);
            mExitTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - mExitTime <= 1500) {
            TokenManage.getInstance().stop();
            AppManager.getInstance().appExit(0);
        }
    }

    @Override
    public void onClick(View v) {
        if (null != v) {
            Class clazz = null;
            int id = v.getId();
            if (id == R.id.layout_video) {
                // Video, picture and audio are gated on Utils.checkPrivateN for the current
                // session. When it is true, the no-permission dialog shows and neither focus nor
                // focusPos changes. The folder and mine tabs have no such gate.
                if (Utils.checkPrivateN(LoginManage.getInstance().getLoginSession())) {
                    Utils.showNoPermDialog(MainActivity.this, R.string.tip_pricate_perm_deny);
                    return;
                }
                focusPos = 0;
                setFocusPos(0);
                clazz = VideoDbActivity.class;
            } else if (id == R.id.layout_pic) {
                if (Utils.checkPrivateN(LoginManage.getInstance().getLoginSession())) {
                    Utils.showNoPermDialog(MainActivity.this, R.string.tip_pricate_perm_deny);
                    return;
                }
                focusPos = 1;
                setFocusPos(1);
                clazz = PictureDirActivity.class;
            } else if (id == R.id.layout_audio) {
                if (Utils.checkPrivateN(LoginManage.getInstance().getLoginSession())) {
                    Utils.showNoPermDialog(MainActivity.this, R.string.tip_pricate_perm_deny);
                    return;
                }
                focusPos = 2;
                setFocusPos(2);
                clazz = AudioActivity.class;
            } else if (id == R.id.layout_folder) {
                focusPos = 3;
                setFocusPos(3);
                clazz = SpaceDirActivity.class;
            } else if (id == R.id.layout_mine) {
                focusPos = 4;
                setFocusPos(4);
                clazz = MineActivity.class;
            } else {
                // Clicks from any other view open nothing.
                return;
            }
            jumpActivity(clazz);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // Refreshes focus, counts and user name on every resume. These two requests use
        // mLoginSession as re-read just below.
        setFocusPos(focusPos);
        mLoginSession = LoginManage.getInstance().getLoginSession();
        // Without a session, only focus is restored; counts, user name and the ext check are
        // skipped.
        if (mLoginSession == null) {
            return;
        }
        getFileDbCount();
        getUserInfo();
        // Counts and the name are still requested without device info; only the ext check needs
        // it.
        if (mLoginSession.getDeviceInfo() == null) {
            return;
        }
        model = mLoginSession.getDeviceInfo().getModel();
        verno = Integer.parseInt(mLoginSession.getDeviceInfo().getVerNo());

        // Example: for an admin on an X1 model, verNo "5030011" parses to 5030011, which is at
        // least 5030011, so the check runs. "5030010" skips it and leaves isShowExt unchanged.
        if (mLoginSession.isAdmin() && ProductModels.isModelX1(model) && verno >= 5030011){
            checkExt();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a pending retry so it does not fire while paused. The next onResume starts the
        // check again if the gate still holds.
        mHandler.removeCallbacks(mCheckExtRunnable);
    }

    private void checkExt(){
        // Clears any queued retry first so repeated calls never stack runnables.
        mHandler.removeCallbacks(mCheckExtRunnable);
        // While isNeedRefreshToken() is true, it retries every 2000 ms through mCheckExtRunnable,
        // which calls back into checkExt, until the token is ready or onPause cancels it.
        if(isNeedRefreshToken()){
            mHandler.postDelayed(mCheckExtRunnable,2000);
        }else {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            if(mLoginSession == null){
                return;
            }
            // Lists from offset 0 with "all" and name-ascending order. Only whether the result is
            // empty matters here.
            OneDeviceListDirApi oneDeviceListDirApi = new OneDeviceListDirApi(mLoginSession, "/sata/storagedisk/");
            oneDeviceListDirApi.setOnFileListListener(new OneDeviceListDirApi.OnFileListListener() {
                @Override
                public void onStart(String path) {

                }

                @Override
                public void onSuccess(String json, String path, int begin, int end, int total, ArrayList<OneFile> fileList) {
                    isShowExt = !fileList.isEmpty();
                }

                @Override
                public void onFailure(String path, int code, String message) {

                }
            });
            oneDeviceListDirApi.setOrder(FileOrderType.NAME_ASC.toString());
            oneDeviceListDirApi.list(0, "all");
        }
    }
    // 标签焦点变化
    private void setFocusPos(int position) {
        // Positions outside 0–4 request no focus at all.
        switch (position) {
            case 0:
                mVideoLayout.requestFocus();
                break;
            case 1:
                mPicLayout.requestFocus();
                break;
            case 2:
                mAudioLayout.requestFocus();
                break;
            case 3:
                mFolderLayout.requestFocus();
                break;
            case 4:
                mMineLayout.requestFocus();
                break;
            default:
                break;
        }
    }

    // 焦点监听器
    private final View.OnFocusChangeListener focusChangeListener = (v, hasFocus) -> {
        // Both drawables are fetched on each focus change. A tab gaining focus gets the rounded
        // background and a tab losing it goes transparent, and views with other ids are ignored.
        Drawable drawable = ContextCompat.getDrawable(MainActivity.this, R.drawable.bg_main_page_radius);
        Drawable transparentColor = ContextCompat.getDrawable(MainActivity.this, R.color.transparent);
        if (null != v) {
            int id = v.getId();
            if (id == R.id.layout_video) {
                if (hasFocus) {
                    mVideoLayout.setBackground(drawable);
                } else {
                    mVideoLayout.setBackground(transparentColor);
                }
            } else if (id == R.id.layout_pic) {
                if (hasFocus) {
                    mPicLayout.setBackground(drawable);
                } else {
                    mPicLayout.setBackground(transparentColor);
                }
            } else if (id == R.id.layout_audio) {
                if (hasFocus) {
                    mAudioLayout.setBackground(drawable);
                } else {
                    mAudioLayout.setBackground(transparentColor);
                }
            } else if (id == R.id.layout_folder) {
                if (hasFocus) {
                    mFolderLayout.setBackground(drawable);
                } else {
                    mFolderLayout.setBackground(transparentColor);
                }
            } else if (id == R.id.layout_mine) {
                if (hasFocus) {
                    mMineLayout.setBackground(drawable);
                } else {
                    mMineLayout.setBackground(transparentColor);
                }
            }
        }
    };

    // 获取视频、图片和音频的数量
    private void getFileDbCount() {
        OneDeviceFileDbCountApi fileDbCountApi = new OneDeviceFileDbCountApi(mLoginSession);
        fileDbCountApi.setOnFileDbCountListener(new OneDeviceFileDbCountApi.OnFileDbCountListListener() {
            @Override
            public void onStart(String type) {

            }

            @Override
            public void onSuccess(String type, int video, int pic, int audio) {
                // A negative count hides its label, while zero or more shows it. Example: video 12
                // gives "(12)". The text is set even on hidden labels.
                mVideoCountTv.setVisibility(video >= 0 ? View.VISIBLE : View.GONE);
                mPicCountTv.setVisibility(pic >= 0 ? View.VISIBLE : View.GONE);
                mAudioCountTv.setVisibility(audio >= 0 ? View.VISIBLE : View.GONE);
                String videoCountStr = String.format("(%d)", video);
                String picCountStr = String.format("(%d)", pic);
                String audioCountStr = String.format("(%d)", audio);
                mVideoCountTv.setText(videoCountStr);
                mPicCountTv.setText(picCountStr);
                mAudioCountTv.setText(audioCountStr);
            }

            @Override
            public void onFailure(String type, int code, String message) {
                // 隐藏数量显示
                mVideoCountTv.setVisibility(View.GONE);
                mPicCountTv.setVisibility(View.GONE);
                mAudioCountTv.setVisibility(View.GONE);
            }
        });
        fileDbCountApi.getCount();
    }

    // 获取用户信息
    private void getUserInfo() {
        if (null == mLoginSession) {
            return;
        }
        OneServerUserInfoApi api = new OneServerUserInfoApi(mLoginSession.getSession());
        api.setListener(new OneServerUserInfoApi.OnUserInfoListener() {
            @Override
            public void onStart(String method) {

            }

            @Override
            public void onSuccess(String method, String nickname, String avatar,
                                  String name, String account) {
                // Display order is nickname, then name unless it is empty or the literal "null",
                // then account. Example: nickname "", name "null", account "tv01" shows "tv01". On
                // failure the previous text stays.
                if (!EmptyUtils.isEmpty(nickname)) {
                    mUserNameTv.setText(nickname);
                } else if (!EmptyUtils.isEmpty(name) && !"null".equals(name)) {
                    mUserNameTv.setText(name);
                } else {
                    mUserNameTv.setText(account);
                }
            }

            @Override
            public void onFailure(String method, int code, String message) {

            }
        });
        api.getInfo();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // With no session or device info, the name stays empty and the generic device icon is
        // kept.
        TextView vDeviceNameTv = $(R.id.tv_device_name);
        String deviceName="";
        int iconid = R.drawable.icon_device_title;
        if (mLoginSession != null && mLoginSession.getDeviceInfo() != null) {
            deviceName = mLoginSession.getDeviceInfo().getName();

            DeviceInfo deviceInfo = mLoginSession.getDeviceInfo();
            // Defaults treat an empty model as T1, which keeps the generic icon.
            boolean isModelT1=true;
            boolean isModelA1=false;
            boolean isModelX1=false;
            boolean isModelT2=false;
            boolean isModelT2PRO=false;
            boolean isModelT2_S=false;
            if (!EmptyUtils.isEmpty(deviceInfo.getModel())) {
                isModelT1= ProductModels.isModelT1(deviceInfo.getModel());
                isModelA1= ProductModels.isModelA1(deviceInfo.getModel());
                isModelX1 = ProductModels.isModelX1(deviceInfo.getModel());
                isModelT2= ProductModels.isModelT2(deviceInfo.getModel());
                isModelT2PRO= ProductModels.isModelT2PRO(deviceInfo.getModel());
                isModelT2_S= ProductModels.isModelT2S(deviceInfo.getModel());
            }
           // T1 keeps the default. A1 is tested first, then the T2 family, then X1, and a model
           // matching none of them also keeps the default icon.
           if(!isModelT1){
               if(isModelA1){
                   iconid=R.drawable.icon_device_title_a1;
               }else if(isModelT2 || isModelT2PRO || isModelT2_S){
                   iconid=R.drawable.icon_device_title_t2;
               }else if (isModelX1) {
                   iconid=R.drawable.icon_device_title_x1;
               }
           }
        }
        vDeviceNameTv.setText(deviceName);
        mUserNameTv = $(R.id.tv_my_username);
        mVideoCountTv = $(R.id.tv_video_count);
        mPicCountTv = $(R.id.tv_picture_count);
        mAudioCountTv = $(R.id.tv_audio_count);
        mAvatarView = $(R.id.iv_user_avatar);
        // The avatar view shows the device icon chosen above, not a user picture.
        mAvatarView.setImageResource(iconid);

        // 标签区域
        mVideoLayout = $(R.id.layout_video);
        mPicLayout = $(R.id.layout_pic);
        mAudioLayout = $(R.id.layout_audio);
        mFolderLayout = $(R.id.layout_folder);
        mMineLayout = $(R.id.layout_mine);
        // All five tabs share one focus listener and use this activity as click listener. These
        // views must be bound before onResume calls setFocusPos.
        mVideoLayout.setOnFocusChangeListener(focusChangeListener);
        mPicLayout.setOnFocusChangeListener(focusChangeListener);
        mAudioLayout.setOnFocusChangeListener(focusChangeListener);
        mFolderLayout.setOnFocusChangeListener(focusChangeListener);
        mMineLayout.setOnFocusChangeListener(focusChangeListener);
        mVideoLayout.setOnClickListener(this);
        mPicLayout.setOnClickListener(this);
        mAudioLayout.setOnClickListener(this);
        mFolderLayout.setOnClickListener(this);
        mMineLayout.setOnClickListener(this);
    }

    /**
     * 初始化升级
     */
    private void initUpgrade() {
        // Only onNewVersion acts, by opening the dialog; failure and up-to-date results are just
        // logged, and the download callbacks do nothing. The forceUpdate flag is logged, but the
        // dialog is the same either way.
        UpdateUtil.checkNewVersion(new NewVersionListener() {
            @Override
            public void onCheckFailed(String string, int i) {
                LogUtils.d(TAG, "onCheckFailed: s is "+string);
                LogUtils.d(TAG, "onCheckFailed: i is "+i);
            }

            @Override
            public void onNewest() {
                LogUtils.d(TAG, "当前已经是最新版本");
            }

            @Override
            public void onNewVersion(ApkVersion newVersion, boolean forceUpdate) {
                LogUtils.d(TAG, "检测到新版本， " + newVersion.versionCode + " - " + newVersion.versionName);
                LogUtils.d(TAG, "onNewVersion: b is "+forceUpdate);
                showUpgradeDialog();
            }

            @Override
            public void onDownloadProgress(long currSize, long totalSize, int percent) {

            }

            @Override
            public void onDownloadSuccess() {

            }

            @Override
            public void onDownloadError(int errorcode) {

            }
        },mLoginSession.getUserInfo().getName());
    }

    /**
     * 显示升级对话框
     */
    public void showUpgradeDialog() {
        // Reads the version info cached in UpdateUtil rather than the onNewVersion argument. When
        // it is null, a fixed fallback text is shown.
        ApkVersion apkVersion = UpdateUtil.getApkInfo();
        String contentText = "无升级信息";
        if (null != apkVersion) {
            // Builds the version line, then the size formatted by FileUtils.fmtFileSize after tab
            // spacing, then the release notes on a new line.
            contentText = String.format(mContext.getResources().getString(R.string.txt_upgrade_version), apkVersion.versionName);
            contentText += "\t\t\t" + String.format(mContext.getResources().getString(R.string.txt_upgrade_size),
                    FileUtils.fmtFileSize(apkVersion.apkSize));
            contentText += "\n" + apkVersion.content;
        }
        // Touching outside does not cancel. Confirm dismisses and opens AppUpgradeActivity, while
        // cancel only dismisses.
        new TvDialog.Builder(this).title(R.string.txt_check_app_update)
                .content(contentText)
             .positive(R.string.confirm)
                .setTouchCancelable(false)
                .promptGravity(DialogGravity.LEFT)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    jumpActivity(AppUpgradeActivity.class);
                })
                .negative(R.string.cancel)
                .onNegative((dialog, which) -> dialog.dismiss())
                .show();
    }
}
