/*
 * Lets the user pick, separately for video and audio, between the self and other player options,
 * stored as booleans under DEFAULT_PLAYER_VIDEO and DEFAULT_PLAYER_AUDIO. One layout serves two
 * modes. In menu mode the two rows choose video or audio. In setting mode the same rows choose
 * self or other, and the cancel button becomes confirm. isSetting tells which mode is active,
 * isVideo which key a confirm writes, and isSelf the choice that is pending.
 */
package com.lenovo.tv.ui.mine;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.tv.R;
import com.lenovo.tv.db.SharedPreferencesHelper;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.utils.ToastHelper;

public class PlayerSettingActivity extends MyBaseActivity implements View.OnClickListener {
    private static final String TAG = "PlayerSettingActivity";
    private TextView tvTitle, tv0, tv1, cancel;
    private ImageView img0, img1;
    private boolean isSetting;
    private boolean isSelf;
    private boolean isVideo;

    @Override
    public int getLayoutResId() {
        return R.layout.layout_player_setting_view;
    }

    @Override
    public void init() {
        initView();
    }

    private void initView() {
        tvTitle = $(R.id.tv_title);
        tv0 = $(R.id.tv_0, this);
        tv1 = $(R.id.tv_1, this);
        cancel = $(R.id.cancel, this);
        initDefault();
    }

    private void getVideoSetting() {
        isSetting = true;
        isVideo = true;
        tvTitle.setText(R.string.text_setting_player_video);
        tv0.setText(R.string.text_setting_player_self);
        tv1.setText(R.string.text_setting_player_other);
        cancel.setText(R.string.confirm);
        // The key defaults to true when never saved, so self is preselected the first time.
        isSelf = SharedPreferencesHelper.get("DEFAULT_PLAYER_VIDEO", true);
        setSelectedImg();
    }

    private void getAudioSetting() {
        isSetting = true;
        isVideo = false;
        tvTitle.setText(R.string.text_setting_player_audio);
        tv0.setText(R.string.text_setting_player_self);
        tv1.setText(R.string.text_setting_player_other);
        cancel.setText(R.string.confirm);
        isSelf = SharedPreferencesHelper.get("DEFAULT_PLAYER_AUDIO", true);
        setSelectedImg();
    }

    private void setSelectedImg() {
        // Exactly one of the two check images is visible at a time.
        img0.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        img1.setVisibility(isSelf ? View.GONE : View.VISIBLE);
    }

    private void initDefault() {
        isSetting = false;
        tvTitle.setText(R.string.text_btn_default_player);
        tv0.setText(R.string.text_setting_player_video);
        tv1.setText(R.string.text_setting_player_audio);
        cancel.setText(R.string.cancel);
        // The check images are only looked up here, so initDefault must run before any setting
        // mode calls setSelectedImg; initView ensures that. Going back to the menu hides both
        // images.
        img0 = $(R.id.img_0, View.GONE);
        img1 = $(R.id.img_1, View.GONE);
        tv0.requestFocus();
    }

    @Override
    public void onClick(View view) {
        if (view == null) return;
        switch (view.getId()) {
            case R.id.tv_0:
                if (!isSetting) {
                    getVideoSetting();
                    return;
                }
                // In setting mode a row click only changes the pending choice; nothing is saved
                // until confirm.
                isSelf = true;
                setSelectedImg();
                break;
            case R.id.tv_1:
                if (!isSetting) {
                    getAudioSetting();
                    return;
                }
                isSelf = false;
                setSelectedImg();
                break;
            case R.id.cancel:
                if (isSetting) {
                    // For example, in video mode with tv_1 picked, this stores false under
                    // DEFAULT_PLAYER_VIDEO and then returns to the menu.
                    SharedPreferencesHelper.put(isVideo ? "DEFAULT_PLAYER_VIDEO" : "DEFAULT_PLAYER_AUDIO", isSelf);
                    ToastHelper.showToast(R.string.set_success);
                    initDefault();
                    break;
                }
                // In menu mode the same button closes the screen.
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back in setting mode returns to the menu without saving; skipping super.onKeyUp keeps
        // the activity's own back handling from closing the screen.
        if (isSetting && keyCode == KeyEvent.KEYCODE_BACK) {
            initDefault();
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }
}
