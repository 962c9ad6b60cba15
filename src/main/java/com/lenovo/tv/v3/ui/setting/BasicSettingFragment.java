/*
 * Provides three on/off pairs (auto-login, built-in versus other video player, built-in versus
 * other audio player) plus a cache-clearing action. initView reads each flag from
 * SharedPreferences, defaulting to true, and marks exactly one item of each pair as selected.
 * onClick flips a pair and writes the new value at once, so nothing is left to save when the page
 * closes. Clearing runs only after dialog confirmation. It empties Glide's disk and memory caches,
 * deletes dot-prefixed files at the top level of the external cache directory, and deletes the
 * entries of the log directory. The cache-size label is recomputed on every resume and again after
 * clearing.
 */
package com.lenovo.tv.v3.ui.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.Constants;
import com.lenovo.tv.db.SharedPreferencesHelper;
import com.lenovo.tv.model.glide.GlideCatchUtil;
import com.lenovo.tv.ui.base.BaseEasyFragment;
import com.lenovo.tv.ui.base.MyApplication;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.widget.ImgText;
import com.lenovo.tv.widget.dialog.TvDialog;
import com.lenovo.tv.widget.dialog.baseDialog.DialogAction;

import java.io.File;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * 基础设置界面
 *
 */
public class BasicSettingFragment extends BaseEasyFragment implements CustomAdapt, View.OnClickListener {
    private static final String TAG = "BasicSettingFragment";
    private ImgText openAutoLogin;
    private ImgText closeAutoLogin;
    private ImgText videoSelfPlayer;
    private ImgText videoOtherPlayer;
    private ImgText audioSelfPlayer;
    private ImgText audioOtherPlayer;
    private ImgText clearCache;
    private TextView tvCache;

    //记录自动登录和播放器选择的状态
    private boolean isAutoLogin;
    /**
     * These mirror the stored preferences. They are set in initView and updated by the player
     * cases of onClick.
     */
    private boolean videoPlayerIsSelf;
    private boolean audioPlayerIsSelf;
    private SettingMainActivity settingMainActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingMainActivity = (SettingMainActivity) getActivity();
    }

    /**
     * Fills tvCache with the size string reported by GlideCatchUtil. tvCache must already exist,
     * which holds because onCreateView runs before onResume.
     */
    private void getCacheSize() {
        String cacheSize = GlideCatchUtil.getInstance().getCacheSize();
        // The exact text "0.0 Byte" is replaced, so an empty cache reads "0 MB" instead, matching
        // the MB units used elsewhere.
        if ("0.0 Byte".equals(cacheSize)) {
            cacheSize = "0 MB";
        }
        // The cache string resource serves as a format pattern, and the size text fills its
        // placeholder.
        tvCache.setText(String.format(getString(R.string.cache), cacheSize));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_basic_setting, container, false);
        initView(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputing on each resume keeps the label current when the user returns to this tab.
        // The host pager resumes only the visible page.
        getCacheSize();

    }

    private void initView(View view) {
        openAutoLogin = (ImgText) settingMainActivity.$(view, R.id.img_text_open_auto_login, this);
        openAutoLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any focus change on the auto-login-on item, whether gained or lost, sets the
                // video self-player item focusable.
                videoSelfPlayer.setFocusable(true);
            }
        });
        closeAutoLogin = (ImgText) settingMainActivity.$(view, R.id.img_text_close_auto_login, this);
        videoSelfPlayer = (ImgText) settingMainActivity.$(view, R.id.img_text_player_video_self, this);
        videoOtherPlayer = (ImgText) settingMainActivity.$(view, R.id.img_text_player_video_other, this);
        audioSelfPlayer = (ImgText) settingMainActivity.$(view, R.id.img_text_player_audio_self, this);
        audioOtherPlayer = (ImgText) settingMainActivity.$(view, R.id.img_text_player_audio_other, this);
        clearCache = (ImgText) settingMainActivity.$(view, R.id.img_text_clear_cache, this);
        tvCache = (TextView) settingMainActivity.$(view, R.id.tv_cache);

        //获取选中的状态
        isAutoLogin = SharedPreferencesHelper.get("isAutoLogin", true);
        videoPlayerIsSelf = SharedPreferencesHelper.get("DEFAULT_PLAYER_VIDEO", true);
        audioPlayerIsSelf = SharedPreferencesHelper.get("DEFAULT_PLAYER_AUDIO", true);
        openAutoLogin.setSelect(isAutoLogin);
        closeAutoLogin.setSelect(!isAutoLogin);
        videoSelfPlayer.setSelect(videoPlayerIsSelf);
        videoOtherPlayer.setSelect(!videoPlayerIsSelf);
        audioSelfPlayer.setSelect(audioPlayerIsSelf);
        audioOtherPlayer.setSelect(!audioPlayerIsSelf);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Each pair case selects one item and deselects its partner before persisting. This keeps
        // exactly one item of each pair selected, matching the stored boolean.
        switch (v.getId()) {
            case R.id.img_text_open_auto_login:
                openAutoLogin.setSelect(true);
                closeAutoLogin.setSelect(false);
                SharedPreferencesHelper.put("isAutoLogin", true);
                break;
            case R.id.img_text_close_auto_login:
                openAutoLogin.setSelect(false);
                closeAutoLogin.setSelect(true);
                SharedPreferencesHelper.put("isAutoLogin", false);
                break;
            case R.id.img_text_player_video_self:
                videoSelfPlayer.setSelect(true);
                videoOtherPlayer.setSelect(false);
                videoPlayerIsSelf = true;
                SharedPreferencesHelper.put("DEFAULT_PLAYER_VIDEO", true);
                break;
            case R.id.img_text_player_video_other:
                videoSelfPlayer.setSelect(false);
                videoOtherPlayer.setSelect(true);
                videoPlayerIsSelf = false;
                SharedPreferencesHelper.put("DEFAULT_PLAYER_VIDEO", false);
                break;
            case R.id.img_text_player_audio_self:
                audioSelfPlayer.setSelect(true);
                audioOtherPlayer.setSelect(false);
                audioPlayerIsSelf = true;
                SharedPreferencesHelper.put("DEFAULT_PLAYER_AUDIO", true);
                break;
            case R.id.img_text_player_audio_other:
                audioSelfPlayer.setSelect(false);
                audioOtherPlayer.setSelect(true);
                audioPlayerIsSelf = false;
                SharedPreferencesHelper.put("DEFAULT_PLAYER_AUDIO", false);
                break;
            case R.id.img_text_clear_cache:
                showCleanCacheDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public float getSizeInDp() {
        return 960;
    }

    public void showCleanCacheDialog() {
        new TvDialog.Builder(settingMainActivity)
            .content(R.string.tip_clean_cache)
            .positive(R.string.confirm)
            .onPositive(this::doConfirmCacheClean)
            .negative(R.string.cancel)
            .onNegative(BasicSettingFragment::doDismissCleanCache)
            .show();
    }

    /**
     * Runs only from the dialog's confirm button. It clears caches, shows a toast, refreshes the
     * size label, and closes the dialog last.
     */
    private void doConfirmCacheClean(TvDialog dialog, DialogAction which) {
        //Glide缓存
        GlideCatchUtil.getInstance().clearCacheDiskSelf();
        GlideCatchUtil.getInstance().clearCacheMemory();

        //删除外部缓存目录下以 . 开头的文件
        File file = MyApplication.getContext().getExternalCacheDir();
        if (file != null && file.exists()) {
            File[] files = file.listFiles();
            // listFiles returns null when the directory cannot be read, so both null and an empty
            // array skip the loop.
            if (files != null && files.length > 0) {
                for (File mFile : files) {
                    String fileName = mFile.getName();
                    // Only regular files whose names start with "." are removed. Subdirectories
                    // and all other files in the external cache directory are left in place.
                    if (fileName.startsWith(".") & mFile.isFile()) {
                        File tmpFile = new File(mFile.getAbsolutePath());
                        tmpFile.delete();
                    }
                }
            }
        }

        //日志目录清空
        File logFile = new File(Constants.LOG_DIR);
        if (logFile.exists() && logFile.isDirectory()) {
            File[] files = logFile.listFiles();
            if (files != null) {
                for (File file1 : files) {
                    // File.delete only removes a directory that is empty, and its boolean result
                    // is ignored, so any entry that fails to delete simply remains.
                    file1.delete();
                }
            }
        }
        ToastHelper.showToast(getString(R.string.txt_clear_success));
        // The label is re-read after clearing, so the user sees the reduced size without leaving
        // the page.
        getCacheSize();
        dialog.dismiss();
    }

    /**
     * Public static entry that gives the same behaviour as the dialog's cancel button.
     */
    public static void dismissCleanCacheDialog(TvDialog dialog, DialogAction which) {
        doDismissCleanCache(dialog, which);
    }

    private static void doDismissCleanCache(TvDialog dialog, DialogAction which) {
        dialog.dismiss();
    }
}
