/*
 * Shows the signed-in user's profile screen: their name and avatar, the device name and address,
 * and combined disk usage as text plus a progress bar. The view is built once in onCreateView from
 * the session's UserInfo. Each onResume then starts three separate requests, and their success
 * callbacks write directly into the stored view fields. The logout button opens the settings
 * screen, while showLogoutDialog asks for confirmation and then goes to a fresh login task whether
 * or not the logout request succeeds.
 */
package com.lenovo.tv.ui.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lenovo.tv.R;
import com.lenovo.tv.api.APIInfo;
import com.lenovo.tv.api.GetHDInfoAPI;
import com.lenovo.tv.api.GetServerDeviceInfoAPI;
import com.lenovo.tv.api.GetServerUserInfoAPI;
import com.lenovo.tv.api.LogoutAPI;
import com.lenovo.tv.model.OneOSHardDisk;
import com.lenovo.tv.model.SessionManager;
import com.lenovo.tv.model.UserInfo;
import com.lenovo.tv.ui.AppSettingActivity;
import com.lenovo.tv.ui.LoginActivity;
import com.lenovo.tv.ui.MainActivity;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.widget.TVDialog;
import com.makeramen.roundedimageview.RoundedImageView;

public class PersonalFragment extends Fragment {

    private static final String TAG = "PersonalFragment";
    /**
     * Session user read when the view is created; it is passed to every request here and supplies
     * the fallback display name.
     */
    protected UserInfo userInfo;
    private TextView mUserNameText, mDevNameTxt, mIpAddress;
    private RoundedImageView mUserAvatarView;

    /**
     * Host activity cached by initViews and used as the context for intents, the dialog, Glide and
     * string lookups; the cast requires the host to be a MainActivity.
     */
    private MainActivity mCurActivity;
    private Button mBtnLogout;
    private ProgressBar progressBar;
    private TextView spaceText;
    /**
     * Created on the first showLogoutDialog call and reused on later calls.
     */
    private TVDialog logoutDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_personal, container, false);

        // Read before initViews and before any onResume, so the requests always receive the
        // session user.
        userInfo = SessionManager.getUserInfo();

        initViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // All three requests are started again on every resume, so the screen refreshes each time
        // the fragment comes back into view.
        getHDInfo();
        getDeviceInfo();
        getUserInfo();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void initViews(View rootView) {
        mCurActivity = (MainActivity) getActivity();
        // When the fragment is not attached, this returns early and every view field stays
        // unassigned.
        if (mCurActivity == null) {
            return;
        }

        mUserAvatarView = mCurActivity.$(rootView, R.id.iv_user_avatar);
        progressBar = mCurActivity.$(rootView, R.id.space_progress);

        mDevNameTxt = mCurActivity.$(rootView, R.id.tv_device_name);
        mIpAddress = mCurActivity.$(rootView, R.id.tv_device_ip);
        mUserNameText = mCurActivity.$(rootView, R.id.tv_user_name);
        spaceText = mCurActivity.$(rootView, R.id.tv_space_text);

        mBtnLogout = mCurActivity.$(rootView, R.id.btn_logout);

        // A click opens the settings screen rather than logging out directly.
        mBtnLogout.setOnClickListener(v -> {
            gotoSettingActivity();
        });

        mBtnLogout.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mBtnLogout.setTextColor(getResources().getColor(R.color.white));
            } else {
                mBtnLogout.setTextColor(getResources().getColor(R.color.white));
            }
        });
    }

    /**
     * Moves focus onto the button; it relies on initViews having assigned mBtnLogout.
     */
    public void onChangeFocus() {
        mBtnLogout.requestFocus();
    }

    private void gotoSettingActivity() {
        Intent in = new Intent(mCurActivity, AppSettingActivity.class);
        startActivity(in);
    }

    /**
     * Builds the dialog and its listeners only once; later calls just reset focus and show the
     * same instance. Yes dismisses it before logging out, and No only dismisses it.
     */
    public void showLogoutDialog() {
        if (logoutDialog == null) {
            logoutDialog = new TVDialog(mCurActivity);
            logoutDialog.setMessage(getResources().getString(R.string.tip_logout));
            logoutDialog.setYesOnclickListener(getResources().getString(R.string.yes), () -> {
                logoutDialog.dismiss();
                doLogout();
            });
            logoutDialog.setNoOnclickListener(getResources().getString(R.string.no), () -> {
                logoutDialog.dismiss();
            });
        }

        logoutDialog.initFocus(true);
        logoutDialog.show();
    }

    private void doLogout() {
        // Success and failure both go to login, so a failed server logout still leaves the user
        // signed out locally.
        new LogoutAPI(userInfo)
                .listener(new LogoutAPI.OnLogoutListener() {
                    @Override
                    public void onSuccess(APIInfo apiInfo) {
                        gotoLoginActivity();
                    }

                    @Override
                    public void onFailure(APIInfo apiInfo, int errorCode, String errorMessage) {
                        gotoLoginActivity();
                    }

                    @Override
                    public void onStart(APIInfo apiInfo) {
                    }
                }).logout();
    }

    private void gotoLoginActivity() {
        Intent intent = new Intent(mCurActivity, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the existing activities in the task, so Back
        // cannot return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void getHDInfo() {
        new GetHDInfoAPI(userInfo, "/oneapi/sys", "hdsmart").listener(new GetHDInfoAPI.OnHDInfoListener() {
            @Override
            public void onSuccess(APIInfo apiInfo, OneOSHardDisk hd1, OneOSHardDisk hd2) {
                // Totals and used space from both disks are summed into a single figure.
                long total = hd1.getTotal() + hd2.getTotal();
                long used = hd1.getUsed() + hd2.getUsed();

                String spaceTotal = Utils.formatSize(total);
                int progress = 0;

                // A zero total shows the error text in place of the total and keeps progress at 0,
                // which also avoids dividing by zero.
                if (total == 0) {
                    spaceTotal = mCurActivity.getString(R.string.tip_get_error);
                } else {
                    // Multiplying before dividing keeps integer precision: used 150 of total 1000
                    // gives 150*100/1000 = 15.
                    progress = (int) (used * 100 / total);
                    Log.d(TAG, "onSuccess: progress = " + progress);
                    // Any nonzero total shows at least 1%. For example, used 10 of 2000 gives
                    // 1000/2000 = 0, which is raised to 1.
                    if (progress < 1) {
                        progress = 1;
                    }
                }

                String spaceUse = Utils.formatSize(used);
                spaceText.setText(spaceUse + " / " + spaceTotal);
                progressBar.setProgress(progress);
            }

            @Override
            public void onFailure(APIInfo apiInfo, int errorCode, String errorMessage) {

            }

            @Override
            public void onStart(APIInfo apiInfo) {
            }

        }).query();
    }

    private void getUserInfo() {
        new GetServerUserInfoAPI(userInfo).listener(new GetServerUserInfoAPI.OnUserInfoListener() {
            @Override
            public void onSuccess(APIInfo apiInfo, String name, String avatarPath) {
                // Falls back to the session name when the server returns an empty name.
                if (!EmptyUtils.isEmpty(name)) {
                    mUserNameText.setText(name);
                } else {
                    mUserNameText.setText(userInfo.getName());
                }

                if (!EmptyUtils.isEmpty(avatarPath)) {
                    // URL building and starting the load are wrapped in this try; any exception is
                    // only printed, and the image view keeps whatever it had.
                    try {
                        String avatarUrl = Utils.getPhotoUrl(avatarPath);
                        Log.d(TAG, "User avatar: " + avatarUrl);
                        RequestOptions options = new RequestOptions()
                                .placeholder(R.mipmap.pic_person_big)
                                .error(R.mipmap.pic_person_big)
                                .fitCenter();

                        // The placeholder and the error image are both the default picture. Both
                        // listener methods return false, so Glide carries on with its normal
                        // handling of the result or the error image.
                        Glide.with(mCurActivity).setDefaultRequestOptions(options).load(avatarUrl).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }).into(mUserAvatarView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // With no avatar path, the default picture is loaded circle-cropped instead.
                    Glide.with(mCurActivity).load(R.mipmap.pic_person_big)
                            .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mUserAvatarView);
                }
            }

            @Override
            public void onFailure(APIInfo apiInfo, int errorCode, String errorMessage) {
                Log.d(TAG, "onSuccess: onFailure");
            }

            @Override
            public void onStart(APIInfo apiInfo) {
            }

        }).get();
    }

    private void getDeviceInfo() {
        new GetServerDeviceInfoAPI(userInfo).listener(new GetServerDeviceInfoAPI.OnDeviceInfoListener() {
            @Override
            public void onSuccess(APIInfo apiInfo, String devName, String linkIp) {
                // Device name and address are shown exactly as the server returned them.
                mDevNameTxt.setText(devName);
                mIpAddress.setText(linkIp);
            }

            @Override
            public void onFailure(APIInfo apiInfo, int errorCode, String errorMessage) {

            }

            @Override
            public void onStart(APIInfo apiInfo) {
            }

        }).get();
    }
}
