/*
 * Runs a sign-in screen that works by QR code. It asks the server for a one-time code, draws it as
 * a QR bitmap, and checks the code's state once per second: UiThread posts ticks to the handler,
 * which calls refreshGenCodeState. When the state reports a completed scan with tokens, it fetches
 * the user profile, lists the account's devices and picks the one whose serial came with the code.
 * It then connects through a PPTun tunnel, through CMAPI's virtual network, or directly by LAN IP,
 * and each path ends in a device login that stores the session and opens the main screen. Fields
 * such as deviceSn, accessToken, lastDevice and retryTime carry state between these asynchronous
 * callbacks, so they must be set in the order the state poll, user-info and device-list steps set
 * them.
 */
package com.lenovo.tv.ui.start;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.db.bean.DeviceInfo;
import com.lenovo.tv.db.bean.OneServerUserInfo;
import com.lenovo.tv.db.dao.DeviceInfoDao;
import com.lenovo.tv.db.dao.OneServerUserInfoDao;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.TokenManage;
import com.lenovo.tv.model.deviceapi.api.OneDeviceAccessApi;
import com.lenovo.tv.model.deviceapi.api.OneDeviceLanIpAccessApi;
import com.lenovo.tv.model.deviceapi.api.system.OneDeviceGetDormantStatusApi;
import com.lenovo.tv.model.deviceapi.bean.Link;
import com.lenovo.tv.model.serverapi.api.OneServerAppReportApi;
import com.lenovo.tv.model.serverapi.api.OneServerGenCodeDetailApi;
import com.lenovo.tv.model.serverapi.api.OneServerGetUserInfoApi;
import com.lenovo.tv.model.serverapi.api.OneServerListDeviceApi;
import com.lenovo.tv.model.serverapi.api.OneServerLoginGenCodeApi;
import com.lenovo.tv.ppt.PptManager;
import com.lenovo.tv.ppt.ProxyListener;
import com.lenovo.tv.receiver.OnNetworkStateChangedListener;
import com.lenovo.tv.service.OneSpaceService;
import com.lenovo.tv.ui.base.MyApplication;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.GsonUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.utils.filelogger.LogUtils;
import com.lenovo.tv.v3.ui.NewMainActivity;
import com.lenovo.tv.widget.dialog.LoginAuthDialog;
import com.lenovo.tv.widget.dialog.TvDialog;
import com.lenovo.tv.widget.dialog.baseDialog.DialogAction;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import net.valnerel.cmapi.CMAPI;
import net.valnerel.cmapi.Device;
import net.valnerel.cmapi.protocal.ResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends MyBaseActivity {
    static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Message code the handler treats as a poll tick; UiThread sends the literal 10, so the two
     * values must stay equal.
     */
    private static final int MSG_REFRESH_UI = 10;
    /**
     * Request code matched in onActivityResult; an OK result with it repeats the memenet login
     * with the stored credentials.
     */
    private static final int VPN_REQUEST_CODE = 15;
    /**
     * Request code for the terminal-management screen; handleDeleteTerminalConfirm passes the
     * literal 255, so changing one without the other stops onActivityResult from matching.
     */
    private static final int DELETE_TERMINAL_REQUEST_CODE = 255;
    private LoginAuthDialog cancelDialog;
    private LoginAuthDialog successDialog;
    private LoginAuthDialog overTimeDialog;
    /**
     * Set together when the code state reaches 1: the serial of the device to open, its LAN IP for
     * the LAN path, and the server tokens used by every later API call. mnetUser and mnetMm are
     * filled later by getUserInfo and read by the memenet login.
     */
    private String deviceSn;
    private String lanIp;
    private String accessToken;
    private String refreshToken;
    private String mnetUser;
    private String mnetMm;
    /**
     * Snapshot of CMAPI's device list taken by getDeviceList(false); getDeviceIp and
     * getDeviceLanIp search it by domain, so in LAN mode it stays empty and both lookups return
     * empty strings.
     */
    private final List<Device> devicesList = new ArrayList<>();
    private ImageView mCodeImageView;
    /**
     * Last code issued by the server; refreshGenCodeState polls the state of this code, and
     * getAuthCode replaces it whenever a new code arrives.
     */
    private String genCode = "";
    private int qrStatus;
    private TvDialog mNotLanDialog;
    private TvDialog mDeleteTerminalDialog;
    /**
     * Set from the terminal-management result; the next onResume clears it instead of requesting a
     * new code, so the login resumed from onActivityResult is not replaced by a fresh QR code.
     */
    private boolean hasDeleteTerminal = false;
    /**
     * Bound to the looper of the thread that builds the activity; it turns each tick from UiThread
     * into a call to refreshGenCodeState, so state requests start on that looper and not on the
     * polling thread.
     */
    final Handler handler = new MyHandler(Looper.myLooper(), this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_UI:
                    refreshGenCodeState();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * When set, the next memenet error or connection status is replaced by error 10 and the flag
     * is cleared, which forces the delete-terminal dialog path.
     */
    boolean isTest = false;
    /**
     * Device chosen from the device list; doSuccess, doLoginLanIp and both login listeners read
     * it, so it must be assigned before any of them runs.
     */
    DeviceInfo lastDevice;
    /**
     * Retry counter shared by doLogin (two retries) and the LAN listener (one retry); it is reset
     * to 0 only when the code state reaches 1.
     */
    int retryTime;
    /**
     * Memenet login errors from CMAPI arrive here as an error code and go to
     * handleMemenetLoginError.
     */
    private final ResultListener resultListener = this::handleMemenetLoginError;
    private final OnNetworkStateChangedListener mNetworkListener = new LoginNetworkStateListener(this);
    /**
     * Current polling thread or null; startRefreshUIThread creates a new one only when none is
     * alive.
     */
    private UiThread mThread = null;
    /**
     * Callbacks from the PPTun connection started in getDeviceList(). Success carries a map whose
     * HTTP_PORT entry doSuccess uses, failure shows the generic failure toast, and the other
     * events are ignored.
     */
    private final ProxyListener proxyListener = new ProxyListener() {
        @Override
        public void connecting() {
        }

        @Override
        public void connectSuccess(Map<String, String> map) {
            LoginActivity.this.doSuccess(map);
        }

        @Override
        public void connectFail(Map<String, String> map) {
            LoginActivity.this.doFail(map);
        }

        @Override
        public void reConnecting() {
        }

        @Override
        public void disConnect(String s) {
        }

        @Override
        public void pgEvent(int i, String s) {
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    public void init() {


        mLoginSession = LoginManage.getInstance().getLoginSession();
        initView();
        initNetWorkListener(mNetworkListener);
        resumeRefreshUIThread();

    }

    /**
     * Finds the device whose serial came with the scanned code and picks a connect path. It uses a
     * PPTun tunnel when the device lists a PPTun link; otherwise it goes through memenet or LAN
     * via getDeviceList(boolean). Only the first device with a matching serial is acted on.
     */
    private void getDeviceList()
    {
        // Without a serial there is nothing to connect to, so only the loading indicator is
        // cleared.
        if (this.isFinishing() || this.deviceSn == null)
            this.dismissLoading();
        else
        {
            OneServerListDeviceApi api = new OneServerListDeviceApi(this.accessToken);
            api.setOnListDeviceListener(new OneServerListDeviceApi.OnListDeviceListener() {
                public void onStart(String tag) {
                    if (!LoginActivity.this.isShown()) {
                        LoginActivity.this.showLoading(R.string.login_ing, false);
                    }

                }

                @SuppressLint("StaticFieldLeak")
                public void onSuccess(String tag, JSONArray dataArray) {
                    // The background result means failure. It is true when the list is empty, no
                    // serial matches or parsing throws, and false once a connect path has started.
                    // Example: in a list of three devices where the second matches, it returns
                    // false and no toast appears.
                    AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                        public Boolean doInBackground(Void... params) {
                            boolean result = true;

                            try {
                                if (dataArray.length() == 0) {
                                    return result;
                                }

                                for(int i = 0; i < dataArray.length(); ++i) {
                                    JSONObject item = dataArray.getJSONObject(i);
                                    String sn = item.getString("sn");
                                    // Serial comparison is exact and case-sensitive.
                                    if (LoginActivity.this.deviceSn.equals(sn)) {
                                        DeviceInfo itemDevice = new DeviceInfo();
                                        itemDevice.setDomain(item.getString("domain"));
                                        itemDevice.setSn(sn);
                                        // Port 80 is the default; the PPTun path later replaces it
                                        // with the tunnel's HTTP_PORT.
                                        itemDevice.setLanPort("80");
                                        itemDevice.setAdmin(item.getInt("admin"));
                                        itemDevice.setName(LoginActivity.this.getResources().getString(R.string.app_name));
                                        if (!item.isNull("device")) {
                                            JSONObject deviceObj = item.getJSONObject("device");
                                            String name = deviceObj.getString("name");
                                            String version = deviceObj.getString("version");
                                            String verno = deviceObj.getString("verno");
                                            String product = deviceObj.getString("product");
                                            String model = deviceObj.getString("model");
                                            String mac = deviceObj.getString("mac");
                                            String wanIpAddr = deviceObj.getString("addr");
                                            String lanIpAddr = deviceObj.getString("lanip");
                                            itemDevice.setName(name);
                                            itemDevice.setVersion(version);
                                            itemDevice.setVerNo(verno);
                                            itemDevice.setProduct(product);
                                            itemDevice.setModel(model);
                                            itemDevice.setMac(mac);
                                            if (!EmptyUtils.isEmpty(wanIpAddr)) {
                                                itemDevice.setWanIp(wanIpAddr);
                                            }

                                            if (!EmptyUtils.isEmpty(lanIpAddr)) {
                                                itemDevice.setLanIp(lanIpAddr);
                                            }

                                            // Devices that omit elink are given 1.
                                            itemDevice.setElink(deviceObj.has("elink") ? deviceObj.getInt("elink") : 1);
                                        }

                                        if (!item.isNull("link")) {
                                            Type type = (new TypeToken<ArrayList<Link>>() {
                                            }).getType();
                                            // The link field is a JSON string decoded with Gson
                                            // into Link objects; the first link whose platform is
                                            // exactly PPTun is used.
                                            ArrayList<Link> links = (ArrayList)GsonUtils.decodeJSON(item.getString("link"), type);
                                            if (!EmptyUtils.isEmpty(links)) {
                                                itemDevice.setLinks(links);

                                                for (Link link : links) {
                                                    if ("PPTun".equals(link.getPlatform())) {
                                                        itemDevice.setDevid(link.getSid());
                                                        LoginActivity.this.lastDevice = itemDevice;
                                                        // Stores the tunnel sid as the device id and keeps
                                                        // the device in lastDevice for doSuccess. It then
                                                        // connects using the access token reversed character
                                                        // by character and the link's sid; the outcome
                                                        // arrives later through proxyListener.
                                                        PptManager.getInstance(LoginActivity.this).addEliNetListener(LoginActivity.this.proxyListener).connect((new StringBuffer()).append(LoginActivity.this.accessToken).reverse().toString(), link.getSid());
                                                        return false;
                                                    }
                                                }
                                            }
                                        }

                                        // No PPTun link, so CMAPI is initialised and its status
                                        // decides the path. On API 21 or later, a status of 3
                                        // lists devices through CMAPI at once and any other status
                                        // logs in to memenet first; below API 21 only the LAN path
                                        // is tried.
                                        LoginActivity.this.initMemenet();
                                        int status = CMAPI.getInstance().getBaseInfo().getStatus();
                                        LogUtils.d(LoginActivity.TAG, "onSuccess: status is " + status);
                                        if (Build.VERSION.SDK_INT >= 21) {
                                            if (status == 3) {
                                                LoginActivity.this.getDeviceList(false);
                                            } else {
                                                LoginActivity.this.doLoginMemenet();
                                            }
                                        } else {
                                            LoginActivity.this.getDeviceList(true);
                                        }

                                        return false;
                                    }
                                }
                            } catch (Exception e) {
                                // Any JSON error falls through to return true, which shows the
                                // failure toast.
                                e.printStackTrace();
                            }
                            return result;
                        }

                        // Runs on the main thread; only a true result produces the failure toast,
                        // since the started connect paths report through their own callbacks.
                        protected void onPostExecute(Boolean isFailed) {
                            super.onPostExecute(isFailed);
                            if (isFailed) {
                                LoginActivity.this.doFail((Map)null);
                            }
                        }
                    };
                    task.execute(new Void[0]);
                }

                // Listing errors only clear the loading indicator and show the server's message;
                // this listing has no token-refresh branch.
                public void onFailure(String tag, int errorNo, String strMsg) {
                    LoginActivity.this.dismissLoading();
                    ToastHelper.showToast(HttpErrorNo.getServerMsg(errorNo, strMsg));
                }
            });
            api.list();
        }
    }

    /**
     * Lists devices again and logs in to the one matching deviceSn: over CMAPI's virtual network
     * when isLanLogin is false, or over the LAN IP when it is true. In virtual-network mode, each
     * entry's WAN and LAN addresses come from the CMAPI device list copied here first.
     */
    final void getDeviceList(final boolean isLanLogin)
    {
        this.devicesList.clear();
        // The CMAPI snapshot must be taken before the request so the domain lookups in onSuccess
        // can find the addresses.
        if (!isLanLogin) {
            this.devicesList.addAll(CMAPI.getInstance().getDevices());
        }

        OneServerListDeviceApi api = new OneServerListDeviceApi(this.accessToken);
        api.setOnListDeviceListener(new OneServerListDeviceApi.OnListDeviceListener() {
            public void onStart(String tag) {
                if (!LoginActivity.this.isShown()) {
                    LoginActivity.this.showLoading(R.string.login_ing, false);
                }

            }

            public void onSuccess(String tag, JSONArray dataArray) throws JSONException {
                // An empty list means the account has no device, so login fails at once.
                if (dataArray.length() == 0) {
                    LoginActivity.this.doFail((Map)null);
                    return;
                }
                boolean found = false;

                // This local hides the field: it holds the serial of the previously stored
                // session's device and only feeds the selected flag, while the match below uses
                // the field.
                String deviceSn = "";
                if (LoginActivity.this.mLoginSession != null && LoginActivity.this.mLoginSession.getDeviceInfo() != null) {
                    deviceSn = LoginActivity.this.mLoginSession.getDeviceInfo().getSn();
                }

                for(int i = 0; i < dataArray.length(); ++i) {
                    DeviceInfo item = new DeviceInfo();
                    JSONObject obj2 = dataArray.getJSONObject(i);
                    String domain = obj2.getString("domain");
                    // Addresses are looked up by domain in devicesList. A domain missing from it,
                    // or any entry in LAN mode, gets empty strings, which makes doLogin show the
                    // no-network dialog.
                    String wanIpAddr = LoginActivity.this.getDeviceIp(domain);
                    String lanIpAddr = LoginActivity.this.getDeviceLanIp(domain);
                    String sn = obj2.getString("sn");
                    item.setWanIp(wanIpAddr);
                    item.setLanIp(lanIpAddr);
                    item.setDomain(domain);
                    item.setSn(sn);
                    item.setLanPort("80");
                    item.setAdmin(obj2.getInt("admin"));
                    // Marks the device that matches the saved session, ignoring case; with no
                    // saved session the serial is empty and no entry is marked.
                    item.setSelected(sn.equalsIgnoreCase(deviceSn));
                    item.setName(LoginActivity.this.getResources().getString(R.string.app_name));
                    if (!obj2.isNull("device")) {
                        JSONObject deviceObj = obj2.getJSONObject("device");
                        String name = deviceObj.getString("name");
                        String version = deviceObj.getString("version");
                        String verno = deviceObj.getString("verno");
                        String product = deviceObj.getString("product");
                        String model = deviceObj.getString("model");
                        String mac = deviceObj.getString("mac");
                        item.setName(name);
                        item.setVersion(version);
                        item.setVerNo(verno);
                        item.setProduct(product);
                        item.setModel(model);
                        item.setMac(mac);
                    }

                    LogUtils.d(LoginActivity.TAG, item.toString());
                    // Each exact match replaces the stored device table with this one device and
                    // starts a login. If the list holds the serial twice, each copy starts its own
                    // login and the later one ends up in lastDevice.
                    if (sn.equals(LoginActivity.this.deviceSn)) {
                        found = true;
                        LoginActivity.this.lastDevice = item;
                        DeviceInfoDao.clear();
                        DeviceInfoDao.insert(LoginActivity.this.lastDevice);
                        if (isLanLogin) {
                            LoginActivity.this.doLoginLanIp();
                        } else {
                            LoginActivity.this.doLogin(LoginActivity.this.lastDevice);
                        }
                    }
                }
                // A non-empty list with no matching serial ends in the generic failure toast.
                if (!found) {
                    LoginActivity.this.doFail((Map)null);
                }

            }

            public void onFailure(String tag, int errorNo, String strMsg) {
                // An invalid-token reply either logs the user out, when TokenManage asks for it,
                // or refreshes the token and repeats the same listing after 1.5 s. Other errors
                // clear the loading indicator and show the server message.
                if (strMsg.contains("Invalid access 'token'")) {
                    if (TokenManage.getInstance().isNeedLogOut()) {
                        LoginActivity.this.doLoginOut();
                    } else {
                        TokenManage.getInstance().refreshToken();
                        (new MyHandler(Looper.myLooper(), LoginActivity.this)).postDelayed(() -> {
                            try {
                                LoginActivity.this.getDeviceList(isLanLogin);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }, 1500L);
                    }
                } else {
                    LoginActivity.this.dismissLoading();
                    ToastHelper.showToast(HttpErrorNo.getServerMsg(errorNo, strMsg));
                }
            }
        });
        api.list();
    }


    /**
     * Encodes content as a QR code at error-correction level H with a one-module margin, crops the
     * white border and returns a black-on-white ARGB_8888 bitmap. The result has the cropped size,
     * so it is smaller than qrCodeWidth by qrCodeHeight. Any exception from encoding or cropping
     * yields null.
     */
    public static Bitmap createQrCode(String content,int qrCodeWidth,int qrCodeHeight) {
        try {
            // 生成二维矩阵,编码时指定大小
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); //容错级别
            hints.put(EncodeHintType.MARGIN, 1); //边界间距
            BitMatrix encode = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,qrCodeWidth,qrCodeHeight,hints);
            encode = deleteWhite(encode);//删除白边

            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int width = encode.getWidth();
            int height = encode.getHeight();
            // Row-major pixel array: module (x, y) lands at y * width + x, so with width 221 the
            // point (3, 2) is index 445.
            int[] pixels = new int[width * height];

            for(int y = 0; y < height; ++y) {
                for(int x = 0; x < width; ++x) {
                    if (encode.get(x, y)) {
                        pixels[y * width + x] = Color.BLACK;
                    }else{
                        pixels[y * width + x] = Color.WHITE;
                    }
                }
            }

            // 生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 二维码删除白边
     */
    private static BitMatrix deleteWhite(BitMatrix matrix) {
        // getEnclosingRectangle gives the left, top, width and height of the black area. The copy
        // is one column and one row larger than that, read from the top-left corner, and stays in
        // bounds because the encoding margin leaves white pixels past the rectangle. Example: a
        // rectangle of 10, 10, 220, 220 gives a 221 by 221 matrix copied from (10, 10).
        int[] rec = matrix.getEnclosingRectangle();
        int resWidth = rec[2] + 1;
        int resHeight = rec[3] + 1;

        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        resMatrix.clear();
        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                if (matrix.get(i + rec[0], j + rec[1])){
                    resMatrix.set(i, j);
                }
            }
        }
        return resMatrix;
    }


    /**
     * Wraps its UI work in runOnUiThread so callers on any thread can use it. The map is only
     * logged; the user sees the same generic failure toast whatever the cause.
     */
    private void doFail(final Map<String, String> error) {
        if (!this.isFinishing()) {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    LoginActivity.this.dismissLoading();
                    ToastHelper.showToast(R.string.tip_request_failed);
                    Log.e(LoginActivity.TAG, "doFail error : " + String.valueOf(error));
                }
            });
        }
    }

    /**
     * Logs in to the device over its WAN address; on success it stores the new session with
     * lastDevice attached and opens the main screen. Failures are retried twice more, 2 s apart,
     * for three attempts in all when retryTime starts at 0.
     */
    private void doLogin(DeviceInfo itemDevice) {
        if (this.isFinishing()) {
        } else {
            // An empty WAN address shows the no-network dialog without sending any request.
            if (itemDevice.getWanIp().isEmpty()) {
                Log.d(TAG, "登陆的设备wanIp为空，导致网络不可用弹框！");
                this.showNoNetworkDialog();
            } else {
                OneDeviceAccessApi api = new OneDeviceAccessApi(this.accessToken, itemDevice);
                api.setOnLoginListener(new OneDeviceAccessApi.OnAccessListener() {
                    public void onStart(String tag) {
                    }

                    public void onSuccess(String tag, LoginSession result) {
                        LoginActivity.this.mLoginSession = result;
                        if (LoginActivity.this.mLoginSession != null) {
                            // Attaches lastDevice rather than the argument; on every call path
                            // here the two are the same object.
                            LoginActivity.this.mLoginSession.setDeviceInfo(LoginActivity.this.lastDevice);
                        }

                        LoginActivity.this.dismissLoading();
                        LoginActivity.this.gotoMainActivity();
                    }

                    public void onFailure(String tag, int errorNo, String strMsg) {
                        if (!LoginActivity.this.isFinishing()) {
                            int retry = LoginActivity.this.retryTime;
                            if (retry < 2) {
                                ++retry;
                                LoginActivity.this.retryTime = retry;
                                (new MyHandler(Looper.myLooper(), LoginActivity.this)).postDelayed(() -> {
                                    try {
                                        LoginActivity.this.doLogin(itemDevice);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }, 2000L);
                            } else {
                                LoginActivity.this.dismissLoading();
                                // After the last retry, refused connections and unknown hosts show
                                // the no-network dialog. The two known version-mismatch messages,
                                // compared ignoring case, open a version dialog; anything else
                                // becomes a toast.
                                if (errorNo != HttpErrorNo.ERR_CONNECT_REFUSED && errorNo != HttpErrorNo.ERR_UNABLE_HOST) {
                                    if (strMsg.equalsIgnoreCase(LoginActivity.this.getResources().getString(R.string.device_version_error_one)) || strMsg.equalsIgnoreCase(LoginActivity.this.getResources().getString(R.string.device_version_error_two))) {
                                        LoginActivity.this.showVersionErrorDialog(strMsg);
                                        return;
                                    }

                                    ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
                                } else {
                                    LoginActivity.this.showNoNetworkDialog();
                                }
                            }
                        }
                    }
                });
                api.login();
            }
        }
    }

    /**
     * Logs in over the LAN address from the code-state response, marking lastDevice as a LAN
     * device first; lastDevice must already be set by getDeviceList(true).
     * LoginLanIpAccessListener handles the result, including its single retry.
     */
    final void doLoginLanIp() {
        if (this.isFinishing()) {
            return;
        }

        // An empty LAN address shows the no-network dialog without sending a request.
        if (this.lanIp.isEmpty()) {
            Log.d(TAG, "登陆的设备lanIp为空，导致网络不可用弹框！");
            this.showNoNetworkDialog();
        } else {
            this.lastDevice.setLanIp(this.lanIp);
            this.lastDevice.setLan(true);
            OneDeviceLanIpAccessApi api = new OneDeviceLanIpAccessApi(this.accessToken, this.lastDevice);
            api.setOnLoginListener(new LoginLanIpAccessListener(this));
            api.login();
        }
    }

    /**
     * Uses the memenet credentials saved by getUserInfo; errors come back through resultListener.
     */
    private void doLoginMemenet() {
        CMAPI.getInstance().login(this.mnetUser, this.mnetMm, this.resultListener);
    }

    /**
     * Continues the PPTun path once the tunnel reports success. The device is pointed at the
     * loopback address with the tunnel's HTTP_PORT, stored as the saved device and logged in
     * through doLogin. A null map or an unset lastDevice makes it do nothing.
     */
    private void doSuccess(final Map<String, String> result) {
        if (!this.isFinishing()) {
            if (this.lastDevice != null) {
                if (null != result) {
                    this.runOnUiThread(new Runnable() {
                        public void run() {
                            LoginActivity.this.lastDevice.setWanIp("127.0.0.1");
                            LoginActivity.this.lastDevice.setLanPort(result.get("HTTP_PORT"));
                            DeviceInfoDao.clear();
                            DeviceInfoDao.insert(LoginActivity.this.lastDevice);
                            LoginActivity.this.doLogin(LoginActivity.this.lastDevice);
                        }
                    });
                }
            }
        }
    }

    public static void requestAuthCode(LoginActivity instance) {
        instance.getAuthCode();
    }

    /**
     * Requests a new one-time code. On success it stores the code, shows a 240 by 240 QR of
     * auth_code plus the code, checks its state once straight away and starts the once-per-second
     * poll if none is running. Failures only show a toast and leave the old QR on screen.
     */
    private void getAuthCode() {
        OneServerLoginGenCodeApi api = new OneServerLoginGenCodeApi();
        api.setListener(new OneServerLoginGenCodeApi.OnLoginGenCodeListener() {
            public void onStart(String flag) {
            }

            public void onSuccess(String flag, String code) {
                LoginActivity.this.genCode = code;
                Bitmap bitmap = createQrCode("auth_code=" + code,240,240);
                LoginActivity.this.mCodeImageView.setImageBitmap(bitmap);
                LoginActivity.this.refreshGenCodeState();
                LoginActivity.this.startRefreshUIThread();
            }

            public void onFailure(String flag, int errorNo, String strMsg) {
                ToastHelper.showToast(HttpErrorNo.getServerMsg(errorNo, strMsg));
            }
        });
        api.genCode();
    }

    /**
     * Returns the virtual IP of the first CMAPI device with exactly this domain, or an empty
     * string when none matches.
     */
    private String getDeviceIp(String domain) {
        for(int i = 0; i < this.devicesList.size(); ++i) {
            if (domain.equals(this.devicesList.get(i).getDomain())) {
                Device dev = this.devicesList.get(i);
                return this.devicesList.get(i).getVip();
            }
        }

        return "";
    }

    /**
     * Returns the private IP of the first CMAPI device with this domain. When that IP is empty, it
     * falls back to the tunnel peer IP if that is non-empty and does not contain the text null. If
     * both fail, the private IP is returned as it was; with no matching domain the result is an
     * empty string.
     */
    private String getDeviceLanIp(String domain) {
        for(int i = 0; i < this.devicesList.size(); ++i) {
            if (domain.equals(this.devicesList.get(i).getDomain())) {
                String priIp = this.devicesList.get(i).getPriIp();
                if (EmptyUtils.isEmpty(priIp)) {
                    Device.Dlt dlt = this.devicesList.get(i).getDlt();
                    if (dlt != null) {
                        String peer_ip = dlt.peer_ip;
                        if (!EmptyUtils.isEmpty(peer_ip) && !peer_ip.contains("null")) {
                            priIp = peer_ip;
                        }
                    }
                }

                return priIp;
            }
        }

        return "";
    }

    /**
     * Shows one toast for the device's dormant state, using the access token from the stored user
     * info rather than the field. Traced through the branch: 0 gives tip_domant_0, 1 gives text, 2
     * or 3 give tip_domant_2. Any other value gives text when hasSignal is true and tip_domant_2
     * when it is false; for example, 4 without signal gives tip_domant_2.
     */
    private void getDistDormantStatus(String domain, final String text) {
        String accessToken = LoginManage.getInstance().getOneServerUserInfo().getAccessToken();
        OneDeviceGetDormantStatusApi api = new OneDeviceGetDormantStatusApi(accessToken, domain);
        api.setOnSystemGetDormantStatusListener(new OneDeviceGetDormantStatusApi.OnSystemGetDormantStatusListener() {
            public void onStart(String tag) {
            }

            public void onSuccess(
                String tag, int dormantStatus, Boolean hasSignal, Boolean isQualified,
                String attentionLevel, String forbiddenFormats, String onlyFormats, ArrayList<Integer> lowVoltageCpus
            ) {
                if (dormantStatus != 0) {
                    if (dormantStatus != 1 && (dormantStatus == 2 || dormantStatus == 3 || !hasSignal)) {
                        ToastHelper.showToast(R.string.tip_domant_2);
                    } else {
                        ToastHelper.showToast(text);
                    }
                } else {
                    ToastHelper.showToast(R.string.tip_domant_0);
                }

            }

            public void onFailure(String tag, int errorNo, String strMsg) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorNo, strMsg));
            }
        });
        api.get();
    }

    /**
     * Fetches the profile for the new access token and saves it with both tokens and the memenet
     * credentials as the stored user. It then continues with getDeviceList(); the credentials must
     * be set before that call because the memenet login reads them.
     */
    private void getUserInfo() {
        OneServerGetUserInfoApi api = new OneServerGetUserInfoApi(this.accessToken);
        api.setListener(new OneServerGetUserInfoApi.OnUserInfoListener() {
            public void onSuccess(String flag, JSONObject obj) {
                try {
                    // A missing key throws before the user info is saved; the loading
                    // indicator is dismissed and a failure toast is shown.
                    JSONObject memenet = obj.getJSONObject("memenet");
                    LoginActivity.this.mnetUser = memenet.getString("username");
                    LoginActivity.this.mnetMm = memenet.getString("password");
                    String uid = obj.getString("uid");
                    String phone = obj.getString("phone");
                    String nickname = obj.getString("nickname");
                    String avatar = obj.getString("avatar");
                    OneServerUserInfo oneServerUserInfo = new OneServerUserInfo();
                    oneServerUserInfo.setUid(uid);
                    oneServerUserInfo.setPhone(phone);
                    oneServerUserInfo.setNickname(nickname);
                    oneServerUserInfo.setAvatar(avatar);
                    oneServerUserInfo.setAccessToken(LoginActivity.this.accessToken);
                    oneServerUserInfo.setRefreshToken(LoginActivity.this.refreshToken);
                    oneServerUserInfo.setMnetUsername(LoginActivity.this.mnetUser);
                    oneServerUserInfo.setMnetmm(LoginActivity.this.mnetMm);
                    LoginManage.getInstance().setOneServerUserInfo(oneServerUserInfo);
                    OneServerUserInfoDao.clear();
                    OneServerUserInfoDao.insert(oneServerUserInfo);
                    LoginActivity.this.getDeviceList();
                } catch (JSONException e) {
                    LoginActivity.this.dismissLoading();
                    ToastHelper.showToast(R.string.tip_request_failed);
                    e.printStackTrace();
                }

            }

            public void onFailure(String flag, int errorNo, String strMsg) {
                LoginActivity.this.dismissLoading();
                ToastHelper.showToast(HttpErrorNo.getServerMsg(errorNo, strMsg));
            }

            public void onStart(String flag) {
                LoginActivity.this.showLoading(R.string.login_ing, false);
            }
        });
        api.getInfo();
    }

    /**
     * Without the service the activity just closes and no main screen opens. Otherwise the service
     * is told about the login, the session is reloaded from LoginManage and the main screen
     * replaces this one.
     */
    final void gotoMainActivity() {
        OneSpaceService service = MyApplication.getService();
        if (null == service) {
            this.finish();
        } else {
            service.notifyUserLogin();
            mLoginSession = LoginManage.getInstance().getLoginSession();
            jumpActivity(NewMainActivity.class);
            this.finish();
        }
    }

    private void initView() {
        this.mCodeImageView = (ImageView) this.$(R.id.invite_code);
        // Clicking the QR image requests a fresh code.
        this.mCodeImageView.setOnClickListener((view) -> {
           this.getAuthCode();
        });
    }

    public static void onNotLanDialogNeutral(LoginActivity instance, TvDialog dialog, DialogAction which) {
        instance.handleNotLanDialogNeutral(dialog, which);
    }

    /**
     * Neutral button of the LAN-failure dialog: closes it, clears loading and starts over with a
     * new code.
     */
    private void handleNotLanDialogNeutral(TvDialog dialog, DialogAction which) {
        dialog.dismiss();
        this.dismissLoading();
        this.getAuthCode();
    }

    public static void onMemenetLoginError(LoginActivity instance, int errorCode) {
        instance.handleMemenetLoginError(errorCode);
    }

    /**
     * Decides what follows a memenet login error. 2018, 2023 and any unlisted code show a toast
     * and retry through the LAN path with getDeviceList(true). 10 shows the delete-terminal
     * dialog, 7 repeats the memenet login straight away, and -1 only clears loading and shows the
     * raw code.
     */
    private void handleMemenetLoginError(int errorCode) {
        LogUtils.d(LoginActivity.TAG, "memenet login failed, errMsg = " + errorCode);
        // The test flag turns one error, whatever its code, into 10.
        if (this.isTest) {
            this.isTest = false;
            errorCode = 10;
        }

        String text;
        if (2018 == errorCode) {
            text = "VPN权限被拒绝,尝试局域网登录 ";
            ToastHelper.showToast(text);
            this.getDeviceList(true);
        } else if (2023 == errorCode) {
            text = "缺少vpn模块,尝试局域网登录 ";
            ToastHelper.showToast(text);
            this.getDeviceList(true);
        } else if (errorCode == 10) {
            this.dismissLoading();
            this.showDeleteTerminalDialog();
        } else if (errorCode == 7) {
            this.doLoginMemenet();
        } else if (errorCode == -1) {
            this.dismissLoading();
            ToastHelper.showToast("memenet login failed, errMsg = " + errorCode);
        } else {
            text = "登录VPN失败,尝试局域网登录 ";
            ToastHelper.showToast(text);
            this.getDeviceList(true);
        }
    }

    public static void dismissLogoutTerminalDialog(TvDialog dialog, DialogAction which) {
        logoutOnDeleteTerminal(dialog, which);
    }

    /**
     * Negative button of the delete-terminal dialog: closes it and, if the service exists, logs
     * the user out and disconnects CMAPI; without the service only the dialog closes.
     */
    private static void logoutOnDeleteTerminal(TvDialog dialog, DialogAction which) {
        dialog.dismiss();
        OneSpaceService spaceService = MyApplication.getService();
        if (spaceService != null) {
            spaceService.notifyUserLogout();
            CMAPI.getInstance().disconnect();
        }

    }

    public static void onLogoutTerminalDialog(LoginActivity instance, TvDialog dialog, DialogAction which) {
        instance.handleDeleteTerminalConfirm(dialog, which);
    }

    /**
     * Positive button: opens the terminal-management screen with the user's uid under the username
     * key and request code 255, and the result returns in onActivityResult. With an empty uid only
     * the dialog closes.
     */
    private void handleDeleteTerminalConfirm(TvDialog dialog, DialogAction which) {
        dialog.dismiss();
        if (!EmptyUtils.isEmpty(LoginManage.getInstance().getOneServerUserInfo().getUid())) {
            LogUtils.d(LoginActivity.TAG, "onStatusConnection: error code is " + LoginManage.getInstance().getOneServerUserInfo().getUid());
            Bundle bundle = new Bundle();
            bundle.putString("username", LoginManage.getInstance().getOneServerUserInfo().getUid());
            this.jumpActivityForResult(TerminalManageActivity.class, bundle, 255);
        }

    }

    public static void onVersionErrorConfirm(TvDialog dialog, DialogAction which) {
        dismissVersionErrorDialog(dialog, which);
    }

    private static void dismissVersionErrorDialog(TvDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    /**
     * Shows the LAN-login failure dialog, first closing any copy still showing so only the newest
     * one stays on screen.
     */
    final void mNotLanDialog() {
        if (this.mNotLanDialog != null && this.mNotLanDialog.getDialog().isShowing()) {
            this.mNotLanDialog.dismiss();
        }

        this.mNotLanDialog = (new TvDialog.Builder(this)).content(R.string.txt_login_fail_lan)
                .neutral(R.string.confirm).onNeutral(this::handleNotLanDialogNeutral).show();
    }

    private void pauseRefreshUIThread() {
        if (this.mThread != null) {
            this.mThread.pauseThread();
        }

    }

    /**
     * Sends the app report only in non-debug builds.
     */
    private void reportAppInfo() {
        if (!Utils.isDebug()) {
            OneServerAppReportApi api = new OneServerAppReportApi();
            api.report();
        }

    }

    private void resumeRefreshUIThread() {
        if (this.mThread != null) {
            this.mThread.resumeThread();
        }

    }

    /**
     * Shows the delete-terminal confirmation, closing a previous copy that is still showing;
     * positive opens terminal management, negative logs out.
     */
    final void showDeleteTerminalDialog() {
        if (this.mDeleteTerminalDialog != null && this.mDeleteTerminalDialog.getDialog().isShowing()) {
            this.mDeleteTerminalDialog.dismiss();
        }

        this.mDeleteTerminalDialog = (new TvDialog.Builder(this)).content(R.string.txt_sure_delete_terminal)
                .positive(R.string.confirm).negative(R.string.cancel)
                .onNegative(LoginActivity::logoutOnDeleteTerminal)
                .onPositive(this::handleDeleteTerminalConfirm).show();
    }

    /**
     * A Thread can start only once, so a new UiThread is made whenever the old one is missing or
     * has ended. A live one is kept, which prevents two pollers.
     */
    private void startRefreshUIThread() {
        if (this.mThread == null || !this.mThread.isAlive()) {
            this.mThread = new UiThread();
            this.mThread.start();
        }

    }

    /**
     * Clearing the field lets startRefreshUIThread create a fresh thread later; pause and resume
     * do nothing until then.
     */
    private void stopRefreshUIThread() {
        if (this.mThread != null) {
            this.mThread.stopThread();
            this.mThread = null;
        }

    }


    /**
     * Handles two results. An OK VPN result retries the memenet login. An OK terminal-management
     * result with hasDeleteTerminal true sets the flag that makes the following onResume skip its
     * new code. It then resumes login the same way getDeviceList() does after finding no PPTun
     * link; a false or missing extra is only logged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String tag;
        String msg;
        if(requestCode == VPN_REQUEST_CODE && resultCode == RESULT_OK){
            CMAPI.getInstance().login(this.mnetUser, this.mnetMm, this.resultListener);
        } else if (requestCode == DELETE_TERMINAL_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data.hasExtra("hasDeleteTerminal")) {
                this.hasDeleteTerminal = data.getBooleanExtra("hasDeleteTerminal", true);
                if (hasDeleteTerminal) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        int status = CMAPI.getInstance().getBaseInfo().getStatus();
                        if (status == 3) {
                            this.getDeviceList(false);
                        } else {
                            this.doLoginMemenet();
                        }
                    } else {
                        this.getDeviceList(true);
                    }
                } else {
                    tag = TAG;
                    msg = "hasDeleteTerminal: 333";
                    Log.d(tag, msg);
                }
            } else {
                tag = TAG;
                msg = "hasDeleteTerminal: 111";
                Log.d(tag, msg);
            }
        }

    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Stops the poller and unregisters the network listener so neither keeps calling into the
     * destroyed activity.
     */
    public void onDestroy() {
        super.onDestroy();
        this.stopRefreshUIThread();
        this.removeNetWorkListener(this.mNetworkListener);
    }

    /**
     * The D-pad centre key requests a new code and is still passed on to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                this.getAuthCode();
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pauses polling while hidden; the thread blocks in wait until resumeRefreshUIThread is
     * called.
     */
    public void onPause() {
        super.onPause();
        if (!this.isFinishing()) {
            this.dismissLoading();
        }

        this.pauseRefreshUIThread();
    }

    public void onResume() {
        super.onResume();
        // A new code is requested on every resume, unless a terminal was just deleted, and the
        // poller paused in onPause polls again.
        if (!this.hasDeleteTerminal) {
            this.getAuthCode();
            this.resumeRefreshUIThread();
        } else {
            this.hasDeleteTerminal = false;
        }
    }

    /**
     * Polls the state of genCode once, on every poll tick and once right after a code is issued.
     * -2 shows the timeout dialog and stops polling; -1 closes the scan dialog, shows the cancel
     * dialog and stops polling. 0 changes nothing, 2 shows the scan dialog, and 1 stops polling
     * and starts the login chain with the returned serial, LAN IP and tokens. Request failures are
     * ignored, so the next tick simply tries again.
     */
    public void refreshGenCodeState() {
        OneServerGenCodeDetailApi api = new OneServerGenCodeDetailApi();
        api.setListener(new OneServerGenCodeDetailApi.OnGenCodeDetailListener() {
            public void onStart(String flag) {
            }

            public void onSuccess(String flag, JSONObject object) {
                try {
                    LoginActivity.this.qrStatus = object.getInt("state");
                    LogUtils.d(LoginActivity.TAG, "###onSuccess: state###" + LoginActivity.this.qrStatus);
                    if (LoginActivity.this.qrStatus == -2) {
                        LoginActivity.this.showAuthOverTimeDialog();
                        LoginActivity.this.stopRefreshUIThread();
                    } else if (LoginActivity.this.qrStatus == -1) {
                        if (LoginActivity.this.successDialog != null && LoginActivity.this.successDialog.isShowing()) {
                            LoginActivity.this.successDialog.cancel();
                        }

                        LoginActivity.this.showAuthCancelTimeDialog();
                        LoginActivity.this.stopRefreshUIThread();
                    } else if (LoginActivity.this.qrStatus == 0) {
                    } else if (LoginActivity.this.qrStatus == 1) {
                        LoginActivity.this.stopRefreshUIThread();
                        if (LoginActivity.this.successDialog != null && LoginActivity.this.successDialog.isShowing()) {
                            LoginActivity.this.successDialog.cancel();
                        }

                        // Polling is already stopped here, so a missing field leaves the screen
                        // waiting with no further polls.
                        LoginActivity.this.deviceSn = object.getString("sn");
                        LoginActivity.this.lanIp = object.getString("lan_ip");
                        LoginActivity.this.accessToken = object.getString("access_token");
                        LoginActivity.this.refreshToken = object.getString("refresh_token");
                        // Resets the retry budget shared by doLogin and the LAN listener before a
                        // new login chain starts.
                        LoginActivity.this.retryTime = 0;
                        LoginActivity.this.getUserInfo();
                    } else if (LoginActivity.this.qrStatus == 2) {
                        LoginActivity.this.showAuthSuccessTimeDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onFailure(String flag, int errorNo, String strMsg) {
            }
        });
        api.genDetail(this.genCode);
    }

    /**
     * Each auth dialog is built once and reused; its confirm button requests a new code, which
     * restarts polling.
     */
    public void showAuthCancelTimeDialog() {
        if (this.cancelDialog == null) {
            this.cancelDialog = new LoginAuthDialog(this);
            this.cancelDialog.setDialogImage(R.mipmap.icon_fail);
            this.cancelDialog.setPromptText(this.getResources().getString(R.string.auth_failed));
            this.cancelDialog.setYesOnclickListener(this.getResources().getString(R.string.confirm), this::getAuthCode);
        }

        if (!this.isFinishing()) {
            this.cancelDialog.show();
        }

    }

    public void showAuthOverTimeDialog() {
        if (this.overTimeDialog == null) {
            this.overTimeDialog = new LoginAuthDialog(this);
            this.overTimeDialog.setDialogImage(R.mipmap.icon_fail);
            this.overTimeDialog.setPromptText(this.getResources().getString(R.string.auth_overtime));
            this.overTimeDialog.setMessageText(this.getResources().getString(R.string.refresh_ok));
            this.overTimeDialog.setYesOnclickListener(this.getResources().getString(R.string.confirm), this::getAuthCode);
        }

        if (!this.isFinishing()) {
            this.overTimeDialog.show();
        }

    }

    public void showAuthSuccessTimeDialog() {
        if (this.successDialog == null) {
            this.successDialog = new LoginAuthDialog(this);
            this.successDialog.setDialogImage(R.mipmap.icon_success);
            this.successDialog.setPromptText(this.getResources().getString(R.string.scan_success));
            // The scan dialog cannot be dismissed by the user; the state poll closes it when the
            // state becomes -1 or 1.
            this.successDialog.setCancelable(false);
        }

        if (!this.isFinishing()) {
            this.successDialog.show();
        }

    }

    /**
     * Builds a new dialog on each call; its neutral button only closes it.
     */
    public void showVersionErrorDialog(String text) {
        (new TvDialog.Builder(this)).content(text).neutral(R.string.confirm).onNeutral(LoginActivity::dismissVersionErrorDialog).show();
    }

    /**
     * Handler that holds the activity weakly, so delayed retries posted with it do not keep the
     * activity reachable. Its own handleMessage takes no action for any code; work is done by
     * posted runnables or by the subclass in the handler field.
     */
    public static class MyHandler extends Handler {
        WeakReference<LoginActivity> mActivity;

        public MyHandler(@NonNull Looper looper, LoginActivity loginActivity) {
            super(looper);
            this.mActivity = new WeakReference<>(loginActivity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoginActivity activity = this.mActivity.get();
            if (activity == null) {
            } else {
                switch(msg.what) {
                    default:
                }
            }
        }
    }

    /**
     * Posts a refresh message once per second to poll the auth code state.
     */
    public class UiThread extends Thread {
        /**
         * Volatile so stop and pause requests from the UI thread are seen by the polling loop
         * without locking.
         */
        private volatile boolean stop = false;
        private volatile boolean pause = false;

        /**
         * Takes effect at the top of the next loop pass, so one more tick may still be sent.
         */
        public void pauseThread() {
            this.pause = true;
        }

        /**
         * Clears the flag and notifies under the same lock the loop waits on, so a waiting loop
         * wakes.
         */
        public void resumeThread() {
            synchronized(this) {
                this.pause = false;
                this.notify();
            }
        }

        public void run() {
            while(true) {
                while(!this.stop) {
                    if (this.pause) {
                        try {
                            // Pause is checked again under the lock, so a resume that lands
                            // between the first check and wait is not missed.
                            synchronized(this) {
                                if (this.pause) {
                                    this.wait();
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        Message msg = new Message();
                        msg.what = 10;
                        // Each tick makes the handler run refreshGenCodeState on its looper; the
                        // thread then sleeps one second.
                        LoginActivity.this.handler.sendMessage(msg);
                        Thread.sleep(1000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return;
            }
        }

        /**
         * The interrupt cuts short a sleep or a paused wait; the exception is logged, and the loop
         * then sees stop and ends.
         */
        public void stopThread() {
            this.stop = true;
            this.interrupt();
        }
    }
}
