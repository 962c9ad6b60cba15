/*
 * Signs a TV in by showing a QR code that another device scans, then polling the code's
 * authorization state once a second until it ends. On resume, getAuthCode asks LoginGenCodeAPI for
 * a code and, on success, draws "auth_code=" plus that code as a QR bitmap. It then calls
 * refreshToken once and starts a UIThread. The thread posts MSG_REFRESH_UI to the handler each
 * second, and the handler calls refreshToken with the current genCode, so the thread and the main
 * thread share genCode and mThread. A state of 1 stores the session, calls doLogin and opens
 * MainActivity; expiry or cancellation stops polling and shows a dialog that can request a new
 * code.
 */
package com.lenovo.tv.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.lenovo.tv.R;
import com.lenovo.tv.api.APIInfo;
import com.lenovo.tv.api.GenCodeDetailAPI;
import com.lenovo.tv.api.LoginAPI;
import com.lenovo.tv.api.LoginGenCodeAPI;
import com.lenovo.tv.constant.Constants;
import com.lenovo.tv.model.SessionManager;
import com.lenovo.tv.model.TokenManage;
import com.lenovo.tv.model.UserInfo;
import com.lenovo.tv.utils.TimerUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.widget.LoginAuthDialog;
import com.lenovo.tv.widget.TVDialog;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * The only Message.what value the handler acts on; UIThread sends it once per loop pass.
     */
    private static final int MSG_REFRESH_UI = 10;

    private ImageView mCodeImageView;
    private TextView mDateTxt, mTimeTxt, mWeekdayTxt;
    /**
     * Each dialog is built on its first use and then reused, so listeners and texts are set only
     * once.
     */
    private LoginAuthDialog successDialog, cancelDialog, overTimeDialog;
    private TextView mLoginTip1, mLoginTip2;

    /**
     * Last code returned by LoginGenCodeAPI. The handler reads it at every tick, so a newer code
     * replaces the one polled without restarting the thread. It stays empty until the first
     * success.
     */
    private String genCode = "";

    private TimerUtils timer = TimerUtils.getInstance();
    /**
     * Formats each field to two digits, e.g. month 3, day 7, hour 9, minute 5 gives "03/07" and
     * "09:05". Only a week value below 7 is looked up in Constants.WEEK_DAY; any other value
     * leaves the weekday text unchanged.
     */
    private TimerUtils.OnTimerChangedListener listener = new TimerUtils.OnTimerChangedListener() {
        @Override
        @SuppressLint("DefaultLocale")
        public void onChanged(int month, int day, int hour, int minute, int week) {
            mDateTxt.setText(String.format("%02d/%02d", month, day));
            mTimeTxt.setText(String.format("%02d:%02d", hour, minute));
            if (week < 7) {
                mWeekdayTxt.setText(Constants.WEEK_DAY[week]);
            }
        }
    };

    /**
     * The timer comes from TimerUtils.getInstance(), so it is shared; its listener is only
     * attached in onResume.
     */
    @Override
    protected void onStart() {
        super.onStart();
        checkStoragePermission();
        timer.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }

    /**
     * A fresh code is requested on every resume. The polling thread is resumed only if one already
     * exists; on first entry mThread is null and getAuthCode's success starts it.
     */
    @Override
    public void onResume() {
        super.onResume();

        getAuthCode();

        resumeRefreshUIThread();

        timer.setOnTimerChangedListener(listener);
    }

    /**
     * Detaching the listener stops clock updates while hidden. Pausing only sets a flag, so the
     * thread may still post one more refresh before it blocks.
     */
    @Override
    protected void onPause() {
        super.onPause();

        timer.removeOnTimerChangedListener(listener);

        pauseRefreshUIThread();
    }

    /**
     * Stopping here ends the loop, so no refresh messages outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRefreshUIThread();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * D-pad center asks for a new code, which also resets both tip texts. Every key, center
     * included, still goes on to the default handling.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                getAuthCode();
                break;
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        mDateTxt = $(R.id.tv_timer_date);
        mTimeTxt = $(R.id.tv_timer_time);
        mWeekdayTxt = $(R.id.tv_timer_week);

        ImageView iv_avatar = $(R.id.iv_avatar);
        iv_avatar.setVisibility(View.GONE);

        mCodeImageView = $(R.id.invite_code);

        mLoginTip1 = $(R.id.login_tip1);
        mLoginTip2 = $(R.id.login_tip2);
    }


    /**
     * Resets the tips, then requests a code. On success it stores the code, shows the QR image,
     * polls once at once and makes sure a polling thread runs. A failure only dismisses the
     * loading view and shows the server message; polling state is not changed.
     */
    private void getAuthCode() {
        mLoginTip1.setText(R.string.tip_Text1_default);
        mLoginTip2.setText(R.string.tip_Text2_default);

        LoginGenCodeAPI api = new LoginGenCodeAPI();
        api.listener(new LoginGenCodeAPI.OnLoginListener() {
            @Override
            public void onStart(APIInfo info) {
                showLoading(R.string.loading);
            }

            @Override
            public void onSuccess(APIInfo info, String code) {
                dismissLoading();

                genCode = code;

                // E.g. code "abc" encodes the text "auth_code=abc". The 240 by 240 size is only
                // requested, because white borders are trimmed afterwards. If Create2DCode returns
                // null, the view is given no image.
                Bitmap mBitmap = Create2DCode("auth_code=" + code, 240, 240);
                mCodeImageView.setImageBitmap(mBitmap);

                refreshToken(genCode);

                // If a live thread already exists, none is started, so a renewed code reuses it.
                startRefreshUIThread();
            }

            @Override
            public void onFailure(APIInfo info, int code, String errmsg) {
                dismissLoading();
                ToastHelper.showToast(errmsg);
            }
        });
        api.genCode();
    }



    /**
     * 生成二维码Bitmap
     *
     * @param content   内容
     * @param widthPix  图片宽度
     * @param heightPix 图片高度
     *
     * @return 二维码Bitmap，失败时返回null
     */
    public static Bitmap Create2DCode(String content, int widthPix, int heightPix) {
        // Hints set UTF-8 text, the highest error correction level and a one-module quiet zone.
        // Any exception during encoding or bitmap creation makes the method return null instead of
        // throwing.
        try {
            // 配置参数
            Map<EncodeHintType, Object> hst = new Hashtable<>();
            hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hst.put(EncodeHintType.MARGIN, 1);

            BitMatrix resultBitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hst);
            //删除白边
            resultBitMatrix = deleteWhite(resultBitMatrix);
            int retWidth = resultBitMatrix.getWidth();
            int retHeight = resultBitMatrix.getHeight();
            // Pixels are row-major: cell (x, y) goes to index y * width + x. Set cells become
            // opaque black and all others opaque white.
            int[] pixels = new int[retWidth * retHeight];
            for (int y = 0; y < retHeight; y++) {
                for (int x = 0; x < retWidth; x++) {
                    if (resultBitMatrix.get(x, y)) {
                        pixels[y * retWidth + x] = 0xff000000;
                    } else {
                        pixels[y * retWidth + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(retWidth, retHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, retWidth, 0, 0, retWidth, retHeight);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
    //删除白边
    private static BitMatrix deleteWhite(BitMatrix matrix) {
        // getEnclosingRectangle gives {left, top, width, height} of the set cells. The copy is
        // rec[2] + 1 by rec[3] + 1, e.g. rec {8, 8, 224, 224} gives 225 by 225, copying source
        // cells 8 through 232 on each axis.
        int[] rec = matrix.getEnclosingRectangle();
        int resWidth = rec[2] + 1;
        int resHeight = rec[3] + 1;
        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        resMatrix.clear();
        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                if (matrix.get(i + rec[0], j + rec[1]))
                    resMatrix.set(i, j);
            }
        }
        return resMatrix;
    }


    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the activity, the main thread. Because of that, refreshToken and its UI updates
     * never run on UIThread.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_UI) {
                refreshToken(genCode);
            }
            super.handleMessage(msg);
        }
    };


    /**
     * 开启线程，每秒查询一次二维码状态
     */
    public class UIThread extends Thread {
        /**
         * stop ends the loop at its next check. pause makes the loop block before sending its next
         * message.
         */
        private boolean stop = false;
        private boolean pause = false;

        @Override
        public void run() {
            // Each pass first blocks while paused, then posts one refresh and sleeps a second. So
            // the first message goes out at once, and later ones follow about once per second.
            while (!stop) {
                if (pause) {
                    try {
                        // Waits on the same monitor that resumeThread notifies on, and keeps
                        // waiting for as long as pause is still set.
                        synchronized (this) {
                            while (pause) {
                                wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // A new Message is built each pass, since a Message cannot be reused once it
                    // has been queued.
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_UI;
                    handler.sendMessage(msg);
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Clearing the flag and notifying under the same lock used by the waiting loop wakes the
         * thread, and the loop then sees pause as false.
         */
        void resumeThread() {
            synchronized (this) {
                Log.d(TAG, "Resume refresh UI thread...");
                pause = false;
                notify();
            }
        }

        /**
         * Needs no lock or notify: the loop only reads the flag at the start of its next pass.
         */
        void pauseThread() {
            pause = true;
        }

        /**
         * The interrupt cuts a running sleep or wait short, so the loop reaches its stop check
         * without waiting out the second.
         */
        void stopThread() {
            stop = true;
            interrupt();
        }
    }

    /**
     * At most one polling thread is referenced. It is null before the first code and after any
     * stop.
     */
    private UIThread mThread = null;

    /**
     * A thread that has finished cannot be restarted, so a dead one is replaced by a new instance.
     */
    private void startRefreshUIThread() {
        if (mThread == null || !mThread.isAlive()) {
            mThread = new UIThread();
            mThread.start();
        }
    }

    private void pauseRefreshUIThread() {
        if (mThread != null) {
            mThread.pauseThread();
        }
    }

    private void resumeRefreshUIThread() {
        if (mThread != null) {
            mThread.resumeThread();
        }
    }

    /**
     * Clearing the reference lets a later startRefreshUIThread build a fresh thread. Calling this
     * again is a no-op.
     */
    private void stopRefreshUIThread() {
        if (mThread != null) {
            mThread.stopThread();
            mThread = null;
        }
    }


    /**
     * 查询二维码的授权状态
     *
     * @param genCode 生成的二维码
     */
    public void refreshToken(String genCode) {
        // State values handled: -2 expired, -1 cancelled, 0 waiting, 1 authorized, 2 scanned. Any
        // other value is ignored. A request failure is ignored too, so the next tick simply polls
        // again.
        GenCodeDetailAPI api = new GenCodeDetailAPI();
        api.listener(new GenCodeDetailAPI.OnLoginListener() {
            @Override
            public void onStart(APIInfo info) {
            }

            @Override
            public void onSuccess(APIInfo info, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    switch (jsonObject.getInt("state")) {
                        case -2:
                            //二维码过期
                            showAuthOverTimeDialog();
                            stopRefreshUIThread();
                            break;
                        case -1:
                            //二维码取消
                            if (successDialog != null) {
                                successDialog.cancel();
                            }
                            showAuthCancelTimeDialog();
                            stopRefreshUIThread();
                            break;
                        case 0:
                            //等待
                            break;
                        case 1:
                            // Polling stops before login, so no further ticks query the code while
                            // doLogin runs.
                            stopRefreshUIThread();

                            //授权成功
                            if (successDialog != null && successDialog.isShowing()) {
                                successDialog.cancel();
                            }

                            String sn = jsonObject.getString("sn");
                            String lan_ip = jsonObject.getString("lan_ip");
                            String auth_uid = jsonObject.getString("auth_uid");
                            String access_token = jsonObject.getString("access_token");
                            String refresh_token = jsonObject.getString("refresh_token");
                            long expired_at = jsonObject.getLong("expired_at");

                            // expired_at is scaled by 1000 before storing, e.g. 1234 becomes
                            // 1234000. The new UserInfo is passed to SessionManager and then read
                            // by doLogin.
                            userInfo = new UserInfo(auth_uid, sn, lan_ip, access_token, refresh_token, expired_at * 1000);
                            SessionManager.getInstance().update(userInfo);

                            doLogin();
                            break;
                        case 2:
                            // While the state stays 2, every tick calls show again on the same
                            // dialog instance.
                            showAuthSuccessTimeDialog();
                            break;
                    }

                } catch (JSONException e) {
                    // A missing or mistyped field is only printed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(APIInfo info, int code, String errmsg) {

            }
        });

        api.genDetail(genCode);
    }

    /**
     * Reached after polling has stopped. The yes button requests a new code, and that request's
     * success restarts polling.
     */
    public void showAuthOverTimeDialog() {
        mLoginTip2.setText(R.string.tip_Text2_timeout);

        if (overTimeDialog == null) {
            overTimeDialog = new LoginAuthDialog(LoginActivity.this);
            overTimeDialog.setDialogImage(R.mipmap.icon_fail);
            overTimeDialog.setPromptText(getResources().getString(R.string.auth_overtime));
            overTimeDialog.setMessageText(getResources().getString(R.string.refresh_ok));
            overTimeDialog.setYesOnclickListener(getResources().getString(R.string.yes), new LoginAuthDialog.onYesOnclickListener() {
                @Override
                public void onYesClick() {
                    getAuthCode();
                    mLoginTip2.setText(R.string.tip_Text2_default);
                }
            });
        }

        overTimeDialog.show();
    }

    /**
     * As with expiry, yes fetches a new code and restores both default tips.
     */
    public void showAuthCancelTimeDialog() {
        mLoginTip1.setText(R.string.tip_Text1_failed);
        mLoginTip2.setText(R.string.tip_Text2_failed);

        if (cancelDialog == null) {
            cancelDialog = new LoginAuthDialog(LoginActivity.this);
            cancelDialog.setDialogImage(R.mipmap.icon_fail);
            cancelDialog.setPromptText(getResources().getString(R.string.auth_failed));
            cancelDialog.setYesOnclickListener(getResources().getString(R.string.yes), new LoginAuthDialog.onYesOnclickListener() {
                @Override
                public void onYesClick() {
                    getAuthCode();
                    mLoginTip1.setText(R.string.tip_Text1_default);
                    mLoginTip2.setText(R.string.tip_Text2_default);
                }
            });
        }
        cancelDialog.show();
    }

    /**
     * Has no button; it stays until a state of 1 or -1 cancels it.
     */
    public void showAuthSuccessTimeDialog() {
        mLoginTip1.setText(R.string.scan_success);
        mLoginTip2.setText(R.string.tip_Text2_success);

        if (successDialog == null) {
            successDialog = new LoginAuthDialog(LoginActivity.this);
            successDialog.setDialogImage(R.mipmap.icon_success);
            successDialog.setPromptText(getResources().getString(R.string.scan_success));
        }
        successDialog.show();
    }

    /**
     * finish removes the login screen, so going back from MainActivity does not return here.
     */
    private void gotoMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Sends the session from userInfo to its address. On success it marks the token as refreshing
     * and opens MainActivity. On failure it shows a toast and stops polling, which is already
     * stopped on the state-1 path; the user can press center for a new code.
     */
    private void doLogin() {
        new LoginAPI(userInfo.getAddress()).listener(new LoginAPI.OnLoginListener() {
            @Override
            public void onStart(APIInfo info) {

            }

            @Override
            public void onSuccess(APIInfo info) {
                TokenManage.getInstance().refreshing();

                showToast(R.string.success_login);
                gotoMainActivity();
            }

            @Override
            public void onFailure(APIInfo info, int code, String errmsg) {
                ToastHelper.showToast(R.string.tip_request_failed);
                stopRefreshUIThread();
            }
        }).login(userInfo.getSession());
    }


    /**
     * 检查读写权限
     */
    protected void checkStoragePermission() {
        // onStart runs on every return to the screen, so a check already in progress is not
        // started again.
        if (Dexter.isRequestOngoing()) {
            return;
        }

        Dexter.checkPermissions(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // If any storage permission is denied, a dialog appears whose two buttons
                        // both close the activity.
                        if (!report.areAllPermissionsGranted()) {
                            TVDialog dialog = new TVDialog(LoginActivity.this);
                            dialog.setDialogTitle(getResources().getString(R.string.permission_denied));
                            dialog.setMessage(getResources().getString(R.string.permission_denied_storage));
                            dialog.setYesOnclickListener(getResources().getString(R.string.yes), () -> {
                                finish();
                                dialog.dismiss();
                            });
                            dialog.setNoOnclickListener(getResources().getString(R.string.no), () -> {
                                finish();
                                dialog.dismiss();
                            });
                            dialog.show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                                   PermissionToken token) {
                        // The request continues without an explanation step when Dexter reports
                        // that a rationale should be shown.
                        token.continuePermissionRequest();
                    }
                },
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

}
