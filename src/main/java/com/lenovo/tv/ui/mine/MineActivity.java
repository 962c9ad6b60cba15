/*
 * Account screen that shows the user's avatar and name and offers buttons to switch device, clean
 * caches, open the upgrade and player-setting screens, log out and toggle auto login. Each
 * onResume fetches the user info from the server, retrying every 2 seconds while
 * isNeedRefreshToken is true. The reply updates the cached OneServerUserInfo and its stored
 * record, and initInfo then draws it. The clean-cache and logout dialog buttons go through
 * MineDialogCallback and MultiDialogCallback, which call back into the static bridge methods here.
 * The auto-login flag lives in shared preferences under isAutoLogin and defaults to true.
 */
package com.lenovo.tv.ui.mine;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.Constants;
import com.lenovo.tv.db.SharedPreferencesHelper;
import com.lenovo.tv.db.bean.OneServerUserInfo;
import com.lenovo.tv.db.dao.OneServerUserInfoDao;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.glide.GlideCatchUtil;
import com.lenovo.tv.model.serverapi.api.OneServerUserInfoApi;
import com.lenovo.tv.ui.base.MyApplication;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.widget.dialog.TvDialog;
import com.lenovo.tv.widget.dialog.baseDialog.DialogAction;

import java.io.File;

import me.jessyan.autosize.AutoSizeCompat;

/**
 * 我的界面
 */

public class MineActivity extends MyBaseActivity implements View.OnClickListener {
    private static final String TAG = MineActivity.class.getSimpleName();

    /**
     * 头像
     */
    private ImageView mAvatarView;
    /**
     * 用户名
     */
    private TextView mUserNameTv;
    private Button mAppAutoLoginBtn;
    private boolean isAutoLogin;
    /**
     * Holds the delayed getUserInfo retries; it runs on the main looper so each retry runs on the
     * UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public int getLayoutResId() {
        return R.layout.activity_mine;
    }

    @Override
    public Resources getResources() {
        // 计算尺寸 适配新的设计尺寸
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
        // Converting before returning means every resource lookup through this activity sees the
        // adapted density.
        return super.getResources();
    }

    @Override
    public void init() {
        initView();
    }

    // 获取用户信息
    private void getUserInfo() {
        // No request is sent while a refresh is needed; the check repeats every 2000 ms until it
        // turns false or onPause drops the pending retry.
        if (isNeedRefreshToken()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getUserInfo();
                }
            }, 2000);
        } else {
            // The session is read again here, not reused from init, so the request uses the
            // session as it is after any refresh.
            mLoginSession = LoginManage.getInstance().getLoginSession();
            OneServerUserInfoApi userInfoApi = new OneServerUserInfoApi(mLoginSession.getSession());
            userInfoApi.setListener(new OneServerUserInfoApi.OnUserInfoListener() {
                @Override
                public void onStart(String s) {

                }

                @Override
                public void onSuccess(String s, String nickname, String avatar, String s2, String s3) {
                    OneServerUserInfo oneServerUserInfo = LoginManage.getInstance().getOneServerUserInfo();
                    // With no cached user info nothing is saved, and initInfo then returns early
                    // as well.
                    if (oneServerUserInfo != null) {
                        oneServerUserInfo.setAvatar(avatar);
                        oneServerUserInfo.setNickname(nickname);
                        OneServerUserInfoDao.update(oneServerUserInfo);
                    }
                    initInfo();
                }

                @Override
                public void onFailure(String s, int i, String s1) {
                    // On failure the cached avatar and name are still drawn.
                    initInfo();
                }
            });
            userInfoApi.getInfo();
        }
    }

    //获取用户信息并加载
    private void initInfo() {
        // With no cached user info, or when the reply came after the screen closed (Glide refuses a
        // destroyed activity), the views are left as they are.
        OneServerUserInfo oneServerUserInfo = LoginManage.getInstance().getOneServerUserInfo();
        if (oneServerUserInfo == null || isDestroyed()) return;
        String avatarUrl = Utils.getPhotoUrl(oneServerUserInfo.getAvatar());
        // The placeholder and the error image are the same default picture, so a slow, empty or
        // failing avatar URL all show it.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.pic_person_big)
                .error(R.mipmap.pic_person_big)
                .fitCenter();
        Glide.with(this)
                .load(avatarUrl)
                .apply(requestOptions)
                .into(mAvatarView);
        String nickname = oneServerUserInfo.getNickname();
        String uid = oneServerUserInfo.getUid();
        // The nickname is preferred, then the uid; if both are empty the name view keeps its
        // previous text.
        if (!EmptyUtils.isEmpty(nickname)) {
            mUserNameTv.setText(nickname);
        } else if (!EmptyUtils.isEmpty(uid)) {
            mUserNameTv.setText(uid);
        }
    }

    private void initView() {
        mUserNameTv = $(R.id.tv_my_username);
        mAvatarView = $(R.id.iv_user_avatar);
        Button mChangeDeviceBtn = $(R.id.btn_change_device);
        Button mAppCleanCacheBtn = $(R.id.btn_clean_cache);
        Button mAppUpgradeBtn = $(R.id.btn_app_upgrade);
        Button mAppLogoutBtn = $(R.id.btn_app_logout);
        Button btnPlayerDefault = $(R.id.btn_player_default);
        mAppAutoLoginBtn = $(R.id.btn_auto_login);
        isAutoLogin = SharedPreferencesHelper.get("isAutoLogin", true);
        // The label names the action the next press offers: with auto login on (the default) it
        // shows the turn-off text.
        mAppAutoLoginBtn.setText(isAutoLogin ? R.string.text_btn_auto_login_off : R.string.text_btn_auto_login_on);

        // Gives the remote an initial focus on this screen.
        mAppAutoLoginBtn.requestFocus();
        mChangeDeviceBtn.setOnClickListener(this);
        mAppCleanCacheBtn.setOnClickListener(this);
        mAppUpgradeBtn.setOnClickListener(this);
        mAppLogoutBtn.setOnClickListener(this);
        mAppAutoLoginBtn.setOnClickListener(this);
        btnPlayerDefault.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == null) return;
        // Dialog buttons return straight from the switch; only the navigation cases set clazz and
        // reach jumpActivity.
        Class<? extends MyBaseActivity> clazz;
        switch (view.getId()) {
            case R.id.btn_change_device:
                clazz = DeviceListActivity.class;
                break;
            case R.id.btn_clean_cache:
                showCleanCacheDialog();
                return;
            case R.id.btn_app_upgrade:
                clazz = AppUpgradeActivity.class;
                break;
            case R.id.btn_app_logout:
                showLogoutDialog();
                return;
            case R.id.btn_auto_login:
                showSetAutoLoginDialog();
                return;
            case R.id.btn_player_default:
                clazz = PlayerSettingActivity.class;
                break;
            default:
                return;
        }
        jumpActivity(clazz);
    }

    /**
     * These static bridges let the callback classes reach this activity; confirm bridges take the
     * activity, while cancel bridges only dismiss the dialog.
     */
    public static void onCleanCacheCancel(TvDialog tvDialog, DialogAction dialogAction) {
        dismissCleanCacheDialog(tvDialog, dialogAction);
    }

    public static void onLogoutConfirm(MineActivity activity, TvDialog tvDialog, DialogAction dialogAction) {
        activity.logoutAfterConfirm(tvDialog, dialogAction);
    }

    public static void onAutoLoginCancel(TvDialog tvDialog, DialogAction dialogAction) {
        dismissAutoLoginDialog(tvDialog, dialogAction);
    }

    public static void onCleanCacheConfirm(MineActivity activity, TvDialog tvDialog, DialogAction dialogAction) {
        activity.cleanCache(tvDialog, dialogAction);
    }

    public static void onLogoutCancel(TvDialog tvDialog, DialogAction dialogAction) {
        dismissLogoutDialog(tvDialog, dialogAction);
    }

    private void cleanCache(TvDialog tvDialog, DialogAction dialogAction) {
        //清理glide缓存
        GlideCatchUtil.getInstance().clearCacheDiskSelf();
        GlideCatchUtil.getInstance().clearCacheMemory();
        Context context = MyApplication.getContext();

        //清理缓存文件
        File cacheFile = context.getExternalCacheDir();
        // Only top-level plain files in the external cache whose names start with a dot are
        // deleted; directories and all other files stay.
        if (cacheFile != null && cacheFile.exists()) {
            File[] cacheFiles = cacheFile.listFiles();
            if (cacheFiles != null && cacheFiles.length > 0) {
                for (File file : cacheFiles) {
                    String fileName = file.getName();
                    boolean isFile = file.isFile();
                    if (fileName.startsWith(".") & isFile) {
                        File deleteFile = new File(file.getAbsolutePath());
                        deleteFile.delete();
                    }
                }
            }
        }
        //清理日志文件
        File fileLog = new File(Constants.LOG_DIR);
        // Each entry directly inside the log directory is deleted; File.delete does not remove a
        // subdirectory that still has contents.
        if (fileLog.exists() && fileLog.isDirectory()) {
            File[] fileLogs = fileLog.listFiles();
            if (fileLogs != null) {
                for (File f1 : fileLogs) {
                    f1.delete();
                }
            }
        }
        ToastHelper.showToast(getString(R.string.txt_clear_success));
        tvDialog.dismiss();
    }

    private static void dismissCleanCacheDialog(TvDialog tvDialog, DialogAction dialogAction) {
        tvDialog.dismiss();
    }

    public void showCleanCacheDialog() {
        new TvDialog.Builder(this)
                .content(R.string.tip_clean_cache)
                .positive(R.string.confirm)
                .onPositive(new MineDialogCallback(this, 0))
                .negative(R.string.cancel)
                .onNegative(new MultiDialogCallback(6))
                .show();
    }

    private void logoutAfterConfirm(TvDialog tvDialog, DialogAction dialogAction) {
        // The confirm dialog is closed before the loading indicator appears and the logout starts.
        tvDialog.dismiss();
        showLoading(R.string.logout_ing, false);
        doLoginOut();
    }

    private static void dismissLogoutDialog(TvDialog tvDialog, DialogAction dialogAction) {
        tvDialog.dismiss();
    }

    public void showLogoutDialog() {
        new TvDialog.Builder(this)
                .content(R.string.tip_logout)
                .positive(R.string.confirm)
                .onPositive(new MineDialogCallback(this, 1))
                .negative(R.string.cancel)
                .onNegative(new MultiDialogCallback(7))
                .show();
    }

    private static void dismissAutoLoginDialog(TvDialog tvDialog, DialogAction dialogAction) {
        tvDialog.dismiss();
    }

    public void showSetAutoLoginDialog() {
        // The flag is read again from preferences so that the dialog text matches the stored
        // value, not an older copy in the field.
        isAutoLogin = SharedPreferencesHelper.get("isAutoLogin", true);
        Log.d(TAG, "showSetAutoLoginDialog: " + isAutoLogin);
        // This is the label for after the toggle: turning auto login off (true to false) shows the
        // turn-on text, so the label stays the opposite of the stored state.
        final int textResId = isAutoLogin ? R.string.text_btn_auto_login_on : R.string.text_btn_auto_login_off;
        new TvDialog.Builder(this)
                .content(isAutoLogin ? R.string.confirm_btn_auto_login_off : R.string.confirm_btn_auto_login_on)
                .positive(R.string.confirm)
                .onPositive((tvDialog, dialogAction) -> {
                    // The lambda uses the flag read when the dialog opened and stores its inverse;
                    // cancelling stores nothing.
                    SharedPreferencesHelper.put("isAutoLogin", !isAutoLogin);
                    mAppAutoLoginBtn.setText(textResId);
                    tvDialog.dismiss();
                })
                .negative(R.string.cancel)
                .onNegative(new MultiDialogCallback(5))
                .show();
    }

    @Override
    public void onPause() {
        // Drops any pending getUserInfo retry so none runs while the screen is paused; onResume
        // starts a new fetch.
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user info is fetched again on every resume, not only on first creation.
        getUserInfo();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
