/*
 * Shows the signed-in user's avatar, display name and role, and offers a logout button. Each time
 * the page resumes, getUserInfo either polls every 2 seconds while the host activity reports that
 * a token refresh is pending, or requests user info with the current session. On success the new
 * avatar and nickname are written into the stored OneServerUserInfo record. Success and failure
 * both end in initInfo, which always renders from that stored record. onPause cancels any pending
 * poll, and a confirmed logout is handed to the host activity.
 */
package com.lenovo.tv.v3.ui.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lenovo.tv.R;
import com.lenovo.tv.db.bean.OneServerUserInfo;
import com.lenovo.tv.db.dao.OneServerUserInfoDao;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.serverapi.api.OneServerUserInfoApi;
import com.lenovo.tv.ui.base.BaseEasyFragment;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.widget.dialog.TvDialog;
import com.lenovo.tv.widget.dialog.baseDialog.DialogAction;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * 账号设置界面
 *
 */
public class AccountFragment extends BaseEasyFragment implements CustomAdapt {
    private ImageView imgAvatar;
    private TextView tvName;
    private TextView tvAdmin;
    private TextView tvLogout;

    private SettingMainActivity settingMainActivity;

    private final Handler refreshHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted through refreshHandler on the main looper so that a retried getUserInfo, and the UI
     * work it triggers, stay on the UI thread.
     */
    private final Runnable userInfoTask = new Runnable() {
        @Override
        public void run() {
            getUserInfo();
        }
    };


    private void getUserInfo() {
        // Removing before posting keeps at most one retry queued, so repeated resumes cannot stack
        // retries. Example: if the refresh flag stays set for 5 seconds, checks run at 2, 4 and 6
        // seconds, and the request goes out at the 6-second check.
        if (settingMainActivity.isNeedRefreshToken()) {
            refreshHandler.removeCallbacks(userInfoTask);
            refreshHandler.postDelayed(userInfoTask, 2000);

        } else {
            // mLoginSession is reloaded here, before the request, because initInfo later reads its
            // admin flag to label the role.
            mLoginSession = LoginManage.getInstance().getLoginSession();

            OneServerUserInfoApi infoApi = new OneServerUserInfoApi(mLoginSession.getSession());
            infoApi.setListener(new OneServerUserInfoApi.OnUserInfoListener() {
                @Override
                public void onStart(String url) {
                    settingMainActivity.showLoading(R.string.loading, false);

                }

                @Override
                public void onSuccess(String uid, String userName, String avatarUrl, String roles, String authorities) {
                    OneServerUserInfo oneServerUserInfo = LoginManage.getInstance().getOneServerUserInfo();
                    if (oneServerUserInfo != null) {
                        oneServerUserInfo.setAvatar(avatarUrl);
                        oneServerUserInfo.setNickname(userName);
                        OneServerUserInfoDao.update(oneServerUserInfo);
                    }
                    // Even when no stored record exists, initInfo is still called so the loading
                    // indicator is dismissed.
                    initInfo();
                }

                @Override
                public void onFailure(String url, int errorCode, String msg) {
                    // On failure the view falls back to whatever user info was stored before.
                    initInfo();
                }
            });
            infoApi.getInfo();
        }
    }

    private void initInfo() {
        if (!isAdded()) { // the reply came after the screen closed: Glide refuses a destroyed activity
            return;
        }
        settingMainActivity.dismissLoading();
        OneServerUserInfo oneServerUserInfo = LoginManage.getInstance().getOneServerUserInfo();
        if (oneServerUserInfo != null) {
            String photoUrl = Utils.getPhotoUrl(oneServerUserInfo.getAvatar());

            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.pic_person_big)
                    .error(R.mipmap.pic_person_big)
                    .fitCenter();
            Glide.with(settingMainActivity)
                    .load(photoUrl)
                    .apply(options)
                    .into(imgAvatar);
            String userName = oneServerUserInfo.getNickname();
            String uid = oneServerUserInfo.getUid();
            // The nickname wins and the uid is the fallback. If both are empty, tvName keeps its
            // previous text.
            if (!EmptyUtils.isEmpty(userName)) {
                tvName.setText(userName);
            } else {
                if (!EmptyUtils.isEmpty(uid)) {
                    tvName.setText(uid);
                }
            }

            tvAdmin.setText(mLoginSession.isAdmin() ? R.string.admin : R.string.user);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast ties this fragment to SettingMainActivity, because every loading, refresh and
        // logout call goes through that host.
        settingMainActivity = (SettingMainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        imgAvatar = (ImageView) settingMainActivity.$(view, R.id.img_avatar);
        tvName = (TextView) settingMainActivity.$(view, R.id.tv_name);
        tvAdmin = (TextView) settingMainActivity.$(view, R.id.tv_admin);
        tvLogout = (TextView) settingMainActivity.$(view, R.id.tv_logout);
        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
    }


    /**
     * The host pager resumes only its current page, so the fetch runs when this tab becomes
     * visible, not when the pager creates it.
     */
    @Override
    public void onResume() {
        super.onResume();
        getUserInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Without this, a queued retry could fire and start a request after the page is no longer
        // shown.
        refreshHandler.removeCallbacks(userInfoTask);
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public float getSizeInDp() {
        // 960 dp is the design width that AutoSize scales against, the same value the host
        // activity uses.
        return 960;
    }

    public void showLogoutDialog() {
        new TvDialog.Builder(settingMainActivity)
            .content(R.string.tip_logout)
            .positive(R.string.confirm)
            .onPositive(this::doConfirmLogout)
            .negative(R.string.cancel)
            .onNegative(AccountFragment::doDismissLogout)
            .show();
    }

    private void doConfirmLogout(TvDialog dialog, DialogAction which) {
        dialog.dismiss();
        // The loading indicator is shown before doLoginOut so the screen stays blocked while
        // logout runs.
        settingMainActivity.showLoading(R.string.logout_ing, false);
        settingMainActivity.doLoginOut();
    }


    /**
     * Public static entry that gives the same behaviour as the dialog's cancel button.
     */
    public static void dismissLogoutDialog(TvDialog dialog, DialogAction which) {
        doDismissLogout(dialog, which);
    }

    private static void doDismissLogout(TvDialog dialog, DialogAction which) {
        dialog.dismiss();
    }
}
