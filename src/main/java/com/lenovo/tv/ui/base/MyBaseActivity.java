/*
 * Base activity that keeps the screen on, registers itself with the app-wide activity manager and
 * then asks the subclass for its layout and init. While resumed, and only with a logged-in
 * session, it listens to the background service's event actions. It answers unbind, user-deleted,
 * shutdown, reboot and admin-change events with a modal dialog whose confirm logs out. Logout
 * tears down the remote session off the main thread, then after a delay restarts at the login
 * screen with a cleared task. It also offers navigation helpers, LoadSir loading states,
 * no-network dialogs, network-change listeners chosen by API level, and token and version checks.
 */
package com.lenovo.tv.ui.base;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.VerticalGridView;

import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.lenovo.tv.R;
import com.lenovo.tv.callback.EmptyCallback;
import com.lenovo.tv.callback.LoadingCallback;
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.db.bean.DeviceInfo;
import com.lenovo.tv.db.bean.OneServerUserInfo;
import com.lenovo.tv.model.EventMsgManager;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.TokenManage;
import com.lenovo.tv.model.deviceapi.api.OneDeviceLogoutApi;
import com.lenovo.tv.model.deviceapi.bean.DeviceFeature;
import com.lenovo.tv.model.serverapi.api.OneServerLogoutApi;
import com.lenovo.tv.ppt.PptManager;
import com.lenovo.tv.receiver.NetworkStateManager;
import com.lenovo.tv.receiver.OnNetworkStateChangedListener;
import com.lenovo.tv.service.OneSpaceService;
import com.lenovo.tv.ui.start.LoginActivity;
import com.lenovo.tv.utils.AppManager;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.utils.filelogger.FL;
import com.lenovo.tv.utils.filelogger.LogUtils;
import com.lenovo.tv.widget.dialog.TvDialog;
import com.lenovo.tv.widget.dialog.baseDialog.DialogAction;
import com.lenovo.tv.widget.dialog.baseDialog.DialogGravity;
import com.tv.leanback.GridLayoutManager;
import com.tv.leanback.MyHorizontalGridView;
import com.tv.leanback.MyVerticalGridView;

import java.util.Vector;

import net.valnerel.cmapi.CMAPI;

import org.json.JSONObject;

public abstract class MyBaseActivity extends BaseActivity {

    private static final String TAG = MyBaseActivity.class.getSimpleName();
    /**
     * Set to this activity in onCreate before init runs, so subclasses and the jump helpers can
     * use it as their Context.
     */
    protected Context mContext;
    /**
     * Gate read by addMsgListener; a subclass can turn it off through setNeedAddListener to stay
     * out of service events.
     */
    private boolean needAddListener = true;
    /**
     * Created once by setLoadSir; the loading, success and empty methods do nothing while it is
     * null.
     */
    private LoadService mLoadService;
    /**
     * Holds one status dialog at a time: every status-dialog method dismisses a visible one before
     * replacing it, so these dialogs never stack.
     */
    private TvDialog tvDialog = null;
    /**
     * Listeners for the pre-API-21 broadcast path; Vector gives synchronized access, and the add
     * method skips duplicates.
     */
    private final Vector<OnNetworkStateChangedListener> listenerList = new Vector<>();
    /**
     * Refreshed from LoginManage on every onResume. Null means no device login, which logout and
     * isMoreVersionNo check for.
     */
    public LoginSession mLoginSession;
    public int verno;
    public String model;
    public String product;
    public DeviceFeature deviceFeature;
    public DeviceInfo deviceInfo;
    public RelativeLayout emptyView;
    public GridLayoutManager gridLayoutManager;
    public HorizontalGridView horizontalGridView;
    public ItemBridgeAdapter itemBridgeAdapter;
    public boolean mHasMore;
    public int mPage;
    public int mPages;
    public int mTotal;
    public MediaType mediaType;
    public MyHorizontalGridView myHorizontalGridView;
    public MyVerticalGridView myVerticalGridView;
    public ArrayObjectAdapter objectAdapter;
    public VerticalGridView verticalGridView;
    private static final int DC_LENOVO_ANDROID_DEVICE = 7143682;
    //适配5.0以下的网络监听
    private static BroadcastReceiver mNetworkReceiver;
    /**
     * Built lazily by the no-network helpers and kept for reuse, so repeated calls re-show one
     * dialog instead of creating more.
     */
    private TvDialog tvNetWorkDialog;
    private TvDialog tvNetWorkExitDialog;

    /**
     * 获得当前页的布局文件
     */
    public abstract int getLayoutResId();

    /**
     * 初始化界面和数据
     */
    public abstract void init();

    public int mPageNum = 200;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //keep screen on all the time
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The layout goes in before init so init can look up views. init runs last, after mContext
        // is set and the activity is registered.
        setContentView(getLayoutResId());
        mContext = this;
        // register to app manager
        AppManager.getInstance().addActivity(this);
        init();
    }

    /**
     * Receives service events. It is added in onResume and removed in onPause, so only the
     * foreground activity reacts.
     */
    private final EventMsgManager.OnEventMsgListener eventMsgListener = new EventMsgManager.OnEventMsgListener() {
        @Override
        public void onEventMsg(JSONObject jsonObject) {

        }

        @Override
        public void onEventAction(int action) {
            // Events may arrive off the main thread. They are dropped once the activity is
            // finishing, and otherwise handled on the UI thread because they show dialogs.
            if (isFinishing()) {
                return;
            }
            runOnUiThread(() -> handleEventAction(action));
        }

        private void handleEventAction(int action) {
            // Actions 0 and 1 pass unBind = (action == 0), and 2 and 3 both mean shutdown. Actions
            // 4 and 5 pass dormant = (action == 5), 8 is a reboot check and 10 an admin change;
            // any other action is ignored.
            switch (action) {
                case 0://解绑
                case 1://用戶已删除
                    checkUserStatus(action == 0);
                    break;
                case 2:
                case 3://设备关机
                    showDeviceCloseDialog();
                    break;
                case 10://需要管理员修改界面
                    showModifyAdminDialog();
                    break;
                case 4:
                case 5://磁盘休眠状态变化
                    checkDiskDormantStatus(action == 5);
                    break;
                case 8:
                    showCheckRebootDialog();
                    break;
            }
        }

        @Override
        public void onEventAction(int action, JSONObject param) {
        }
    };

    /**
     * Dormant true (action 5) shows the dormant tip and logs out on confirm. Dormant false (action
     * 4) shows the awake tip and only dismisses.
     */
    private void checkDiskDormantStatus(boolean dormant) {
        FL.d(TAG, "dormant status change , disk dormant status is " + dormant);
        int content_res = dormant ? R.string.tip_disk_is_dormant : R.string.tip_disk_is_awake;
        if (tvDialog != null && tvDialog.getDialog().isShowing()) {
            tvDialog.dismiss();
        }
        // Cancelable by neither back nor an outside touch, so the neutral button is the only way
        // out.
        tvDialog = new TvDialog.Builder(this)
                .title(R.string.tips)
                .content(content_res)
                .neutral(R.string.confirm)
                .setCancelable(false).setTouchCancelable(false)
                .onNeutral((dialog, which) -> onDormantConfirm(dormant, dialog, which))
                .show();
    }

    /**
     * Unbind (action 0) and user-deleted (action 1) differ only in the tip text; both end in
     * logout through DialogClickListener kind 0.
     */
    private void checkUserStatus(boolean unBind) {
        FL.d(TAG, "user status change , unbind is " + unBind);
        int content_res = unBind ? R.string.tip_device_is_unbind : R.string.tip_user_been_delete;
        if (tvDialog != null && tvDialog.getDialog().isShowing()) {
            tvDialog.dismiss();
        }
        tvDialog = new TvDialog.Builder(this)
                .title(R.string.tips)
                .content(content_res)
                .neutral(R.string.confirm)
                .setCancelable(false).setTouchCancelable(false)
                .onNeutral(new DialogClickListener(this, 0))
                .show();
    }

    /**
     * doLogout carries the dormant flag, so only the dormant tip leads to logout.
     */
    private void onDormantConfirm(boolean doLogout, TvDialog dialog, DialogAction which) {
        dialog.dismiss();
        if (doLogout) {
            logout();
        }
    }

    private void onUserStatusConfirm(TvDialog dialog, DialogAction which) {
        dialog.dismiss();
        logout();
    }

    /**
     * Reload target for ReloadListener kind 1, which setLoadSir registers, so a retry tap on the
     * LoadSir layout does nothing here.
     */
    public static void onLoadRetry(View view) {
        // Nobody
    }

    private void onRebootCheckConfirm(TvDialog dialog, DialogAction which) {
        dialog.dismiss();
        logout();
    }

    private void onDeviceCloseConfirm(TvDialog dialog, DialogAction which) {
        dialog.dismiss();
        logout();
    }

    private void onModifyAdminConfirm(TvDialog dialog, DialogAction which) {
        dialog.dismiss();
        logout();
    }

    private static void onNoNetworkConfirm(TvDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    /**
     * These static bridges let DialogClickListener and ActionCallback, which are separate classes,
     * reach the private confirm handlers.
     */
    public static void onUserStatusClick(MyBaseActivity activity, TvDialog dialog, DialogAction which) {
        activity.onUserStatusConfirm(dialog, which);
    }

    public static void onDeviceCloseClick(MyBaseActivity activity, TvDialog dialog, DialogAction which) {
        activity.onDeviceCloseConfirm(dialog, which);
    }

    public static void onRebootCheckClick(MyBaseActivity activity, TvDialog dialog, DialogAction which) {
        activity.onRebootCheckConfirm(dialog, which);
    }

    public static void onModifyAdminClick(MyBaseActivity activity, TvDialog dialog, DialogAction which) {
        activity.onModifyAdminConfirm(dialog, which);
    }

    public static void onNoNetworkClick(TvDialog dialog, DialogAction which) {
        onNoNetworkConfirm(dialog, which);
    }

    /**
     * Runs teardown on a background AsyncTask, then opens the login screen from the main thread.
     * The anonymous task holds this activity until it ends.
     */
    @SuppressLint("StaticFieldLeak")
    private void logout() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                try {
                    // With no device session nothing is destroyed here. A session whose device has
                    // an id tears down the PptManager; otherwise the CMAPI instance is destroyed.
                    if (mLoginSession != null) {
                        DeviceInfo deviceInfo = mLoginSession.getDeviceInfo();
                        if (deviceInfo != null && deviceInfo.getDevid() != null) {
                            PptManager.getInstance(MyBaseActivity.this).destory();
                        } else {
                            CMAPI.getInstance().destroy();
                        }
                    }
                    LoginManage.getInstance().logout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Void netId) {
                super.onPostExecute(netId);

                // onPostExecute runs on the main thread, so this Handler posts there. After 1500
                // ms the loading view is hidden and LoginActivity starts with NEW_TASK and
                // CLEAR_TASK, dropping every activity in the task.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        Intent i = new Intent(MyBaseActivity.this, LoginActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        MyBaseActivity.this.startActivity(i);
                    }
                }, 1500);

            }
        }.execute();

    }

    private void showCheckRebootDialog() {
        // The reboot and admin dialogs hide any loading view first; showDeviceCloseDialog does
        // not.
        dismissLoading();
        if (tvDialog != null && tvDialog.getDialog().isShowing()) {
            tvDialog.dismiss();
        }
        tvDialog = new TvDialog.Builder(this)
                .title(R.string.tips)
                .content(R.string.tip_reboot_check)
                .contentGravity(DialogGravity.CENTER)
                .neutral(R.string.confirm)
                .setTouchCancelable(false).setCancelable(false)
                .onNeutral(new DialogClickListener(this, 2))
                .show();
    }

    private void showDeviceCloseDialog() {
        if (tvDialog != null && tvDialog.getDialog().isShowing()) {
            tvDialog.dismiss();
        }
        tvDialog = new TvDialog.Builder(this)
                .title(R.string.tips)
                .content(R.string.tip_device_is_close)
                .neutral(R.string.confirm)
                .setCancelable(false).setTouchCancelable(false)
                .onNeutral(new DialogClickListener(this, 1))
                .show();
    }

    private void showModifyAdminDialog() {
        dismissLoading();
        if (tvDialog != null && tvDialog.getDialog().isShowing()) {
            tvDialog.dismiss();
        }
        tvDialog = new TvDialog.Builder(this)
                .title(R.string.tips)
                .content(R.string.tip_modify_admin)
                .contentGravity(DialogGravity.CENTER)
                .neutral(R.string.confirm)
                .setTouchCancelable(false).setCancelable(false)
                .onNeutral(new DialogClickListener(this, 3))
                .show();
    }

    /**
     * The listener is added before mLoginSession is refreshed; both read the session from
     * LoginManage.
     */
    @Override
    public void onResume() {
        super.onResume();
        addMsgListener();
        mLoginSession = LoginManage.getInstance().getLoginSession();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume: removing the listener here keeps a paused activity from showing
        // dialogs for service events.
        removeMsgListener();
    }

    /**
     * 添加监听
     */
    public void addMsgListener() {
        // Returns without adding when there is no session, no user info, or the user is marked
        // logged out.
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();

        if (loginSession != null && loginSession.getUserInfo() != null) {
            if (loginSession.getUserInfo().getLogout()) {
                return;
            }
        } else {
            return;
        }

        LogUtils.d(TAG, "addMsgListener:needAddListener is  " + needAddListener);
        if (!needAddListener) return;
        // A null service adds no listener; the next onResume calls this again.
        OneSpaceService service = MyApplication.getService();
        if (service == null) return;
        LogUtils.d(TAG, "addMsgListener: ==================================");
        service.addOnEventMsgListener(eventMsgListener);
    }

    /**
     * 移除监听
     */
    public void removeMsgListener() {
        // The listener is removed whatever the session state; needAddListener is not consulted.
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();

        if (loginSession == null || loginSession.getUserInfo() == null
                || loginSession.getUserInfo().getLogout()) {
            LogUtils.d(TAG, "removeMsgListener: no active session");
            // getService restarts the app while the service is unbound, and an unbound service
            // holds no listener.
            if (!MyApplication.isServiceBound()) {
                return;
            }
        }
        OneSpaceService service = MyApplication.getService();
        if (service == null) return;
        LogUtils.d(TAG, "removeMsgListener: ==================================");
        service.removeOnEventMsgListener(eventMsgListener);
    }

    /**
     * Affects only later addMsgListener calls; a listener already added stays until
     * removeMsgListener runs.
     */
    public void setNeedAddListener(boolean needAddListener) {
        this.needAddListener = needAddListener;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // remove from activity manager
        AppManager.getInstance().finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so the closing activity slides out to the right.
        overridePendingTransition(R.anim.slide_nav_in_from_left, R.anim.slide_nav_out_to_right);
    }

    public void jumpActivity(Class<? extends MyBaseActivity> targetActivity) {
        Intent intent = new Intent(mContext, targetActivity);
        startActivity(intent);
    }

    public void jumpActivity(Class<? extends MyBaseActivity> targetActivity, Bundle bundle) {
        Intent intent = new Intent(mContext, targetActivity);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * newStack true clears the current task, so back cannot return to this screen.
     */
    public void jumpActivity(Class<? extends MyBaseActivity> targetActivity, boolean newStack) {
        Intent intent = new Intent(mContext, targetActivity);
        if (newStack) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
    }

    /**
     * The result comes back through onActivityResult with the same requestCode.
     */
    public void jumpActivityForResult(Class<? extends MyBaseActivity> targetActivity, Bundle bundle,
                                      int requestCode) {
        Intent intent = new Intent(mContext, targetActivity);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 添加网络状态变化监听
     */
    public void addNetworkStateChangedListener(OnNetworkStateChangedListener listener) {
        // Duplicate adds are ignored, so each listener is notified once per broadcast.
        if (!listenerList.contains(listener)) {
            listenerList.add(listener);
        }
    }

    /**
     * 移除网络状态变化监听
     */
    public void removeNetworkStateChangedListener(OnNetworkStateChangedListener listener) {
        listenerList.remove(listener);
    }

    /**
     * 注册网络监听
     */
    public void registerNetworkReceiver() {
        // The receiver is static and built once. It notifies the listener list of the activity
        // whose call created it, with network and Wi-Fi availability read fresh at each broadcast.
        if (MyBaseActivity.mNetworkReceiver == null) {
            MyBaseActivity.mNetworkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    for (OnNetworkStateChangedListener l : listenerList) {
                        l.onChanged(Utils.isNetworkAvailable(context), Utils.isWifiAvailable(context));
                    }
                }
            };
        }

        // Registered on the application context, so it outlives any one activity until
        // unregisterNetworkReceiver runs.
        Context c = MyApplication.getAppContext();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        c.registerReceiver(MyBaseActivity.mNetworkReceiver, intentFilter);
    }

    /**
     * 解除注册网络监听
     */
    public void unregisterNetworkReceiver() {
        if (MyBaseActivity.mNetworkReceiver != null) {
            Context c = MyApplication.getAppContext();
            c.unregisterReceiver(MyBaseActivity.mNetworkReceiver);
            // Cleared so the next registerNetworkReceiver builds and registers a fresh receiver.
            MyBaseActivity.mNetworkReceiver = null;
        }
    }

    //loading
    public void setLoadSir(View view) {
        // 这里通过LoadSir注册目标替换的view即可
        if (this.mLoadService == null)
            this.mLoadService = LoadSir.getDefault().register(view, new ReloadListener(1));

    }


    /**
     * Needs setLoadSir first; before that this and the success and empty methods are silent
     * no-ops. Only the first setLoadSir call registers a view, and later calls are ignored.
     */
    public void showLoading() {
        if (this.mLoadService != null) {
            this.mLoadService.showCallback(LoadingCallback.class);
        }


    }

    public void showSuccess() {
        if (this.mLoadService != null) {
            this.mLoadService.showSuccess();
        }
    }

    public void showEmpty() {
        if (this.mLoadService != null) {
            this.mLoadService.showCallback(EmptyCallback.class);
        }
    }

    /**
     * 弹出网络异常提示
     */
    public void showNoNetworkDialog() {
        if (isFinishing()) return;
        dismissLoading();
        // Built once, and its confirm only dismisses, via ActionCallback kind 0. Builder.show
        // already displays it, so the check below re-shows only a dialog kept from an earlier
        // call.
        if (tvNetWorkDialog == null) {
            tvNetWorkDialog = new TvDialog.Builder(this)
                    .content(R.string.network_not_available)
                    .neutral(R.string.confirm)
                    .setTouchCancelable(false)
                    .setCancelable(false)
                    .onNeutral(new ActionCallback(0))
                    .show();
        }

        if (!tvNetWorkDialog.getDialog().isShowing()) {
            tvNetWorkDialog.show();
        }
    }

    /**
     * 弹出网络异常提示，退出当前Activity
     */
    public void showNoNetworkExitDialog() {
        // Same reuse scheme as showNoNetworkDialog, but confirming also finishes this activity,
        // and isFinishing is not checked first.
        dismissLoading();
        if (tvNetWorkExitDialog == null) {
            tvNetWorkExitDialog = new TvDialog.Builder(this)
                    .content(R.string.network_not_available_exit)
                    .neutral(R.string.exit)
                    .setTouchCancelable(false)
                    .setCancelable(false)
                    .onNeutral(new TvDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull TvDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .show();
        }

        if (!tvNetWorkExitDialog.getDialog().isShowing()) {
            tvNetWorkExitDialog.show();
        }
    }

    public void dismissNetWorkDialog() {
    }


    public void initNetWorkListener(OnNetworkStateChangedListener listener) {
        // API 21 and up go through the shared NetworkStateManager. Older versions use this
        // activity's list and the CONNECTIVITY_CHANGE broadcast receiver.
        if (Build.VERSION.SDK_INT >= 21) {
            NetworkStateManager.getInstance().addNetworkStateChangedListener(listener);
        } else {
            addNetworkStateChangedListener(listener);
            registerNetworkReceiver();
        }
    }

    public void removeNetWorkListener(OnNetworkStateChangedListener listener) {
        if (Build.VERSION.SDK_INT >= 21) {
            NetworkStateManager.getInstance().removeNetworkStateChangedListener(listener);
        } else {
            removeNetworkStateChangedListener(listener);
            // On older versions, removing any one listener also unregisters the shared receiver,
            // so the remaining listeners hear nothing until it is registered again.
            unregisterNetworkReceiver();
        }
    }

    public void initMemenet() {
        // DNS adding is turned off before init. init returns 0 on success; a nonzero code triggers
        // one more attempt, whose result is not examined.
        CMAPI.getInstance().getConfig().setAddDNS(false);
        int code = CMAPI.getInstance().init(this, "YOUR_APP_ID", "YOUR_APP_TOKEN", DC_LENOVO_ANDROID_DEVICE);
        if (code != 0) {
            // 初始化失败时重试一次
            CMAPI.getInstance().init(this, "YOUR_APP_ID", "YOUR_APP_TOKEN", DC_LENOVO_ANDROID_DEVICE);
        }
        // The status listener is hooked up only on API 21 and up, matching initNetWorkListener.
        if (Build.VERSION.SDK_INT >= 21) {
            NetworkStateManager.getInstance().SetmmStatusListener();
        }
    }

    /**
     * 1 版本号高于等于（needDeviceVersion），0 版本号低于（needDeviceVersion），-1 无登录会话
     */
    public int isMoreVersionNo(int needDeviceVersion) {

        // For example, device version "42" gives 1 with needDeviceVersion 40 and 0 with 45. The
        // version string must parse as an int, or Integer.parseInt throws NumberFormatException.
        if (mLoginSession != null) {
            int deviceVersionCode = Integer.parseInt(mLoginSession.getDeviceInfo().getVerNo());
            LogUtils.d(TAG, "curDeviceVersion: " + deviceVersionCode);

            return deviceVersionCode >= needDeviceVersion ? 1 : 0;
        } else {
            return -1;
        }

    }

    /**
     * 判断access_token是否过期
     */
    public boolean isNeedRefreshToken() {
        boolean needRefresh = true;
        OneServerUserInfo loginSession = LoginManage.getInstance().getOneServerUserInfo();

        if (loginSession != null) {
            LogUtils.d(this.getClass().getSimpleName(), "isNeedRefreshToken: serverUserInfo != null");
            // The factor of 1000 turns getLoginAt into milliseconds so it can be compared with
            // currentTimeMillis.
            long accessTokenStartTime = loginSession.getLoginAt() * 1000L;
            long tokenTime = loginSession.getAccessTokenTime();

            long passTime = System.currentTimeMillis() - accessTokenStartTime;
            LogUtils.d(this.getClass().getSimpleName(), "access token passed time is " + passTime);

            // Refresh starts 60 s before expiry: with tokenTime 7,200,000 ms, a passTime of
            // 7,150,000 exceeds 7,140,000 and triggers a refresh, while 7,000,000 does not. The
            // refresh starts here; the return value only reports the decision.
            needRefresh = passTime > (tokenTime - 60000L) ? true : false;
            if (needRefresh) {//需要刷新
                TokenManage.getInstance().refreshToken();
            }

        } else {
            LogUtils.d(this.getClass().getSimpleName(), "isNeedRefreshToken: mLoginSession == null");
            // With no server user info the token is refreshed anyway and true is returned.
            TokenManage.getInstance().refreshToken();
        }

        LogUtils.d(this.getClass().getSimpleName(), " === isNeedRefreshToken : " + needRefresh);

        return needRefresh;
    }


    /**
     * Tries a remote logout, then runs the local logout on success and failure alike, so both
     * outcomes end at the login screen.
     */
    public void doLoginOut() {
        LoginSession loginSession = LoginManage.getInstance().getLoginSession();
        if (loginSession == null) {
            // No device session means a server-only login, so the server logout is sent with the
            // stored access token.
            OneServerLogoutApi logoutApi = new OneServerLogoutApi();
            logoutApi.setOnListener(new OneServerLogoutApi.OnServerLogoutListener() {
                @Override
                public void onSuccess(String data) {
                    logout();
                }

                @Override
                public void onFailure(String errorBody, int errorCode, String message) {
                    logout();
                }
            });
            logoutApi.doLogout(LoginManage.getInstance().getOneServerUserInfo().getAccessToken());
        } else {//登录设备的时候的逻辑
            // A device session logs out from the device instead; onStart needs no action.
            OneDeviceLogoutApi logoutApi = new OneDeviceLogoutApi(loginSession);
            logoutApi.setListener(new OneDeviceLogoutApi.OnLogoutListener() {
                @Override
                public void onStart(String data) {

                }

                @Override
                public void onSuccess(String data) {
                    logout();
                }

                @Override
                public void onFailure(String message, int errorCode, String errorBody) {
                    logout();
                }
            });
            logoutApi.logout();
        }
    }
}
