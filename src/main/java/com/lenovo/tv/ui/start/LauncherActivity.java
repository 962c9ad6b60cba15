/*
 * Startup screen that decides, after the storage permission and privacy-guide checks, whether to
 * resume the last session automatically or send the user to the login screen. With a remembered
 * user and device, getDevice lists the account's devices from the server and then reaches the
 * matching device by one of three routes. The routes are a PPTun proxy whose callbacks feed
 * doSuccess/doFail, a direct LAN-IP login, or a CMAPI network login whose status events drive
 * checkDevice and isFoundDevice. Success ends in gotoMainActivity and failure in
 * gotoLoginActivity. lastDevice is shared mutable state filled in along the way, and
 * isNeedRefreshToken allows a single token refresh across all routes.
 */
package com.lenovo.tv.ui.start;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.db.SharedPreferencesHelper;
import com.lenovo.tv.db.bean.DeviceInfo;
import com.lenovo.tv.db.bean.OneServerUserInfo;
import com.lenovo.tv.db.bean.UserInfo;
import com.lenovo.tv.db.dao.DeviceInfoDao;
import com.lenovo.tv.db.dao.OneServerUserInfoDao;
import com.lenovo.tv.db.dao.UserInfoDao;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.TokenManage;
import com.lenovo.tv.model.deviceapi.api.OneDeviceAccessApi;
import com.lenovo.tv.model.deviceapi.api.OneDeviceLanIpAccessApi;
import com.lenovo.tv.model.deviceapi.bean.Link;
import com.lenovo.tv.model.serverapi.api.OneServerAppReportApi;
import com.lenovo.tv.model.serverapi.api.OneServerListDeviceApi;
import com.lenovo.tv.ppt.PptManager;
import com.lenovo.tv.ppt.ProxyListener;
import com.lenovo.tv.receiver.OnNetworkStateChangedListener;
import com.lenovo.tv.service.OneSpaceService;
import com.lenovo.tv.ui.base.MyApplication;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.utils.AppManager;
import com.lenovo.tv.utils.AppVersionUtils;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.GsonUtils;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.utils.filelogger.FL;
import com.lenovo.tv.utils.filelogger.LogUtils;
import com.lenovo.tv.v3.ui.NewMainActivity;
import com.lenovo.tv.widget.dialog.TvDialog;
import com.lenovo.tv.widget.dialog.baseDialog.DialogAction;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.AutoSizeCompat;

import net.valnerel.cmapi.CMAPI;
import net.valnerel.cmapi.Device;
import net.valnerel.cmapi.Device.Dlt;
import net.valnerel.cmapi.protocal.ResultListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class LauncherActivity extends MyBaseActivity {
    static final String TAG = LauncherActivity.class.getSimpleName();
    private static final int REQUEST_CODE = 20240904;
    /**
     * Error text compared case-insensitively in each failure handler, together with the literal
     * invalid-token message, to detect an expired access token.
     */
    private static final String ERROR_TOKEN = "Http error: 401";
    /**
     * isNeedRefreshToken is a one-shot flag shared by getDevice, doLogin and doLoginLanIp. The
     * first token error in any of them triggers a refresh and clears it, so later token errors
     * fall through to normal failure handling.
     */
    boolean isNeedRefreshToken = true, needsAutoLogin;
    /**
     * Device remembered from the last session, set in initData. It is then updated in place with
     * links, device id, WAN/LAN IPs and port before doLogin passes it to the access API.
     */
    DeviceInfo lastDevice;
    /**
     * Counts ordinary doLogin retries; the limit is checked in doLogin's failure handler.
     */
    private int retryTime;
    /**
     * Counts CONNECTING status events from the network listener and is never reset, so it bounds
     * the total over the activity's life.
     */
    private int mReconnectMm = 0;
    /**
     * Ensures only the first ESTABLISHED event starts device polling.
     */
    private boolean mVpnConnected = false;
    /**
     * Receives the results of the CMAPI login started in doLoginMemenet.
     */
    private final ResultListener resultListener = new TerminalCallback(this);
    private final OnNetworkStateChangedListener mNetworkListener = new OnNetworkStateChangedListener() {
        @Override
        public void onChanged(boolean netAvailable, boolean wifiAvailable) {
            // Any available network closes the no-network dialog. Losing both shows the exit
            // dialog, but only while this screen is visible and not finishing.
            if (netAvailable || wifiAvailable) {
                dismissNetWorkDialog();
            } else {
                if (!isFinishing() && AppManager.isForeground(LauncherActivity.this)) {
                    showNoNetworkExitDialog();
                }
            }
        }

        @Override
        public void onStatusConnection(int state, int errCode) {
            switch (state) {
                case OnNetworkStateChangedListener.STATUS_CODE_CONNECTING:
                    // Trace: the counter goes from 0 to 10 over the first ten CONNECTING events.
                    // The eleventh cancels the pending login and falls back to manual login.
                    if (mReconnectMm >= 10) {
                        CMAPI.getInstance().cancelLogin();
                        gotoLoginActivity();
                    } else {
                        mReconnectMm++;
                    }
                    break;
                case OnNetworkStateChangedListener.STATUS_CODE_ESTABLISHED:
                    // vpn连接成功
                    LogUtils.d(TAG, "NetworkListener onStatusConnection memenet link success");
                    if (!mVpnConnected) {
                        mVpnConnected = true;
                        checkDevice(0);
                    }
                    break;
                case OnNetworkStateChangedListener.STATUS_CODE_DISCONNECTED:
                    // 连接失败
                    LogUtils.d(TAG, "NetworkListener onStatusConnection memenet link failed");
                    dismissLoading();
                    gotoLoginActivity();
                    break;
            }
        }
    };
    /**
     * Created with the constructing thread's looper and used by doRetry. Its posts carry this
     * activity as token so onDestroy can drop them.
     */
    private final Handler handler = new Handler();
    /**
     * Only success and failure matter here. connectSuccess hands the proxy's result map to
     * doSuccess, and connectFail routes to the login screen through doFail.
     */
    final ProxyListener proxyListener = new ProxyListener() {
        @Override
        public void connecting() {
        }

        @Override
        public void connectSuccess(Map<String, String> result) {
            doSuccess(result);
        }

        @Override
        public void connectFail(Map<String, String> result) {
            doFail(result);
        }

        @Override
        public void pgEvent(int n, String event) {
        }

        @Override
        public void disConnect(String reason) {
        }

        @Override
        public void reConnecting() {
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.activity_launcher;
    }

    @Override
    public void init() {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initView();
        initNetWorkListener(mNetworkListener);
        checkStoragePermission();
    }

    private void checkStoragePermission() {
        // Requests the storage group. The callback either continues startup or keeps asking until
        // the user grants access or leaves.
        XXPermissions.with(this)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                        // With "don't ask again" the system no longer shows the prompt. The dialog
                        // therefore sends the user to the app's settings page, with the result
                        // coming back in onActivityResult, or exits.
                        if (doNotAskAgain) {
                            new TvDialog.Builder(LauncherActivity.this)
                                    .content(R.string.permission_denied_storage)
                                    .positive(R.string.txt_setting)
                                    .setCancelable(false)
                                    .setTouchCancelable(false)
                                    .onPositive((dialog, which) -> {
                                        dialog.dismiss();
                                        XXPermissions.startPermissionActivity(LauncherActivity.this, permissions, REQUEST_CODE);
                                    })
                                    .negative(R.string.exit)
                                    .onNegative(new TvDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull TvDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    })
                                    .show();
                        } else {
                            // A plain denial asks again immediately, so startup cannot proceed
                            // without storage access.
                            checkStoragePermission();
                        }
                    }

                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                        // A partial grant falls through with no further action.
                        if (allGranted) {
                            printDeviceHardwareInfo();
                            reportAppInfo();
                            checkPrivateGuide();
                        }
                    }
                });
    }


    private void checkPrivateGuide() {
        // 存储权限通过后，才能检查
        boolean isNeedGuide = SharedPreferencesHelper.get("isNeedPrivateGuide", true);

        if (isNeedGuide) {
            Log.e(TAG, "checkPrivateGuide isNeedGuide");
            if (Utils.isNetworkAvailable(LauncherActivity.this) || Utils.isWifiAvailable(LauncherActivity.this)) {
                // The guide opens after a 1 s delay and this activity finishes. Without any
                // network the user gets the exit dialog instead.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jumpActivity(PrivacyActivity.class);
                        finish();
                    }
                }, 1000);
            } else {
                showNoNetworkExitDialog();
            }
        } else {
            boolean isAutoLogin = SharedPreferencesHelper.get("isAutoLogin", true);
            if (!isAutoLogin) {
                gotoLoginActivity();
            } else {
                initData();
            }
        }
    }

    private void printDeviceHardwareInfo() {
        FL.d("=========================================================");
        FL.d("  App Version:   " + AppVersionUtils.formatAppVersion(AppVersionUtils.getAppVersion()));
        FL.d("  Build.BRAND:   " + Build.BRAND);
        FL.d("  Build.DISPLAY: " + Build.DISPLAY);
        FL.d("  Build.ID:      " + Build.ID);
        FL.d("  Build.MODEL:   " + Build.MODEL);
        FL.d("  Build.PRODUCT: " + Build.PRODUCT);
        FL.d("  Build.VERSION: " + Build.VERSION.RELEASE);
        FL.d("  Build.SDK_INT: " + Build.VERSION.SDK_INT);
        FL.d("=========================================================");

    }

    @Override
    public Resources getResources() {
        // Applies the screen-adaptation density before every resource lookup, so dimensions match
        // the scaled layout.
        AutoSizeCompat.autoConvertDensityOfGlobal((super.getResources()));
        return super.getResources();
    }

    private void initView() {
        final ImageView imageLoading = (ImageView) $(R.id.loading);
        Glide.with(this)
                .load(R.drawable.loading_primary)
                .apply(new RequestOptions().fitCenter())
                .into(imageLoading);
        TextView txtVersion = (TextView) $(R.id.txt_version);
        txtVersion.setText("v " + Utils.getAppVersion());
    }

    private void initData() {
        final LoginManage loginManage = LoginManage.getInstance();
        OneServerUserInfo oneServerUserInfo;
        // The last user's server account is installed in LoginManage first, because getDevice and
        // every login call read the access token from there.
        oneServerUserInfo = OneServerUserInfoDao.lastUser();
        if (oneServerUserInfo != null) {
            LogUtils.d(TAG, "serverInfo is not null ");
            loginManage.setOneServerUserInfo(oneServerUserInfo);
        }
        // 先检测是否已经登录过
        final UserInfo lastUser = UserInfoDao.lastUser();
        // Auto-login needs a stored user who has not logged out and stored server credentials. For
        // example, a user who logged out goes straight to the login screen even with a remembered
        // device.
        needsAutoLogin = lastUser != null && !lastUser.getLogout() && oneServerUserInfo != null;
        Log.d(TAG, "initData: " + needsAutoLogin + lastUser);
        if (needsAutoLogin) {
            // 检测是否有最近设备
            lastDevice = DeviceInfoDao.lastDevice();
            LogUtils.d(TAG, "initData: lastDevice info is " + lastDevice);
            // Without a remembered device there is nothing to reconnect to, so this also falls
            // through to gotoLoginActivity.
            if (lastDevice != null) {
                // 检测设备是否在线
                getDevice();
                return;
            }
        }
        // 不自动登录，跳转到登录页面
        gotoLoginActivity();
    }

    // 获取设备
    final void getDevice() {
        // Lists the account's devices from the server and picks the one whose sn matches the
        // remembered device.
        final String lastSn = lastDevice.getSn();
        final OneServerUserInfo oneServerUserInfo = LoginManage.getInstance().getOneServerUserInfo();
        final OneServerListDeviceApi api = new OneServerListDeviceApi(oneServerUserInfo.getAccessToken());
        api.setOnListDeviceListener(new OneServerListDeviceApi.OnListDeviceListener() {
            @Override
            public void onStart(String action) {
            }

            @Override
            @SuppressLint("StaticFieldLeak")
            public void onSuccess(String action, final JSONArray dataArray) {
                // JSON and Gson parsing run off the main thread. The Boolean result is true when
                // no entry matched, and onPostExecute then routes to login.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... v) {
                        // 跳转到登录页面
                        boolean goLogin = true;
                        try {
                            JSONObject jsonLink;
                            if (dataArray.length() != 0) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    jsonLink = dataArray.getJSONObject(i);
                                    String sn = jsonLink.getString("sn");
                                    if (lastSn.equals(sn)) {
                                        boolean isLoginAuto = true;
                                        // A PPTun link takes priority. Its sid becomes the device
                                        // id, and the proxy is connected with the reversed access
                                        // token. The outcome arrives later in proxyListener, so no
                                        // direct login starts here.
                                        if (!jsonLink.isNull("link")) {
                                            final Type type = new TypeToken<ArrayList<Link>>() {
                                            }.getType();
                                            final ArrayList<Link> linkList = GsonUtils
                                                    .decodeJSON(jsonLink.getString("link"), type);
                                            if (!EmptyUtils.isEmpty(linkList)) {
                                                lastDevice.setLinks(linkList);

                                                for (Link link : linkList) {
                                                    if ("PPTun".equals(link.getPlatform())) {
                                                        lastDevice.setDevid(link.getSid());
                                                        PptManager.getInstance(LauncherActivity.this)
                                                                .addEliNetListener(proxyListener)
                                                                .connect(String.valueOf(new StringBuffer()
                                                                        .append(oneServerUserInfo.getAccessToken())
                                                                        .reverse()), link.getSid());
                                                        isLoginAuto = false;

                                                        break;
                                                    }
                                                }

                                            }
                                        }

                                        // Without a PPTun link, a LAN device tries its stored LAN
                                        // IP first and other devices use the CMAPI network.
                                        if (isLoginAuto) {
                                            if (lastDevice.isLan()) {
                                                doLoginLanIp();
                                            } else {
                                                trymmLogin();
                                            }
                                        }

                                        // Once the sn has matched, the chosen route owns the
                                        // outcome, so the task reports no fallback.
                                        goLogin = false;
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            doFail(null);
                        }
                        return goLogin;
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);
                        if (aBoolean) {
                            doFail(null);
                        }
                    }
                }.execute();
            }

            @Override
            public void onFailure(String action, int errCode, String error) {
                FL.d(TAG, "do autologin getDevice failed, errorNo = " + errCode + ", errorMsg = " + error);
                // Only a token error, and only once, triggers a refresh. The list is retried after
                // 1.5 s (500*3 ms) without waiting on any refresh callback. Any other error, or a
                // second token error, ends auto-login.
                if ((error.equalsIgnoreCase(ERROR_TOKEN)
                        || "Invalid access 'token'".equalsIgnoreCase(error)) && isNeedRefreshToken) {
                    LogUtils.d(TAG, "need refresh token, start...");
                    TokenManage.getInstance().refreshToken();
                    isNeedRefreshToken = false;
                    new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                LogUtils.d(TAG, "need refresh token, end...");
                                getDevice();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500 * 3);
                    return;
                }

                needsAutoLogin = false;
                gotoLoginActivity();
            }
        });
        api.list();
    }

    /**
     * Logs into the remembered device through the access API, using whatever address and port the
     * chosen route stored on lastDevice.
     */
    private void doLogin() {
        LogUtils.d(TAG, "do login device...");
        final OneServerUserInfo oneServerUserInfo = LoginManage.getInstance().getOneServerUserInfo();
        final OneDeviceAccessApi api = new OneDeviceAccessApi(oneServerUserInfo.getAccessToken(), lastDevice);
        api.setOnLoginListener(new OneDeviceAccessApi.OnAccessListener() {
            @Override
            public void onStart(String action) {
            }

            @Override
            public void onSuccess(String action, LoginSession loginSession) {
                // The session's user name selects the matching stored server account, which
                // replaces the one in LoginManage before the main screen opens.
                LoginManage.getInstance().setOneServerUserInfo(OneServerUserInfoDao.query(loginSession.getUserInfo().getName()));

                LogUtils.d(TAG, "do login device success...");
                gotoMainActivity();
            }

            @Override
            public void onFailure(String action, int errCode, String error) {
                FL.d(TAG, "do login device failed, errorNo = " + errCode + ", errorMsg = " + error);
                // Token errors here also include ERR_ONE_NO_LOGIN. A refresh retry goes through
                // doRetry and does not count toward retryTime.
                if ((errCode == HttpErrorNo.ERR_ONE_NO_LOGIN || error.equalsIgnoreCase(ERROR_TOKEN)
                        || "Invalid access 'token'".equalsIgnoreCase(error)) && isNeedRefreshToken) {
                    LogUtils.d(TAG, "need refresh token, start...");
                    TokenManage.getInstance().refreshToken();
                    isNeedRefreshToken = false;
                    doRetry();
                    return;
                }
                // Other errors retry every 3 s while retryTime is below 5. Failures with retryTime
                // 0 to 4 retry, so the sixth ordinary failure goes to the login screen.
                if (retryTime < 5) {
                    doRetry();
                    retryTime++;
                    return;
                }
                needsAutoLogin = false;
                gotoLoginActivity();
            }
        });
        api.login();
    }

    final void doLoginLanIp() {
        String accessToken = LoginManage.getInstance().getOneServerUserInfo().getAccessToken();
        // 处理局域网登录问题
        if (lastDevice.getLanIp().isEmpty()) {
            trymmLogin();
            return;
        }
        final OneDeviceLanIpAccessApi lanIpAccessApi = new OneDeviceLanIpAccessApi(
                accessToken, lastDevice);
        lanIpAccessApi.setOnLoginListener(new OneDeviceLanIpAccessApi.OnAccessListener() {
            @Override
            public void onStart(String action) {
            }

            @Override
            public void onSuccess(String action, LoginSession loginSession) {
                LoginManage.getInstance()
                        .setOneServerUserInfo(OneServerUserInfoDao.query(loginSession.getUserInfo().getName()));

                gotoMainActivity();
            }

            @Override
            public void onFailure(String action, int errCode, String error) {
                FL.d(TAG, "do login device failed, errorNo = " + errCode + ", errorMsg = " + error);
                // Same one-shot refresh rule as getDevice: the LAN login is retried after 1.5 s;
                // otherwise auto-login ends.
                if ((error.equalsIgnoreCase(ERROR_TOKEN)
                        || "Invalid access 'token'".equalsIgnoreCase(error)) && isNeedRefreshToken) {
                    LogUtils.d(TAG, "need refresh token, start...");
                    TokenManage.getInstance().refreshToken();
                    isNeedRefreshToken = false;
                    new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                LogUtils.d(TAG, "need refresh token, end...");
                                doLoginLanIp();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500 * 3);
                    return;
                }

                needsAutoLogin = false;
                gotoLoginActivity();
            }
        });
        lanIpAccessApi.login();
    }

    private void doLoginMemenet(String account, String encryptMnetPsw) {
        LogUtils.d(TAG, "do Login Memenet ....");
        // When the CMAPI base-info status equals 3, the login call is skipped and device polling
        // starts at once. Otherwise results arrive in resultListener.
        if (CMAPI.getInstance().getBaseInfo().getStatus() == 3) {
            checkDevice(0);
        } else {
            CMAPI.getInstance().login(account, encryptMnetPsw, resultListener);
        }
    }

    /**
     * Static bridge to the private error handler, taking the activity as an explicit argument.
     */
    public static void handleMemenetLoginError(LauncherActivity instance, int errCode) {
        instance.onMemenetLoginError(errCode);
    }

    private void onMemenetLoginError(int errCode) {
        dismissLoading();
        LogUtils.d(TAG, "doLoginMemenet error = " + errCode);
        gotoLoginActivity();
    }

    /**
     * Static entry that runs checkDevice with any exception caught and printed, so a failing
     * posted retry does not throw out of its Runnable.
     */
    public static void checkDeviceSafely(LauncherActivity instance, int attempt) {
        instance.checkDeviceCatching(attempt);
    }

    private void checkDeviceCatching(int attempt) {
        try {
            checkDevice(attempt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkDevice(final int attempt) {
        final boolean isFoundDevice = isFoundDevice();
        // Polls up to four times, 1.5 s apart. Attempts 0, 1 and 2 reschedule with attempt+1, and
        // attempt 3 without a match goes to the login screen. A found device needs nothing more
        // here, because isFoundDevice already scheduled the login.
        if (!isFoundDevice && attempt < 3) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkDeviceSafely(LauncherActivity.this, attempt + 1);
                }
            }, 3 * 500);
        } else if (!isFoundDevice) {
            gotoLoginActivity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the doRetry callbacks, which were posted with this activity as token. Runnables
        // posted on other Handler instances are not covered.
        handler.removeCallbacksAndMessages(this);
        removeNetWorkListener(mNetworkListener);
    }

    private boolean isFoundDevice() {
        boolean result = false;
        final List<Device> devices = CMAPI.getInstance().getDevices();

        // Nothing remembered means nothing can match.
        if (lastDevice == null)
            return false;

        if (!devices.isEmpty()) {
            final String lastDeviceDomain = lastDevice.getDomain();
            LogUtils.d(TAG, "last login device domain is " + lastDeviceDomain);
            for (Device d : devices) {
                // The device is matched by domain, and its virtual IP becomes the WAN address.
                if (d.getDomain().equals(lastDeviceDomain)) {
                    result = true;

                    final String vip = d.getVip();
                    String lanIp = d.getPriIp();
                    final Dlt link = d.getDlt();
                    // The link's peer IP replaces the private IP unless it is empty or contains
                    // the text "null".
                    if (link != null) {
                        String peerIp = link.peer_ip;
                        if (!EmptyUtils.isEmpty(peerIp) && !peerIp.contains("null")) {
                            lanIp = peerIp;
                        }
                    }

                    final String finalLanIp = lanIp;
                    // The addresses are applied and doLogin starts 3 s later. The method itself
                    // returns true at once, so checkDevice stops polling.
                    new Handler(Looper.myLooper()).postDelayed(() -> {
                        lastDevice.setWanIp(vip);
                        lastDevice.setLanIp(finalLanIp);
                        doLogin();
                    }, 3000);
                    break;
                }
            }
        }
        LogUtils.d(TAG, "Memenet is found last login devide : " + result);
        return result;
    }

    /**
     * Starts the CMAPI client, reads the stored network account and its stored secret, then logs
     * in 1.5 s later.
     */
    final void trymmLogin() {
        initMemenet();
        final OneServerUserInfo oneServerUserInfo = LoginManage.getInstance().getOneServerUserInfo();
        final String account = oneServerUserInfo.getMnetUsername();
        final String safeMm = oneServerUserInfo.getMnetmm();
        // 可能在后台线程调用, 使用主线程的Looper
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                doLoginMemenet(account, safeMm);
            }
        }, 1500);
    }

    private void doSuccess(final Map<String, String> result) {
        // Ignored once the activity is finishing, or when there is no device or result to apply.
        if (isFinishing() || lastDevice == null || result == null)
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Points the device at the loopback address and the proxy's HTTP_PORT, so doLogin
                // reaches the device through the local proxy.
                lastDevice.setWanIp("127.0.0.1");
                lastDevice.setLanPort(result.get("HTTP_PORT"));
                doLogin();
            }
        });

    }

    private void doRetry() {
        // 3秒后重试登录
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                doLogin();
            }
        }, LauncherActivity.this, SystemClock.uptimeMillis() + 3000);
    }

    final void doFail(Map<String, String> result) {
        // Uses runOnUiThread because doFail is reached from proxy callbacks and from the
        // background task.
        if (isFinishing())
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gotoLoginActivity();
            }
        });

    }

    final void gotoMainActivity() {
        final OneSpaceService service = MyApplication.getService();
        // Without the app's service the activity just closes and opens no other screen.
        if (service == null) {
            finish();
            return;
        }
        // The service is told about the login before the main screen opens.
        service.notifyUserLogin();
        jumpActivity(NewMainActivity.class);
        finish();
    }

    final void gotoLoginActivity() {
        jumpActivity(LoginActivity.class);
        finish();
    }

    private void reportAppInfo() {
        // App info is reported only in non-debug builds.
        if (!Utils.isDebug()) {
            final OneServerAppReportApi api = new OneServerAppReportApi();
            api.report();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the settings page opened by the permission dialog, the check runs again.
        if (requestCode == REQUEST_CODE) {
            checkStoragePermission();
        }
    }

}
