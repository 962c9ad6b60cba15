/*
 * Lists the user's devices on a TV screen and logs into the one the user confirms. The rows come
 * from a server call, and each row's addresses are filled from the devices CMAPI currently
 * reports, matched by domain. A picked row goes through doLogin, whose outcome
 * DeviceAccessListener handles, while CMAPI login results arrive in onResultCode. Resume
 * subscribes to CMAPI device changes, starts the CMAPI login and reloads the list, and pause
 * unsubscribes. isLoginning, retryTime and the mnet credentials are shared with the two listener
 * classes in this package, and result code 10 leads through a terminal-delete screen whose result
 * reloads or logs in again.
 */
package com.lenovo.tv.ui.mine;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.db.bean.DeviceInfo;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.TokenManage;
import com.lenovo.tv.model.adapter.DeviceListAdapter;
import com.lenovo.tv.model.deviceapi.api.OneDeviceAccessApi;
import com.lenovo.tv.model.deviceapi.api.system.OneDeviceGetDormantStatusApi;
import com.lenovo.tv.model.serverapi.api.OneServerListDeviceApi;
import com.lenovo.tv.receiver.OnNetworkStateChangedListener;
import com.lenovo.tv.service.OneSpaceService;
import com.lenovo.tv.ui.base.MyApplication;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.ui.start.TerminalManageActivity;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FastClickCheckUtil;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.filelogger.LogUtils;
import com.lenovo.tv.widget.dialog.TvDialog;
import com.lenovo.tv.widget.dialog.baseDialog.DialogAction;
import com.tv.leanback.GridLayoutManager;
import com.tv.leanback.MyVerticalGridView;
import com.tv.leanback.OnChildViewHolderSelectedListener;
import com.tv.leanback.OnItemListener;

import java.util.ArrayList;
import java.util.List;

import net.valnerel.cmapi.CMAPI;
import net.valnerel.cmapi.Device;
import net.valnerel.cmapi.protocal.EventObserver;
import net.valnerel.cmapi.protocal.ResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListActivity extends MyBaseActivity {
    /**
     * Also used as the log tag by the two listener classes of this screen.
     */
    static final String TAG = DeviceListActivity.class.getSimpleName();
    /**
     * An OK result under this code makes onActivityResult repeat the CMAPI login with the stored
     * credentials.
     */
    private static final int VPN_REQUEST_CODE = 15;

    private MyVerticalGridView mVerticalGridView;
    private DeviceListAdapter mAdapter;
    /**
     * Rows for the adapter; the list is final and is cleared and refilled in place, each time
     * followed by notifyDataSetChanged.
     */
    private final ArrayList<DeviceInfo> mDeviceLists = new ArrayList<>();
    /**
     * Snapshot of CMAPI devices taken at the start of each getDeviceList call; the address lookups
     * read it, and it stays empty for a LAN-only load.
     */
    private final List<Device> devicesList = new ArrayList<>();
    /**
     * Set by doLogin and cleared by DeviceAccessListener; while true, list loads leave the loading
     * indicator to the login.
     */
    boolean isLoginning = false;  // 是否正在登录
    /**
     * CMAPI credentials copied from the server user info before a CMAPI login, kept as fields so
     * onActivityResult and the network listener can use them.
     */
    String mnetUser;
    String mnetMm;
    /**
     * Retries made for the current device login: 0 when the user confirms a device, raised by each
     * retry in DeviceAccessListener.
     */
    int retryTime;
    private boolean hasDeleteTerminal = false;

    private final OnNetworkStateChangedListener mNetworkListener = new DeviceListNetworkStateListener(this);

    private boolean isTest = false;
    /**
     * One listener passed to every CMAPI login, here and in the network listener, so all results
     * reach onResultCode.
     */
    final ResultListener resultListener = this::onResultCode;

    /**
     * Subscribed in onResume and unsubscribed in onPause, so device changes only reload the list
     * while the screen is in front.
     */
    private final EventObserver observer = new EventObserver() {
        @Override
        public void onDeviceChanged() {
            LogUtils.d(TAG, "======================onDeviceChanged=======================");
            // The copy is only tested for emptiness; a change that leaves CMAPI with no devices
            // does not reload.
            List<Device> devices = new ArrayList<>();
            devices.addAll(CMAPI.getInstance().getDevices());
            if (!EmptyUtils.isEmpty(devices)) {
                getDeviceList(false);
            }
        }

        @Override
        public void onDeviceStatusChange(Device device) {
            super.onDeviceStatusChange(device);
        }
    };

    @Override
    public void init() {
        // The view and adapter are built before the network listener is registered, since its
        // callbacks can reload rows into the adapter.
        initView();
        initNetWorkListener(mNetworkListener);
    }


    @Override
    public int getLayoutResId() {
        return R.layout.activity_device_list;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VPN_REQUEST_CODE && resultCode == RESULT_OK) {
            CMAPI.getInstance().login(mnetUser, mnetMm, resultListener);
        } else if (requestCode == DELETE_TERMINAL_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data.hasExtra("hasDeleteTerminal")) {
                hasDeleteTerminal = data.getBooleanExtra("hasDeleteTerminal", true);
                if (hasDeleteTerminal) {
                    // Status 3 reloads the list at once; any other status goes to doLoginMemenet,
                    // which itself only acts for status 1 or 4.
                    if (3 == CMAPI.getInstance().getBaseInfo().getStatus()) {
                        getDeviceList(false);
                    } else {
                        doLoginMemenet();
                    }
                } else {
                    Log.d(TAG, "hasDeleteTerminal: 333");
                }
            } else {
                Log.d(TAG, "hasDeleteTerminal: 111");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeNetWorkListener(mNetworkListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        CMAPI.getInstance().unsubscribe(observer);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With a token to refresh, the CMAPI login waits 2000 ms and re-reads the session first;
        // otherwise it runs at once. The list load below starts in both cases without waiting.
        if (isNeedRefreshToken()) {
            new Handler(Looper.myLooper()).postDelayed(this::resumeLogin, 2000);
        } else {
            doLoginMemenet();
        }
        CMAPI.getInstance().subscribe(observer);
        getDeviceList(false);
    }

    private void initView() {
        mVerticalGridView = (MyVerticalGridView) $(R.id.vertical_grid_view);
        mVerticalGridView.setHasFixedSize(true);
        GridLayoutManager layoutManager = (GridLayoutManager) mVerticalGridView.getLayoutManager();
        layoutManager.setFocusOutAllowed(true, true);
        mVerticalGridView.setNumColumns(1);
        mVerticalGridView.setVerticalSpacing(13);
        mVerticalGridView.setScrollEnabled(true);
        // Loaded once; selection swaps each row's background between these two drawables.
        final Drawable focusDrawable = ContextCompat.getDrawable(this, R.drawable.bg_file_grid_radius);
        final Drawable normalDrawable = ContextCompat.getDrawable(this, R.color.transparent);
        mVerticalGridView.setOnItemListener(new OnItemListener<MyVerticalGridView>() {
                @Override
                public void onItemSelected(MyVerticalGridView parent, View itemView, int position) {
                    RelativeLayout relativeLayout = itemView.findViewById(R.id.layout_container);
                    if (relativeLayout == null) {
                        return;
                    }
                    relativeLayout.setBackground(focusDrawable);
                    ImageView icDeviceChange = itemView.findViewById(R.id.iv_change_device);
                    // The change-device icon is highlighted only for rows with a LAN address, the
                    // same rows onItemClick accepts.
                    if (!EmptyUtils.isEmpty(mDeviceLists.get(position).getLanIp())) {
                        icDeviceChange.setImageResource(R.drawable.icon_change_selected);
                    }
                }

                @Override
                public void onItemPreSelected(MyVerticalGridView parent, View itemView, int position) {
                    // A negative position has no row, and mDeviceLists.get would throw for it.
                    if (position < 0) {
                        return;
                    }
                    RelativeLayout relativeLayout = itemView.findViewById(R.id.layout_container);
                    if (relativeLayout == null) {
                        return;
                    }
                    relativeLayout.setBackground(normalDrawable);
                    ImageView icDeviceChange = itemView.findViewById(R.id.iv_change_device);
                    if (!EmptyUtils.isEmpty(mDeviceLists.get(position).getLanIp())) {
                        icDeviceChange.setImageResource(R.drawable.icon_change_normal);
                    }
                }
            });
        mVerticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int
                    position, int subposition) {
                if (child != null) {
                    // Returns false for every key, so the row never consumes a key event and
                    // default handling continues.
                    child.itemView.setOnKeyListener((v, keyCode, event) -> {
                        switch (event.getAction()) {
                            case KeyEvent.ACTION_DOWN:
                                break;
                            case KeyEvent.ACTION_UP:
                                break;
                        }
                        return false;
                    });
                }
            }
        });
        initAdapter();
    }

    private void initAdapter() {
        mAdapter = new DeviceListAdapter(this, mDeviceLists);
        mVerticalGridView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this::onItemClick);
    }


    public static void onItemClick(DeviceListActivity instance, BaseQuickAdapter adapter, View view, int position) {
        instance.onItemClick(adapter, view, position);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Rows without a LAN address cannot be picked.
        if (EmptyUtils.isEmpty(mDeviceLists.get(position).getLanIp())) {
            return;
        }
        FastClickCheckUtil.check(view);
        showDialog(mDeviceLists.get(position));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the rows from the server's device list and returns without loading when no server
     * user is signed in. With isLanLogin true the CMAPI snapshot stays empty, so every row gets
     * empty addresses and neither onItemClick nor doLogin will go past them.
     */
    final synchronized void getDeviceList(boolean isLanLogin) {
        devicesList.clear();
        if (!isLanLogin) {
            devicesList.addAll(CMAPI.getInstance().getDevices());
        }
        if (LoginManage.getInstance().getOneServerUserInfo() == null)
            return;
        String accessToken = LoginManage.getInstance().getOneServerUserInfo().getAccessToken();
        OneServerListDeviceApi neServerListDeviceApi = new OneServerListDeviceApi(accessToken);
        neServerListDeviceApi.setOnListDeviceListener(new OneServerListDeviceApi.OnListDeviceListener() {
            @Override
            public void onStart(String requestUrl) {
                if (!isLoginning) {
                    showLoading();
                }
            }

            @Override
            public void onSuccess(String requestUrl, JSONArray array) throws JSONException {
                if (!isLoginning)
                    dismissLoading();
                showSuccess();
                mDeviceLists.clear();
                if (array.length() != 0) {
                    // With no session mSn stays empty, so a row is marked selected only if its own
                    // sn is empty too, compared case-insensitively.
                    String mSn = "";
                    if (mLoginSession != null && mLoginSession.getDeviceInfo() != null) {
                        mSn = mLoginSession.getDeviceInfo().getSn();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        DeviceInfo vo = new DeviceInfo();
                        JSONObject itemObj = array.getJSONObject(i);
                        String domain = itemObj.getString("domain");
                        // Both addresses are looked up by this entry's domain; an entry CMAPI does
                        // not report gets empty strings.
                        String vpnIp = getDeviceIp(domain);
                        String mLanIp = getDeviceLanIp(domain);
                        String sn = itemObj.getString("sn");
                        vo.setWanIp(vpnIp);
                        vo.setLanIp(mLanIp);
                        vo.setDomain(domain);
                        vo.setSn(sn);
                        // Every row gets LAN port 80.
                        vo.setLanPort("80");
                        vo.setAdmin(itemObj.getInt("admin"));
                        if (null != mSn && sn.equalsIgnoreCase(mSn)) {
                            vo.setSelected(true);
                        } else {
                            vo.setSelected(false);
                        }
                        // The app name is the fallback title; a non-null device object replaces it
                        // with the device's own name.
                        vo.setName(getResources().getString(R.string.app_name));

                        // All six device fields are read with getString, so a missing key throws
                        // JSONException out of onSuccess.
                        if (!itemObj.isNull("device")) {
                            JSONObject device = itemObj.getJSONObject("device");
                            String deviceName = device.getString("name");
                            String version = device.getString("version");
                            String verno = device.getString("verno");
                            String product = device.getString("product");
                            String model = device.getString("model");
                            String mac = device.getString("mac");
                            vo.setName(deviceName);
                            vo.setVersion(version);
                            vo.setVerNo(verno);
                            vo.setProduct(product);
                            vo.setModel(model);
                            vo.setMac(mac);
                        }
                        LogUtils.d(TAG, vo.toString());
                        mDeviceLists.add(vo);
                    }
                }
                // An empty response is notified too, so no stale rows stay behind the empty view.
                mAdapter.notifyDataSetChanged();
                if (EmptyUtils.isEmpty(mDeviceLists)) {
                    showEmpty();
                }
            }

            @Override
            public void onFailure(String requestUrl, int statusCode, String error_response) {
                // An invalid-token reply either logs out and closes the screen, or refreshes the
                // token and repeats the same load 1500 ms later with the same isLanLogin; the
                // loading indicator is left as it is meanwhile.
                if (error_response.contains("Invalid access 'token'")) {
                    if (TokenManage.getInstance().isNeedLogOut()) {
                        doLoginOut();
                        finish();
                    } else {
                        TokenManage.getInstance().refreshToken();
                        // The repeat has no count, so each further invalid-token reply schedules
                        // another refresh and reload until TokenManage asks for logout.
                        new Handler(Looper.myLooper()).postDelayed(() -> {
                            try {
                                DeviceListActivity.this.getDeviceList(isLanLogin);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, 1500);

                    }
                } else {
                    if (!isLoginning)
                        dismissLoading();
                    mAdapter.notifyDataSetChanged();
                    ToastHelper.showToast(HttpErrorNo.getServerMsg(statusCode, error_response));
                }
            }

        });
        neServerListDeviceApi.list();
    }

    /**
     * Compares the argument with each CMAPI device's domain and returns the first match's vip, or
     * an empty string when none matches; the result becomes the row's WAN address, which doLogin
     * needs.
     */
    private String getDeviceIp(String sn) {
        String ip = "";
        for (int j = 0; j < devicesList.size(); j++) {
            if (sn.equals(devicesList.get(j).getDomain())) {
                ip = devicesList.get(j).getVip();
                LogUtils.d(TAG, "device domain is " + devicesList.get(j).getDomain() + ", ip is " + devicesList.get(j).getVip());
                break;
            }
        }
        return ip;
    }

    /**
     * Same domain match, preferring the device's private IP; when that is empty, the Dlt peer_ip
     * is used unless it is empty or contains the text null. Example: priIp empty and peer_ip
     * "null" gives an empty string, so the row cannot be clicked.
     */
    private String getDeviceLanIp(String sn) {
        String ip = "";
        for (int j = 0; j < devicesList.size(); j++) {
            if (sn.equals(devicesList.get(j).getDomain())) {
                ip = devicesList.get(j).getPriIp();
                if (EmptyUtils.isEmpty(ip)) {
                    Device.Dlt dlt = devicesList.get(j).getDlt();
                    if (dlt != null) {
                        String peerIp = dlt.peer_ip;
                        if (!EmptyUtils.isEmpty(peerIp) && !peerIp.contains("null")) {
                            ip = peerIp;
                        }
                    }
                }
                // Only the first matching device counts, even when its addresses are empty.
                break;
            }
        }
        return ip;
    }

    private void showDialog(DeviceInfo deviceInfo) {
        String cur = String.format(mContext.getResources().getString(R.string.txt_change_device), deviceInfo.getName());
        new TvDialog.Builder(DeviceListActivity.this)
                .content(cur)
                .positive(R.string.confirm)
                .onPositive((dialog, which) -> {
                    retryTime = 0;
                    doLogin(deviceInfo);
                    dialog.dismiss();
                })
                .negative(R.string.cancel)
                .onNegative(DeviceListActivity::dismissDialog)
                .show();
    }

    static void dismissLoginDialog(TvDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    /**
     * Starts a device login for one row, and needs a signed-in server user because its access
     * token is read directly. A row without a WAN address gets the connection-refused notice and
     * isLoginning stays unchanged; otherwise the login is marked running and its result goes to a
     * new DeviceAccessListener.
     */
    final void doLogin(DeviceInfo itemDevice) {
        if (itemDevice.getWanIp().isEmpty()) {
            dismissLoading();
            if (!isDestroyed()) {
                new TvDialog.Builder(this)
                        .title(R.string.tips)
                        .content(R.string.request_connection_refused)
                        .neutral(R.string.confirm)
                        .onNeutral(DeviceListActivity::dismissLoginDialog)
                        .show();
            }
            return;
        }
        isLoginning = true;
        LoginManage loginManage = LoginManage.getInstance();
        String accessToken = loginManage.getOneServerUserInfo().getAccessToken();
        OneDeviceAccessApi oneDeviceAccessApi = new OneDeviceAccessApi(accessToken, itemDevice);
        oneDeviceAccessApi.setOnLoginListener(new DeviceAccessListener(this, itemDevice));
        oneDeviceAccessApi.login();
    }

    public static void onResultCode(DeviceListActivity instance, int resultCode) {
        instance.onResultCode(resultCode);
    }

    /**
     * While isTest is set, the next call is forced to code 10 (see below). Codes 2018 and 2023
     * leave the loading indicator as it is. Code 2023 reloads the list without CMAPI addresses, so
     * every entry gets empty IPs.
     */
    private void onResultCode(int resultCode) {
        // while isTest is set, the result is handled as code 10
        if (isTest) {
            isTest = false;
            resultCode = 10;
        }
        // Code 10 opens the terminal-delete dialog; code 7 calls doLoginMemenet again, which only
        // logs in for status 1 or 4; codes 6 and 5 show the password and unknown-user tips; any
        // code without a branch is shown as "error code: N".
        if (resultCode == 10) {
            showDeleteTerminalDialog();
            dismissLoading();
        } else if (resultCode == 7) {
            doLoginMemenet();
        } else if (resultCode == 6) {
            dismissLoading();
            String errorTip = getString(R.string.tip_password_error);
            ToastHelper.showToast(errorTip);
        } else if (resultCode == 5) {
            dismissLoading();
            String errorTip = getString(R.string.tip_user_no_exist);
            ToastHelper.showToast(errorTip);
        } else if (2018 == resultCode) {
            String errorTip = getString(R.string.tips_vpn_err_2018);
            ToastHelper.showToast(errorTip);
        } else if (2023 == resultCode) {
            getDeviceList(true);
        } else {
            dismissLoading();
            String errorTip = "error code: " + resultCode;
            ToastHelper.showToast(errorTip);
        }
        LogUtils.d(TAG, "resultListener onError: " + resultCode);
    }

    /**
     * Logs into CMAPI only when its status is 1 or 4, and does nothing for other statuses. With no
     * server user signed in it logs out instead. The credentials are kept in fields so an OK
     * result from the VPN request can repeat the same login.
     */
    private void doLoginMemenet() {
        int status = CMAPI.getInstance().getBaseInfo().getStatus();
        if (status == 4 || status == 1) {
            if (LoginManage.getInstance().getOneServerUserInfo() == null) {
                doLoginOut();
            } else {
                mnetUser = LoginManage.getInstance().getOneServerUserInfo().getMnetUsername();
                mnetMm = LoginManage.getInstance().getOneServerUserInfo().getMnetmm();
                CMAPI.getInstance().login(mnetUser, mnetMm, resultListener);
            }
        }
    }

    public static void resumeLogin(DeviceListActivity instance) {
        instance.resumeLogin();
    }

    private void resumeLogin() {
        // Re-read so that list loads after the delay mark the row of the current session as
        // selected.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        doLoginMemenet();
    }

    /**
     * Bound to the Cancel button of the terminal-delete dialog: declining logs the user out and
     * disconnects CMAPI, but only while the app service exists.
     */
    static void logoutOnConfirm(TvDialog dialog, DialogAction which) {
        dialog.dismiss();
        OneSpaceService service = MyApplication.getService();
        if (service != null) {
            service.notifyUserLogout();
            //退出vpn
            CMAPI.getInstance().disconnect();
        }
    }


    public static void confirmTerminalDelete(DeviceListActivity instance, TvDialog dialog, DialogAction which) {
        instance.confirmTerminalDelete(dialog, which);
    }

    /**
     * Confirming opens TerminalManageActivity for the user's uid, and an empty uid only closes the
     * dialog. The result comes back in onActivityResult under DELETE_TERMINAL_REQUEST_CODE.
     */
    private void confirmTerminalDelete(TvDialog dialog, DialogAction which) {
        dialog.dismiss();
        if (EmptyUtils.isEmpty(LoginManage.getInstance().getOneServerUserInfo().getUid())) {
            return;
        }
        LogUtils.d(TAG, "onStatusConnection: error code is " + LoginManage.getInstance().getOneServerUserInfo().getUid());
        Bundle bundle = new Bundle();
        bundle.putString("username", LoginManage.getInstance().getOneServerUserInfo().getUid());
        jumpActivityForResult(TerminalManageActivity.class, bundle, DELETE_TERMINAL_REQUEST_CODE);
    }

    /**
     * 255; it must differ from VPN_REQUEST_CODE (15), since onActivityResult tells the two results
     * apart by this code alone.
     */
    private static final int DELETE_TERMINAL_REQUEST_CODE = 0xff;
    private TvDialog mDeleteTerminalDialog;

    static void dismissDialog(TvDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    private void showDeleteTerminalDialog() {
        // Only one delete dialog is kept: a showing one is dismissed before the field is replaced,
        // so repeated code-10 results do not stack dialogs.
        if (mDeleteTerminalDialog != null && mDeleteTerminalDialog.getDialog().isShowing()) {
            mDeleteTerminalDialog.dismiss();
        }
        mDeleteTerminalDialog = new TvDialog.Builder(DeviceListActivity.this)
                .content(R.string.txt_sure_delete_terminal)
                .positive(R.string.confirm)
                .negative(R.string.cancel)
                .onNegative(DeviceListActivity::logoutOnConfirm)
                .onPositive(this::confirmTerminalDelete)
                .show();
    }

    /**
     * Queries the device's dormant state through its WAN address and picks the toast. State 0 and
     * states 2 and 3 show fixed tips, state 1 shows errorMsg, and any other state shows tip 2 when
     * enabled is false and errorMsg otherwise. If the query fails, no message is shown.
     */
    final void getDistDormantStatus(DeviceInfo deviceInfo, final String errorMsg) {
        LoginManage loginManage = LoginManage.getInstance();
        String accessToken = loginManage.getOneServerUserInfo().getAccessToken();
        String vip = deviceInfo.getWanIp();
        OneDeviceGetDormantStatusApi oneDeviceAppLoginApi = new OneDeviceGetDormantStatusApi(accessToken, vip);
        oneDeviceAppLoginApi.setOnSystemGetDormantStatusListener(new OneDeviceGetDormantStatusApi.OnSystemGetDormantStatusListener() {
            @Override
            public void onStart(String requestUrl) {

            }

            @Override
            public void onSuccess(String requestUrl, int dormantStatus, Boolean enabled, Boolean status, String level, String timeout, String mode, ArrayList<Integer> levelArray) {
                switch (dormantStatus) {
                    case 0:
                        ToastHelper.showToast(R.string.tip_domant_0);
                        break;
                    case 1: //显示原来提示
                        ToastHelper.showToast(errorMsg);
                        break;
                    case 2: //显示提示2
                    case 3:
                        ToastHelper.showToast(R.string.tip_domant_2);
                        break;
                    default:
                        if (!enabled) {
                            ToastHelper.showToast(R.string.tip_domant_2);
                        } else {
                            ToastHelper.showToast(errorMsg);
                        }
                        break;
                }
            }

            @Override
            public void onFailure(String requestUrl, int errorno, String errorMsg) {

            }
        });
        oneDeviceAppLoginApi.get();
    }
}
