/*
 * Shows the app's current version, checks for a newer one and runs the in-app upgrade with a
 * progress bar. Each onResume starts a version check and passes the shared newVersionListener;
 * onPause unregisters that listener. Clicking the upgrade text registers the listener again and
 * then starts the download. Every listener callback that changes the screen posts its work through
 * runOnUiThread so the views are only touched on the UI thread. initData is the reset state that
 * the error and no-update paths fall back to.
 */
package com.lenovo.tv.v3.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lenovo.octopus.smartapp.upgradelib.UpdateUtil;
import com.lenovo.octopus.smartapp.upgradelib.bean.ApkVersion;
import com.lenovo.octopus.smartapp.upgradelib.listeners.NewVersionListener;
import com.lenovo.tv.R;
import com.lenovo.tv.ui.base.BaseEasyFragment;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.utils.filelogger.FL;

import me.jessyan.autosize.internal.CustomAdapt;

public class UpgradeFragment extends BaseEasyFragment implements CustomAdapt {
    private static final String TAG = "UpgradeFragment";

    private TextView tvUpgrade;
    private TextView tvVersion;
    private TextView tvVersionHint;
    private ProgressBar progressBar;

    private SettingMainActivity settingMainActivity;

    /**
     * Together with isBaseOnWidth, this makes the screen-adaptation library scale this fragment as
     * if the screen were 960 dp wide.
     */
    @Override
    public float getSizeInDp() {
        return 960f;
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast means this fragment can only be hosted by SettingMainActivity, and every later
        // view lookup and string lookup goes through this reference.
        settingMainActivity = (SettingMainActivity) getActivity();
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_upgrade, container, false);
        initView(root);
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here stops update callbacks from reaching views while the fragment is not
        // in the foreground.
        UpdateUtil.removeListener(newVersionListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh check runs on every resume, so returning to this screen refreshes the result;
        // mLoginSession must already hold a user when this runs.
        UpdateUtil.checkNewVersion(newVersionListener, mLoginSession.getUserInfo().getName());
    }

    /**
     * Resets the screen to "current version, up to date": the upgrade button and the progress bar
     * are hidden and the button text goes back to the check label.
     */
    private void initData() {
        tvVersion.setText(String.format(settingMainActivity.getString(R.string.txt_cur_version), Utils.getAppVersion()));
        tvVersionHint.setText(R.string.text_version_newest);
        tvUpgrade.setText(R.string.txt_check_app_update);
        tvUpgrade.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    private void initView(View root) {
        progressBar = (ProgressBar) settingMainActivity.$(root, R.id.progress, View.GONE);
        tvVersion = (TextView) settingMainActivity.$(root, R.id.tv_version);
        tvVersionHint = (TextView) settingMainActivity.$(root, R.id.tv_version_hint);
        tvUpgrade = (TextView) settingMainActivity.$(root, R.id.tv_upgrade, View.GONE);
        tvUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is registered before the download starts so that progress, success
                // and error callbacks from the download reach this fragment.
                UpdateUtil.addListener(newVersionListener);
                UpdateUtil.startUpdateNewVersion(settingMainActivity.getApplicationContext());
            }
        });
        initData();
    }

    private final NewVersionListener newVersionListener = new NewVersionListener() {
        @Override
        public void onCheckFailed(String s, int i) {
            // A failed check is only logged, so the screen keeps whatever state it already showed.
            FL.d(TAG, "onCheckFailed: s is " + s);
            FL.d(TAG, "onCheckFailed: i is " + i);
        }

        @Override
        public void onDownloadError(int i) {
            FL.d(TAG, "onDownloadError: i is " + i);
            // After a download error the whole screen goes back to the initial state, which hides
            // the progress bar and the upgrade button.
            settingMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            });
        }

        @Override
        public void onDownloadProgress(long l, long l1, int i) {
            // Only the third argument is shown; it is passed straight to the progress bar and into
            // the "upgrading" text.
            updateUi(i);
        }

        @Override
        public void onDownloadSuccess() {
            updateDownloadSuccess();
        }

        @Override
        public void onNewVersion(ApkVersion apkVersion, boolean b) {
            updateNewVersion(apkVersion, b);
        }

        // Nothing to do here, because initData already shows the up-to-date state.
        @Override
        public void onNewest() {
        }
    };

    private void updateDownloadSuccess() {
        settingMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The upgrade button comes back with the text it had before the download, and the
                // last progress text stays in tvVersion.
                progressBar.setVisibility(View.GONE);
                tvUpgrade.setVisibility(View.VISIBLE);
            }
        });
    }

    private void updateNewVersion(ApkVersion apkVersion, boolean b) {
        settingMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null version is treated the same as having no update, so the screen goes back
                // to the initial state.
                if (apkVersion != null) {
                    tvVersion.setText(String.format(settingMainActivity.getString(R.string.txt_has_new_version), apkVersion.versionName));
                    // The hint is formatted with the installed version, while the line above uses
                    // the new version's name.
                    tvVersionHint.setText(String.format(settingMainActivity.getString(R.string.text_setting_has_new_version), Utils.getAppVersion()));
                    tvUpgrade.setVisibility(View.VISIBLE);
                    tvUpgrade.setText(R.string.upgrade_app_now);
                } else {
                    initData();
                }
            }
        });
    }

    private void updateUi(final int i) {
        settingMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The button is hidden while downloading so it cannot be clicked again until
                // success or error changes the screen.
                tvUpgrade.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                tvVersion.setText(String.format(settingMainActivity.getString(R.string.upgrading), i));
                progressBar.setProgress(i);
            }
        });
    }

}
