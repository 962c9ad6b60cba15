/*
 * Shows the installed app version and, once the upgrade library reports a newer one, reveals the
 * new version name and an upgrade button. Each onResume starts a version check with the logged-in
 * user's name and the shared newVersionListener. Pressing the button registers that same listener
 * and starts the download. Progress callbacks then replace the button with a progress bar and a
 * percentage title, and onPause removes the listener again. Every view change made from a callback
 * goes through runOnUiThread, so the callbacks need not arrive on the main thread.
 */
package com.lenovo.tv.ui.mine;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.octopus.smartapp.upgradelib.UpdateUtil;
import com.lenovo.octopus.smartapp.upgradelib.bean.ApkVersion;
import com.lenovo.octopus.smartapp.upgradelib.listeners.NewVersionListener;
import com.lenovo.tv.R;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.utils.filelogger.LogUtils;

/**
 * APK升级界面
 */
public class AppUpgradeActivity extends MyBaseActivity implements View.OnClickListener {
    private static final String TAG = AppUpgradeActivity.class.getSimpleName();

    private TextView mOldVersionTv;
    private TextView mNewVersionTv;
    private TextView mAppUpgradeBtn;
    private TextView mUpgradeTitle;
    private ProgressBar progressBar;//apk进度条

    private void initView() {
        mUpgradeTitle = $(R.id.title_app_upgrade);
        // The title claims the newest version until a check reports otherwise, because onNewest
        // and onCheckFailed leave it unchanged.
        mUpgradeTitle.setText(R.string.text_version_newest);
        mOldVersionTv = $(R.id.tv_app_old_version);
        mOldVersionTv.setText(String.format(getString(R.string.txt_cur_version), Utils.getAppVersion()));
        mNewVersionTv = $(R.id.tv_app_new_version, View.GONE);
        mAppUpgradeBtn = $(R.id.btn_app_upgrade, this, View.GONE);
        progressBar = $(R.id.progress, View.GONE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_app_upgrade;
    }

    @Override
    public void init() {
        // onResume reads the user name from this session, so the session must be set before the
        // first onResume.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initView();
    }

    //升级监听
    private final NewVersionListener newVersionListener = new NewVersionListener() {
        @Override
        public void onNewVersion(ApkVersion apkVersion, boolean b) {
            updateNewVersion(apkVersion, b);
        }

        // Nothing changes here; the title set in initView already shows the newest-version text.
        @Override
        public void onNewest() {

        }

        @Override
        public void onCheckFailed(String s, int i) {
            // A failed check is only logged, so the screen keeps showing the newest-version state.
            LogUtils.d(TAG, "onCheckFailed: s is " + s);
            LogUtils.d(TAG, "onCheckFailed: i is " + i);
        }

        @Override
        public void onDownloadProgress(long total, long cur, int p) {
            // Only the percent value reaches the UI; the byte counts are not shown.
            updateUi(p);
        }

        @Override
        public void onDownloadError(int i) {
            // A download error is only logged, so the progress bar stays as it was last drawn.
            LogUtils.d(TAG, "onDownloadError: i is " + i);
        }

        @Override
        public void onDownloadSuccess() {
            // Passing null keeps the version text from the earlier onNewVersion call, while the
            // bar is hidden and the button shown again.
            updateNewVersion(null, false);
        }
    };

    /**
     * 更新新版本显示ui
     *
     * @param apkVersion 新版本内容
     */
    private void updateNewVersion(final ApkVersion apkVersion, final boolean b) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                mUpgradeTitle.setText(String.format(getString(R.string.text_setting_has_new_version), Utils.getAppVersion()));
                // apkVersion is null when this runs after a finished download, and then the
                // previous new-version text stays.
                if (apkVersion != null) {
                    mNewVersionTv.setText(String.format(getString(R.string.txt_has_new_version), apkVersion.versionName));
                }
                mNewVersionTv.setVisibility(View.VISIBLE);
                mAppUpgradeBtn.setVisibility(View.VISIBLE);
                // Focus moves to the button so that a remote can press it at once.
                mAppUpgradeBtn.requestFocus();
            }
        });
    }

    /**
     * 设置下载进度显示
     *
     * @param p 升级进度
     */
    private void updateUi(final int p) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The button is hidden on each tick so it cannot start a second download; a value
                // of 42 is formatted into the upgrading text and also set on the bar.
                mAppUpgradeBtn.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                mUpgradeTitle.setText(String.format(getString(R.string.upgrading), p));
                progressBar.setProgress(p);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_app_upgrade:
                // 监听升级
                UpdateUtil.addListener(newVersionListener);
                //开始升级apk
                UpdateUtil.startUpdateNewVersion(mContext);
                break;
        }
    }

    @Override
    public void onResume() {
        // The check runs on every resume, so coming back to this screen checks for a new version
        // again.
        super.onResume();
        // 检测apk版本升级
        UpdateUtil.checkNewVersion(newVersionListener, mLoginSession.getUserInfo().getName());
    }

    @Override
    public void onPause() {
        // Removing the listener stops callbacks from changing this screen's views while it is
        // paused.
        super.onPause();
        // 移除升级监听
        UpdateUtil.removeListener(newVersionListener);
    }
}
