/*
 * Implements the SDK facade as one process-wide instance that drives a core through JSON commands:
 * each public call builds a JSON object with a numeric cmd, passes it to CoreIo.invoke and parses
 * the JSON reply. Two event threads move core events through eventQueue, and the handling thread
 * turns state, device, network, QR-login and server-message events into cached state
 * (connectionState, realtimeInfo, deviceList, networkList) and listener callbacks, mostly posted
 * to the main-looper mainHandler. A self-reposting poll on mainHandler refreshes realtime info,
 * runs revoke recovery and keeps the log threads in step with the log level. The VPN side is
 * reached only through serviceHandler messages and ConnectionService starts, both gated by
 * disconnectRequested. init must succeed before a login, and destroy undoes what init registered.
 */
package net.valnerel.cmapi.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.VpnService;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import threads.ResultHandler;
import compat.NetworkCapabilityChecks;

import net.valnerel.cmapi.BaseInfo;
import net.valnerel.cmapi.CMAPI;
import net.valnerel.cmapi.Config;
import net.valnerel.cmapi.ConnectionService;
import net.valnerel.cmapi.CoreIo;
import net.valnerel.cmapi.Device;
import net.valnerel.cmapi.LocalDevice;
import net.valnerel.cmapi.LocalDeviceStatus;
import net.valnerel.cmapi.Network;
import net.valnerel.cmapi.PCLoginTokenBean;
import net.valnerel.cmapi.RealtimeInfo;
import net.valnerel.cmapi.UpdateInfo;
import net.valnerel.cmapi.global.SystemInformation;
import net.valnerel.cmapi.manager.CmgLoginQrTokenManager;
import net.valnerel.cmapi.permission.DeviceIdHelper;
import net.valnerel.cmapi.permission.ExternalStorageChecker;
import net.valnerel.cmapi.permission.PermissionRequestActivity;
import net.valnerel.cmapi.permission.PermissionResultCallback;
import net.valnerel.cmapi.protocal.ASNotifyListener;
import net.valnerel.cmapi.protocal.ConnectStatusListener;
import net.valnerel.cmapi.protocal.ConnectStatusListenerPlus;
import net.valnerel.cmapi.protocal.EventObserver;
import net.valnerel.cmapi.protocal.LogCallback;
import net.valnerel.cmapi.protocal.ResultListener;
import net.valnerel.cmapi.receiver.NetworkBroadcastReceiver;
import net.valnerel.cmapi.util.ApplicationCallback;
import net.valnerel.cmapi.util.CommonUtils;
import net.valnerel.cmapi.util.FrequencyLimiter;
import net.valnerel.cmapi.util.LogUtils;
import net.valnerel.cmapi.util.PingUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The only instance comes from InstanceHolder. Most mutable fields below are touched from the main
 * looper, the CMAPIBackground HandlerThread and the event threads alike, so a change to one field
 * can affect code running on any of them.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final public class CmapiImpl extends CMAPI {

    private static final String LOG_TAG = "{SDVN} CMAPI";

    /**
     * Set only after cmd 13 in init returns 0, and cleared first in destroy. While it is false,
     * startLogin rejects with 2022 when given a listener, the poll stops re-posting itself, and
     * both event threads wait in 10 ms sleeps.
     */
    private boolean initialized;
    /**
     * The single channel to the core: every command is a JSON string passed to invoke, and the
     * reply is a JSON string. readEvents builds a new one if the field is ever null.
     */
    private CoreIo coreIo = new CoreIo();
    /**
     * Replaced as a whole by setConfig, including by init's background task with the stored
     * Config, so values read before and after that point can come from different objects.
     */
    @NonNull
    private Config config = new Config(true);
    /**
     * Set by cancelLogin in state 2 or 9. If success arrives anyway, onConnectSucceeded
     * disconnects instead, and while the flag is set the event handler does not record a
     * disconnect reason. Cleared at each login start, in success handling and in
     * onTunnelDisconnected.
     */
    private boolean loginCancelled;

    // cached app information
    private String appName;
    private String appId;
    private String partnerId;
    private int devClass;

    private Context context;
    private BaseInfo baseInfo;
    /**
     * Shared by refreshBaseInfo and parseDevice to turn core replies into BaseInfo and Device
     * fields.
     */
    private JsonParser infoParser = new JsonParser();

    // cached device connection statuses
    private boolean useSystemDns;
    /**
     * Written by networkChangeListener. sendNetworkInfo reports it as net_type, while useSystemDns
     * decides whether that method sends anything at all.
     */
    private boolean onWifi;
    /**
     * Holds status, latency, online time and the smart-node and network selections. Status 200
     * marks an established tunnel. onTunnelDisconnected swaps in a new object that keeps only the
     * last status, so a reference taken earlier keeps its old values.
     */
    private RealtimeInfo realtimeInfo = new RealtimeInfo();
    /**
     * A CopyOnWriteArrayList, so the device-change handler can remove entries while iterating and
     * readers on other threads walk a snapshot. getDeviceById tags each entry with type code 1,
     * 50, 100 or 200, and the typed getters filter on that code.
     */
    private List<Device> deviceList = new CopyOnWriteArrayList<>();
    /**
     * Replaced by loadNetworks; getNetworkList hands out copies, never this list.
     */
    private List<Network> networkList = new ArrayList<>();
    /**
     * Added to and removed from under eventLock; every notification copies it to an array under
     * the same lock and skips null entries.
     */
    private List<EventObserver> observers = new ArrayList<>();
    /**
     * Weak keys: a listener stays registered only while the caller keeps a strong reference to it.
     * Created on the first add, and the Integer values are always 0.
     */
    private WeakHashMap<ConnectStatusListener, Integer> connectionListeners;
    private WeakHashMap<ASNotifyListener, Integer> asNotifyListeners;
    /**
     * Unbounded hand-off from EventReadThread (put) to EventHandleThread (take); only objects that
     * carry an event key are queued.
     */
    private LinkedBlockingQueue<JSONObject> eventQueue = new LinkedBlockingQueue<>();
    /**
     * Unbounded hand-off of raw log text from LogReadThread to LogWriteThread.
     */
    private LinkedBlockingQueue<String> logQueue = new LinkedBlockingQueue<>();
    /**
     * Filled by loadRoutes together with protectSocks. It stays null until the first load, and
     * getSubnetRoutes uses that null as its cue to load.
     */
    private List<Route> subnetRoutes;
    private List<Integer> protectSocks;

    // locks
    private final byte[] connectionLock = new byte[0];
    /**
     * Empty arrays used only as monitors: connectionLock guards connectionListeners, asNotifyLock
     * guards asNotifyListeners, eventLock guards observers and the revoke notifications, and
     * loginLock guards the clearing of loginListener after success.
     */
    private final byte[] asNotifyLock = new byte[0];
    private final byte[] eventLock = new byte[0];
    private final byte[] loginLock = new byte[0];

    // cached switch network event listener
    private ResultListener switchListener;
    /**
     * Keyed by LOG_TAG with a 3-minute setting. Reset when the core reports state 3, 4 or 5, and
     * asked through shouldFetch in state 9 whether a background cancelLogin may run.
     */
    private final FrequencyLimiter<Object> frequencyLimiter = new FrequencyLimiter<>(3, TimeUnit.MINUTES);

    /**
     * Kept in a field because SharedPreferences keeps registered listeners only weakly. Registered
     * in init's background task and unregistered in destroy.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener;

    /**
     * Latest state from core event 1, written on the main looper. isConnected treats 3 as
     * connected, isDisconnected treats 0, 1 and 4 as disconnected, and cancelLogin acts only in 2
     * or 9.
     */
    private int connectionState = 0;

    /**
     * Delay in milliseconds between runs of the main-looper poll started in the constructor.
     */
    private int pollInterval = 1000;
    /**
     * Counts tunnel re-creation attempts in mainHandler message 3; once it reaches 3 the handler
     * relogs in instead. Reset on state 4 and when the tunnel is established.
     */
    private int retryCount = 0;
    /**
     * Rises with each disconnect reason 3, is cut back to 2 at login when above 3, and is zeroed
     * once the poll sees more than 60 seconds online.
     */
    private int reconnectCount;
    /**
     * Updated by loadRoutes only when the reply contains a subnets array; otherwise it keeps its
     * last value.
     */
    private int subnetsCount = 0;
    /**
     * Set by every successful loadRoutes: the length of conflict_routes, or 0 when that array is
     * absent.
     */
    private int conflictCount = 0;
    /**
     * Set, with revokeCountdown at 5, when mainHandler gets message 9. The poll clears it only
     * after the countdown runs out and no VPN network with internet access remains.
     */
    private boolean vpnRevoked;
    private int revokeCountdown;
    /**
     * True once reportSocketFd has sent a descriptor or the tunnel is established; cleared by
     * mainHandler message 1 and before a relogin. While false, the poll may restart the service.
     */
    private boolean tunnelReady;
    // login listener, null after login.
    private ResultListener loginListener;

    // disconnect was requested
    private volatile boolean disconnectRequested = false;
    /**
     * Set when the delayed net-block service start runs 4.5 s after success; while it is set,
     * event 7 starts the service even with net block on. Cleared by success handling and on states
     * 8 and 9.
     */
    private boolean startPending = false;

    // internal threads
    private EventReadThread eventReadThread = null;
    /**
     * Both event threads are created and started in init's background task; the poll starts a
     * thread only if it finds one that is not alive.
     */
    private EventHandleThread eventHandleThread = null;
    private Thread logReadThread = null;
    private Thread logWriteThread = null;

    /**
     * The only sink for all four emit methods; with no callback set, every log line is dropped.
     */
    private LogCallback logCallback;

    /**
     * Updated by networkChangeListener. sendNetworkInfo compares it with lastNetworkName to decide
     * net_changed.
     */
    private String currentNetworkName = "";
    /**
     * Sent as as_host by startLogin when not empty; asPort is sent only when not 0.
     */
    private String asHost;
    private int asPort = 0;

    /**
     * Created and registered only when init succeeds. sendNetworkInfo calls it when system DNS is
     * off, so that path needs a successful init first.
     */
    private NetworkBroadcastReceiver networkReceiver;
    /**
     * The last network name already reported; it starts empty and is set on the first non-empty
     * current name without flagging a change.
     */
    private String lastNetworkName = "";
    private ConnectivityManager.NetworkCallback networkCallback;

    // handler of the connection service
    private Handler serviceHandler;

    // handle background network info updating
    private HandlerThread backgroundThread;
    /**
     * Created lazily by postBackgroundDelayed on a HandlerThread named CMAPIBackground.
     * stopBackgroundThread quits the thread and nulls both fields, and the next post builds a new
     * pair.
     */
    private Handler backgroundHandler;

    /**
     * Caches the DNS mode and the Wi-Fi flag on every callback but sends network info to the core
     * only when the network name changes. For example, two callbacks naming the same network
     * update onWifi twice and send once.
     */
    final private NetworkBroadcastReceiver.NetworkChangeListener networkChangeListener = new NetworkBroadcastReceiver.NetworkChangeListener() {

        @Override
        public void onNetworkChanged(BroadcastReceiver receiver, boolean useSystemDns, boolean wifiAvailable, String networkName) {
            if (CmapiImpl.this.useSystemDns != useSystemDns) {
                CmapiImpl.this.useSystemDns = useSystemDns;
            }
            onWifi = wifiAvailable;
            if (!currentNetworkName.equals(networkName)) {
                currentNetworkName = networkName;
                logE("update current network name: " + networkName);
                sendNetworkInfo();
            }
        }

    };

    private final Runnable establishedTestTask = new Runnable() {
        @Override
        public void run() {
            // A run that was already queued can still start after the timeout task removed pending
            // callbacks, so the flag is checked first.
            if (establishedTestTimedOut) {
                return;
            }
            Config cf = config;
            String ip = "";
            String host = cf.get("config_established_test_host", "");
            String ipSegment = config.get("config_established_test_matched_ip_segment", "");
            if (PingUtil.getIP(host).length > 0) {
                ip = PingUtil.getIP(host)[0].getHostAddress();
            }
            // An empty prefix or an unresolved host fails the check, so the task keeps retrying
            // until the timeout fires, if one is configured.
            if (!TextUtils.isEmpty(ipSegment) && !TextUtils.isEmpty(ip) && ip.startsWith(ipSegment)
                    && PingUtil.getAvgRTT(PingUtil.ping("ping -c 1 -W 1 ".concat(ip))) > 0) {
                // Cancelling the pending timeout first keeps a late timeout from disconnecting a
                // tunnel that has just passed the test.
                mainHandler.removeCallbacks(establishedTestTimeoutTask);
                logE("toEstablishedTest succ,host: " + host + " ,ip: " + ip + " ,ipSegment: " + ipSegment);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onTunnelEstablished();
                    }
                });
            } else {
                logE("toEstablishedTest fail,host: " + host + " ,ip: " + ip + " ,ipSegment: " + ipSegment);
                if (!establishedTestTimedOut) {
                    postBackgroundDelayed(establishedTestTask, 500L);
                }
            }
        }
    };

    /**
     * Posted on the main looper by startEstablishedTest after the configured delay. It sets the
     * flag before removing the queued test, so a test that is already running stops re-posting,
     * and then disconnects. While the flag is set, onTunnelDisconnected reports -2 instead of the
     * core's reason.
     */
    private final Runnable establishedTestTimeoutTask = new Runnable() {
        @Override
        public void run() {
            establishedTestTimedOut = true;
            backgroundHandler.removeCallbacks(establishedTestTask);
            logE("disconnect by SDK: disconnect when established test timeout");
            disconnect();
        }

    };

    /**
     * Volatile because it is written on the main looper and read by establishedTestTask on the
     * background thread. Cleared by mainHandler message 2 and by notifyConnecting.
     */
    private volatile boolean establishedTestTimedOut = false;

    /**
     * Dispatches the numeric messages sent to it; it is exposed through getMainHandler. Message 1
     * drops the established state, 2 starts the established check, 3 retries tunnel creation, 9
     * handles a revoke, and 1002 and 1003 attach and detach the service Handler. Any other what
     * value is only logged.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            logD("handler what: " + msg.what);
            switch (msg.what) {
                case 1: {
                    // Falls back from status 200 to the current connection state. A tunnel restart
                    // is requested only under net block, while no disconnect was requested and the
                    // state is not 4.
                    tunnelReady = false;
                    if (realtimeInfo != null && realtimeInfo.getCurrentStatus() == 200) {
                        realtimeInfo.setCurrentStatus(connectionState);
                    }
                    if (config.isNetBlock() && !disconnectRequested && connectionState != 4) {
                        sendServiceMessage();
                    }
                    break;
                }
                case 2: {
                    // Reset before each check so a timeout left over from an earlier tunnel cannot
                    // cut this one short. Without a test host, the tunnel counts as established at
                    // once.
                    establishedTestTimedOut = false;
                    if (config.isEstablishedTest() && !TextUtils.isEmpty(config.get("config_established_test_host", ""))) {
                        startEstablishedTest();
                    } else {
                        onTunnelEstablished();
                    }
                    break;
                }
                case 3: {
                    logE("retryCount: " + retryCount);
                    // Allows three re-creations, each 3 s later and only if the status is still 3.
                    // With retryCount 0, 1 and 2 a service message is sent and the count rises;
                    // the next message 3 finds 3 and relogs in with the stored account.
                    if (retryCount < 3) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                logE("getCurrentStatus: " + realtimeInfo.getCurrentStatus());
                                if (realtimeInfo != null && realtimeInfo.getCurrentStatus() == 3) {
                                    sharedInstance().logE("HC_CREATE_TUN_FAIL: " + retryCount);
                                    retryCount++;
                                    sendServiceMessage();
                                }
                            }
                        }, 3000L);
                    } else {
                        logE("disconnect retryCount: " + retryCount);
                        logE("relogin!!!!!!!!!!!!!!!! ");
                        tunnelReady = false;
                        relogin(baseInfo.getAccount());
                    }
                    break;
                }
                case 9: {
                    // Only with the revoke-to-disconnect option set: arms a five-tick countdown
                    // during which the poll will not clear vpnRevoked, tells observers, then
                    // cancels a login still at status 2 or disconnects otherwise.
                    if (config.isOnRevokeToDisconnect()) {
                        synchronized (eventLock) {
                            revokeCountdown = 5;
                            vpnRevoked = true;
                            EventObserver[] objects = observers.toArray(new EventObserver[0]);
                            for (EventObserver ob : objects) {
                                if (ob != null) {
                                    ob.onTunnelRevoke(true);
                                }
                            }
                        }
                        if (realtimeInfo.getCurrentStatus() == 2) {
                            cancelLogin();
                        } else {
                            disconnect();
                        }
                    }
                    break;
                }
                case 1002: {
                    // msg.obj must be a Handler; it becomes serviceHandler, the target of every
                    // service message.
                    setServiceHandler((Handler) msg.obj);
                    break;
                }
                case 1003: {
                    clearServiceHandler();
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Private; the single instance comes from InstanceHolder. The main-looper loop re-posts itself
     * every pollInterval ms, but it returns without re-posting when it finds initialized false, so
     * the loop keeps running only if init succeeded before its first run. destroy ends the loop by
     * clearing mainHandler.
     */
    @SuppressLint("HandlerLeak")
    private CmapiImpl() {
        // periodic polling of realtime info and revoke state
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The log threads are synced with the log level on each tick, before the
                // initialized check.
                updateLogThreads();
                if (!initialized) {
                    return;
                }
                // Starts any event thread that was published without being started.
                if (eventReadThread != null && !eventReadThread.isAlive()) {
                    eventReadThread.start();
                }
                if (eventHandleThread != null && !eventHandleThread.isAlive()) {
                    eventHandleThread.start();
                }
                // Realtime polling and the observer updates happen only while baseInfo reports
                // status 3.
                if (baseInfo != null && baseInfo.getStatus() == 3) {
                    pollRealtimeInfo();
                    if (observers.size() > 0) {
                        synchronized (eventLock) {
                            for (EventObserver ob : observers.toArray(new EventObserver[0])) {
                                if (ob != null) {
                                    ob.onRealTimeInfoChanged(realtimeInfo);
                                }
                            }
                        }
                    }
                }
                // Worked example: message 9 sets the countdown to 5, five ticks bring it to 0, and
                // the sixth tick, about six seconds later, clears vpnRevoked if no VPN network is
                // left. Otherwise it checks again on every tick.
                if (config.isOnRevokeToDisconnect()) {
                    if (revokeCountdown <= 0) {
                        if (!hasVpnNetwork() && vpnRevoked) {
                            logE("Revoke: false");
                            synchronized (eventLock) {
                                vpnRevoked = false;
                                for (EventObserver ob : observers.toArray(new EventObserver[0])) {
                                    if (ob != null) {
                                        ob.onTunnelRevoke(false);
                                    }
                                }
                            }
                        }
                    } else {
                        revokeCountdown--;
                    }
                }
                mainHandler.postDelayed(this, pollInterval);
            }
        });
        // Only the net-block key is handled: the new value goes into config and a restart message
        // goes to the service. saveConfigBoolean with that key reaches this listener because it
        // writes the same sdvn preferences.
        prefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                switch (key) {
                    case "config_b_inet_auto_block": {
                        config.setNetBlock(sharedPreferences.getBoolean(key, false));
                        sendServiceMessage();
                        break;
                    }
                }
            }
        };
    }


    /**
     * Called by EventReadThread with -1. Any exception becomes an empty string, which the thread
     * treats as no event.
     */
    private String readEvents(int len) {
        try {
            if (coreIo == null) {
                coreIo = new CoreIo();
            }
            return coreIo.readEvents(len);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Called by LogReadThread with 5. A failure returns an empty string, which the thread skips.
     */
    private String readLogs(int len) {
        try {
            return coreIo.readLogs(len);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    @NonNull
    private List<Route> collectRoutes() {
        Set<Route> set = new HashSet<>();
        List<Route> routes = loadRoutes();
        if (config.isUseSubnets() && routes.size() == 1 && "0.0.0.0".equals(routes.get(0).net)) {
            set.addAll(getSubnetRoutes());
            logD("used subnets!");
        } else {
            set.addAll(routes);
            set.addAll(getSubnetRoutes());
            logD("used routes!");
        }
        // net block routes all traffic through the tunnel
        if (config.isNetBlock()) {
            set.add(new Route("0.0.0.0", 0));
        }
        return new ArrayList<>(set);
    }


    /**
     * True when any network has both internet capability and VPN transport, as judged by
     * NetworkCapabilityChecks. Below API 21, where getAllNetworks is missing, and on any
     * exception, the result is false.
     */
    private boolean hasVpnNetwork() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                android.net.Network[] an = cm.getAllNetworks();
                if (an == null) {
                    return false;
                }
                for (android.net.Network n : an) {
                    NetworkCapabilities nc = cm.getNetworkCapabilities(n);
                    if (NetworkCapabilityChecks.hasInternet(nc) && NetworkCapabilityChecks.isVpn(nc)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reports 2021 to the pending login listener when a permission request ends without the needed
     * permission.
     */
    private void notifyPermissionDenied() {
        final ResultListener loginListener1 = loginListener;
        if (loginListener1 != null) {
            loginListener1.onError(2021);
        }
    }

    /**
     * Rebuilds realtimeInfo's smart-node selection from getDevices, which leaves out gateways,
     * keeping those that BaseInfo lists as selected. An empty snid sets the selection to null.
     */
    private void updateSmartNodeSelection() {
        if (!TextUtils.isEmpty(baseInfo.getSnid())) {
            ArrayList<Device> selected = new ArrayList<>();
            for (Device device : getDevices()) {
                if (baseInfo.hadSelectedSn(device.getId())) {
                    selected.add(device);
                }
            }
            realtimeInfo.setCurrentSmartNode(selected);
        } else {
            realtimeInfo.setCurrentSmartNode(null);
        }
    }

    /**
     * Runs only while connected (state 3). It sends cmd 1, stores latency and online duration, and
     * uses them to restart the tunnel service. Errors are only logged, so a partial reply leaves
     * the earlier values in place.
     */
    private void pollRealtimeInfo() {
        if (isConnected()) {
            try {
                JSONObject parameters = new JSONObject();
                parameters.put("cmd", 1);
                String result = coreIo.invoke(parameters.toString());
                if (realtimeInfo == null) {
                    realtimeInfo = new RealtimeInfo();
                }
                JSONObject rootObj = (JSONObject) new JSONTokener(result).nextValue();
                if (rootObj.has("data") && !rootObj.isNull("data")) {
                    JSONObject data = rootObj.getJSONObject("data");
                    if (data.has("network_status") && !data.isNull("network_status")) {
                        JSONObject networkStatus = data.getJSONObject("network_status");
                        realtimeInfo.setNetLatency(networkStatus.getInt("latency"));
                    }
                    realtimeInfo.setOnlineTime(data.getLong("duration"));
                    // On API 19, the service is started whenever the tunnel is not ready and no
                    // service Handler is attached. On any level, it is started again when latency
                    // exceeds 5000 while the tunnel is not ready. Both cases need the app in the
                    // foreground and VPN consent.
                    if (!tunnelReady && Build.VERSION.SDK_INT == 19 && serviceHandler == null && isApplicationInForeground() && hasVpnPermission(context)) {
                        startConnectionService();
                    }
                    if (!tunnelReady && isApplicationInForeground() && realtimeInfo.getNetLatency() > 5000 && hasVpnPermission(context)) {
                        startConnectionService();
                    }
                    // After more than 60 s online, the reconnect counter starts again from zero.
                    if (realtimeInfo.getOnlineTime() > 60L && reconnectCount > 0) {
                        reconnectCount = 0;
                    }
                }
            } catch (Exception e) {
                logE(e.toString());
            }
        }
    }

    /**
     * Sends what 1 on API 19 and what 4 elsewhere to the attached service Handler. It returns
     * false without sending when a disconnect was requested or no Handler is attached.
     */
    private boolean sendServiceMessage() {
        if (disconnectRequested) {
            return false;
        }
        Handler handler = serviceHandler;
        if (handler != null) {
            if (Build.VERSION.SDK_INT == 19) {
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(4);
            }
            return true;
        }
        return false;
    }


    /**
     * Nulls both the thread and the handler so the next background post builds a fresh pair.
     * Failures while quitting are only printed.
     */
    private void stopBackgroundThread() {
        try {
            HandlerThread thread = backgroundThread;
            if (thread != null) {
                ResultHandler.quitThread(thread);
                backgroundThread = null;
                backgroundHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets other components send the what codes that mainHandler handles.
     */
    public Handler getMainHandler() {
        return mainHandler;
    }


    /**
     * 使用账号密码登录
     *
     * @param account       账号
     * @param password      密码
     * @param auxAuthMode   登录加固模式
     * @param auxAuthValue  辅助认证值
     * @param authRetries   重新登录次数
     * @param listener      登录回调接口
     */
    @Override
    public void login(String account, String password, int auxAuthMode, String auxAuthValue, int authRetries, ResultListener listener) {
        // Every login overload ends in startLogin. Overloads without authRetries pass 0, which
        // leaves login_retries out of the request.
        login(account, password, "", "", false, auxAuthMode, auxAuthValue, 1, authRetries, listener);
    }


    /**
     * 使用code登录
     *
     * @param code          auth_code
     * @param authRetries   重新登录次数
     * @param loginListener 登录回调接口
     */
    @Override
    public void loginByCode(String code, int authRetries, ResultListener loginListener) {
        // The code travels as thirdCode, which makes startLogin send third_code instead of account
        // and password.
        login("", "", code, "", false, 0, null, 4, authRetries, loginListener);
    }


    /**
     * 使用短信验证码登录
     *
     * @param account     账号
     * @param code        短信验证码
     * @param authRetries 重新登录次数
     * @param listener    登录回调接口
     */
    @Override
    public void loginBySms(String account, String code, int authRetries, ResultListener listener) {
        login(account, code, "", "", false, 0, null, 2, authRetries, listener);
    }


    /**
     * 使用ticket登录
     *
     * @param ticket      凭证
     * @param authRetries 重新登录次数
     * @param listener    登录回调接口
     */
    @Override
    public void loginByTicket(String ticket, int authRetries, ResultListener listener) {
        // The ticket is sent in the account field with authMethod 3.
        login(ticket, "", "", "", false, 0, null, 3, authRetries, listener);
    }

    /**
     * 使用token登录
     *
     * @param token       token
     * @param tokenSrc    登陆凭证
     * @param authRetries 重新登录次数
     * @param listener    登录回调接口
     */
    @Override
    public void loginByToken(String token, String tokenSrc, int authRetries, ResultListener listener) {
        // The token goes in the account field and tokenSrc as authData, so auth_data replaces
        // password; method 101 also skips the blank-account check.
        login(token, "", "", tokenSrc, false, 0, null, 101, authRetries, listener);
    }

    /**
     * 使用账号密码登录
     *
     * @param account       账号
     * @param password      密码
     * @param auxAuthMode   登录加固模式
     * @param auxAuthValue1 辅助认证值
     * @param loginListener 登录回调接口
     */
    @Override
    public void login(String account, String password, int auxAuthMode, String auxAuthValue1, ResultListener loginListener) {
        login(account, password, "", "", false, auxAuthMode, auxAuthValue1, 1, loginListener);
    }


    /**
     * 使用code登录
     *
     * @param code          auth_code
     * @param loginListener 登录回调接口
     */
    @Override
    public void loginByCode(String code, ResultListener loginListener) {
        login("", "", code, "", false, 0, null, 4, loginListener);
    }

    /**
     * 使用短信验证码登录
     *
     * @param account  账号
     * @param code     短信验证码
     * @param listener 登录回调接口
     */
    @Override
    public void loginBySms(String account, String code, ResultListener listener) {
        login(account, code, "", "", false, 0, null, 2, listener);
    }


    /**
     * 使用ticket登录
     *
     * @param ticket   票据
     * @param listener 登录回调接口
     */
    @Override
    public void loginByTicket(String ticket, ResultListener listener) {
        login(ticket, "", "", "", false, 0, null, 3, listener);
    }


    /**
     * 使用token登录
     *
     * @param token       token
     * @param tokenSrc    登陆凭证
     * @param tokenType   凭证类型
     * @param authRetries 重新登录次数
     * @param listener    登录回调接口
     */
    @Override
    public void loginByToken(String token, String tokenSrc, String tokenType, int authRetries, ResultListener listener) {
        // Only the token overloads that take tokenType call startLogin directly, which is how the
        // type reaches auth_data_type.
        startLogin(token, "", "", tokenSrc, false, 0, null, tokenType, 101, authRetries, listener);
    }


    /**
     * 使用账号密码登录
     *
     * @param account       账号
     * @param password      密码
     * @param authRetries   重新登录次数
     * @param listener      登录回调接口
     */
    @Override
    public void login(String account, String password, int authRetries, ResultListener listener) {
        login(account, password, "", "", false, 0, null, 1, authRetries, listener);
    }


    /**
     * 使用token登录
     *
     * @param token     token
     * @param tokenSrc  登陆凭证
     * @param tokenType 凭证类型
     * @param listener  登录回调接口
     */
    @Override
    public void loginByToken(String token, String tokenSrc, String tokenType, ResultListener listener) {
        startLogin(token, "", "", tokenSrc, false, 0, null, tokenType, 101, 0, listener);
    }


    /**
     * 使用账号密码登录
     *
     * @param account            账号
     * @param password           密码
     * @param thirdCode          第三方码
     * @param authData           登陆凭证
     * @param hashedPassword     密码是否为单次哈希后结果
     * @param auxAuthMode        登录加固模式
     * @param auxAuthValue1      辅助认证值
     * @param authMethod         登录方式  2=Sms , 3=ticket , 4=auth_code, 1=account+password, 101=token
     * @param listener           登录回调接口
     */
    @Override
    public void login(String account, String password, String thirdCode, String authData, boolean hashedPassword, int auxAuthMode, String auxAuthValue1, int authMethod, ResultListener listener) {
        startLogin(account, password, thirdCode, authData, hashedPassword, auxAuthMode, auxAuthValue1, "", authMethod, 0, listener);
    }


    /**
     * 使用token登录
     *
     * @param token    token
     * @param tokenSrc 登陆凭证
     * @param listener 登录回调接口
     */
    @Override
    public void loginByToken(String token, String tokenSrc, ResultListener listener) {
        login(token, "", "", tokenSrc, false, 0, null, 101, listener);
    }


    /**
     * 使用账号密码登录
     *
     * @param account  账号
     * @param password 密码
     * @param listener 登录回调接口
     */
    @Override
    public void login(String account, String password, ResultListener listener) {
        login(account, password, "", "", false, 0, null, 1, listener);
    }


    /**
     * 使用账号密码登录
     *
     * @param account            账号
     * @param password           密码
     * @param hashedPassword     密码是否为单次哈希后结果
     * @param authRetries        重新登录次数
     * @param listener           登录回调接口
     */
    @Override
    public void login(String account, String password, boolean hashedPassword, int authRetries, ResultListener listener) {
        login(account, password, "", "", hashedPassword, 0, null, 1, authRetries, listener);
    }


    /**
     * 使用账号密码登录
     *
     * @param account            账号
     * @param password           密码
     * @param hashedPassword     密码是否为单次哈希后结果
     * @param loginListener      登录回调接口
     */
    @Override
    public void login(String account, String password, boolean hashedPassword, ResultListener loginListener) {
        login(account, password, "", "", hashedPassword, 0, null, 1, loginListener);
    }


    /**
     * 使用账号密码登录
     *
     * @param account            账号
     * @param password           密码
     * @param thirdCode          第三方码
     * @param authData           登陆凭证
     * @param hashedPassword     密码是否为单次哈希后结果
     * @param auxAuthMode        登录加固模式
     * @param auxAuthValue1      辅助认证值
     * @param authMethod         登录方式  2=Sms , 3=ticket , 4=auth_code, 1=account+password, 101=token
     * @param authRetries        重新登录次数
     * @param listener           登录回调接口
     */
    public void login(String account, String password, String thirdCode, String authData, boolean hashedPassword, int auxAuthMode, String auxAuthValue1, int authMethod, int authRetries, ResultListener listener) {
        startLogin(account, password, thirdCode, authData, hashedPassword, auxAuthMode, auxAuthValue1, "", authMethod, authRetries, listener);
    }

    /**
     * 触发实际登录
     *
     * @param account      账号
     * @param password     密码
     * @param thirdCode    第三方码
     * @param authData     登陆凭证
     * @param hashedPassword 是否是单md5加密后传输
     * @param auxAuthMode 辅助认证模式
     * @param auxAuthValue1 辅助认证值
     * @param authDataType  凭证类型
     * @param authMethod 认证方式
     * @param authRetries 重新登录次数
     * @param listener 登录回调接口
     */
    private void startLogin(String account, String password, String thirdCode, String authData, boolean hashedPassword, int auxAuthMode, String auxAuthValue1, String authDataType, int authMethod, int authRetries, ResultListener listener) {
        // Rejects with 2022 before init and with -1 when already connected; both rejections happen
        // only when there is a listener to report to.
        if (!initialized && listener != null) {
            listener.onError(2022);
            return;
        }
        sendNetworkInfo();

        if (isConnected() && listener != null) {
            listener.onError(-1);
            return;
        }

        // Clearing both flags lets startConnectionService and sendServiceMessage act again for
        // this attempt. Under net block with VPN consent, the service can start before the
        // credentials are even checked.
        loginCancelled = false;
        disconnectRequested = false;
        if (config.isNetBlock() && hasVpnPermission(context)) {
            startConnectionService();
        }
        // reset local reconnect counter
        if (reconnectCount > 3) {
            // For example, a count of 5 becomes 2; counts of 3 or less are kept.
            reconnectCount = 2;
        }
        // Token logins (101) may leave the account blank; every other method needs an account or a
        // third-party code. These throws happen after the flags above were reset and the service
        // may have been started.
        if ((authMethod != 101) && isBlank(account) && isBlank(thirdCode)) {
            throw new IllegalArgumentException(
                    "The method login() parameter: 'account' cannot be null.");
        }

        if (listener == null) {
            throw new IllegalArgumentException(
                    "The method login() parameter: 'listener' cannot be null.");
        }

        // With revoke-to-disconnect on, a revoked tunnel or any live VPN network blocks the login:
        // observers get onTunnelRevoke(true) and the listener gets 2020.
        if (vpnRevoked || hasVpnNetwork()) {
            if (config.isOnRevokeToDisconnect()) {
                synchronized (eventLock) {
                    EventObserver[] objects = observers.toArray(new EventObserver[0]);
                    for (EventObserver ob : objects) {
                        if (ob != null) {
                            ob.onTunnelRevoke(true);
                        }
                    }
                }
                listener.onError(2020);
                return;
            }
        }
        // Stored before the request so that permission denial (2021), login errors and the state-4
        // disconnect reason can reach it; onConnectSucceeded clears it.
        loginListener = listener;
        try {
            sendNetworkInfo();
            JSONObject parameters = new JSONObject();
            parameters.put("cmd", 4);
            // device_sn is added only when a UUID is stored.
            String uuid = SystemInformation.loadUUID(context);
            if (!TextUtils.isEmpty(uuid)) {
                parameters.put("device_sn", uuid);
            }
            // Credential layout: without thirdCode, the request holds account plus either password
            // or, when authData is set, auth_data; with thirdCode, it holds only third_code. For
            // example, loginBySms sends the account and the SMS code as password.
            if (TextUtils.isEmpty(thirdCode)) {
                parameters.put("account", account);
                if (TextUtils.isEmpty(authData)) {
                    parameters.put("password", password);
                } else {
                    parameters.put("auth_data", authData);
                }
            } else {
                parameters.put("third_code", thirdCode);
            }
            parameters.put("hashed_password", hashedPassword);
            parameters.put("auxAuthMode", auxAuthMode);
            // auth_data_type is sent only for token logins with a non-empty type.
            if (!TextUtils.isEmpty(authDataType) && (101 == authMethod)) {
                parameters.put("auth_data_type", authDataType);
            }
            parameters.put("auxAuthValue", auxAuthValue1);
            parameters.put("auth_method", authMethod);
            // The AS host and port are sent only when set through setLoginAsHost or
            // setLoginAsHostAndPort; a port of 0 counts as unset.
            if (!TextUtils.isEmpty(asHost)) {
                parameters.put("as_host", asHost);
            }
            if (asPort != 0) {
                parameters.put("as_port", asPort);
            }
            if (authRetries > 0) {
                parameters.put("login_retries", authRetries);
            }

            // Hands the finished request to the permission gate, which runs the login now or after
            // a permission prompt.
            parseLoginRequest(parameters);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building the request is reported as 2017.
            listener.onError(2017);
        }

    }


    /**
     * 构建TUN虚拟网卡参数
     */
    @Nullable
    public TunnelParams buildTunnelParams() {
        if (baseInfo == null || baseInfo.getStatus() != 3) {
            return null;
        }
        BaseInfo tempInfo = getBaseInfo();
        TunnelParams vt = new TunnelParams();
        String vip = tempInfo.getVip();
        if ("0.0.0.0" == vip || (vip != null && vip.equals("0.0.0.0"))) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (realtimeInfo != null && realtimeInfo.getCurrentStatus() == 3) {
                        sendServiceMessage();
                    }
                }
            }, 500L);
            return null;
        }
        // collectRoutes reloads protectSocks as a side effect, so routes must be set before
        // protectSocks is read.
        vt.setVip(tempInfo.getVip());
        vt.setRoutes(collectRoutes());
        vt.setProtectSocks(protectSocks);
        vt.setGateway(tempInfo.getGateway().vip);
        vt.setAddDns(config.isAddDNS());
        vt.setAppName(appName);
        vt.setPrefixLength(CommonUtils.calcPrefixLengthByNetMask(tempInfo.getVmask()));
        BaseInfo.Tunnel tunnel = tempInfo.getTunnel();
        // The MTU defaults to 1380 when the tunnel block is missing or reports 0.
        int mtu = (tunnel == null || tunnel.mtu == 0) ? 1380 : tunnel.mtu;
        vt.setMtu(mtu);
        vt.setNetBlock(config.isNetBlock());
        logD(vt.toString());
        return vt;
    }

    @SuppressLint("WifiManagerPotentialLeak")
    private String getBroadcastAddress(Context context) {
        String address = "";
        try {
            address = InetAddress.getByName("255.255.255.255").getHostAddress();
            // Before API 24, the application context is used for the WifiManager lookup.
            WifiManager wifiManager = (WifiManager) (Build.VERSION.SDK_INT < 24 ? context.getApplicationContext()
                    : context).getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo;
            if (wifiManager != null) {
                dhcpInfo = wifiManager.getDhcpInfo();
            } else {
                dhcpInfo = null;
            }
            if (dhcpInfo == null) {
                return address;
            }
            int ipAddress = dhcpInfo.ipAddress;
            int netmask = dhcpInfo.netmask;
            // & binds tighter than |, so this is ~netmask | (ipAddress & netmask).
            int broadcast = ~netmask | ipAddress & netmask;
            byte[] quads = new byte[4];
            for (int k = 0; k < 4; k++) {
                // Writes the lowest byte of the int into the first octet and moves up eight bits
                // per octet.
                quads[k] = (byte) (broadcast >> k * 8 & 0xff);
            }
            return InetAddress.getByAddress(quads).getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
            return address;
        }
    }

    /**
     * 搜索局域网内的设备
     */
    @NonNull
    @Override
    public List<LocalDevice> SearchLocalDevice(Context context) {
        // Sends cmd 16 with the broadcast address and need_sync false. A non-zero result returns
        // an empty list, and a failure partway through returns the devices parsed so far. Each
        // field is copied only when present, so absent keys leave the LocalDevice defaults.
        List<LocalDevice> devices = new ArrayList<>();
        String broadcastIp = getBroadcastAddress(context);
        // Empty only when even the fixed broadcast address could not be built.
        if (broadcastIp.isEmpty()) {
            return devices;
        }
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("cmd", 16);
            parameters.put("broadcast_ip", broadcastIp);
            parameters.put("need_sync", false);
            String result = coreIo.invoke(parameters.toString());
            JSONTokener jsonParser = new JSONTokener(result);
            JSONObject rootObj = (JSONObject) jsonParser.nextValue();
            if (rootObj.getInt("result") != 0) {
                return devices;
            }
            if (rootObj.has("devices") && !rootObj.isNull("devices")) {
                JSONArray jsonArray = rootObj.getJSONArray("devices");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObject = jsonArray.getJSONObject(i);
                    LocalDevice device = new LocalDevice();
                    if (itemObject.has("deviceId")) {
                        device.setDeviceId(itemObject.getString("deviceId"));
                    }
                    if (itemObject.has("deviceSn")) {
                        device.setDeviceSn(itemObject.getString("deviceSn"));
                    }
                    if (itemObject.has("appId")) {
                        device.setAppId(itemObject.getString("appId"));
                    }
                    if (itemObject.has("deviceCode")) {
                        device.setDeviceCode(itemObject.getInt("deviceCode"));
                    }
                    if (itemObject.has("device_ip")) {
                        device.setDeviceIp(itemObject.getString("device_ip"));
                    }
                    if (itemObject.has("name")) {
                        device.setName(itemObject.getString("name"));
                    }
                    if (itemObject.has("ver")) {
                        device.setVer(itemObject.getString("ver"));
                    }
                    if (itemObject.has("vip")) {
                        device.setVip(itemObject.getString("vip"));
                    }
                    if (itemObject.has("status")) {
                        device.setStatus(itemObject.getInt("status"));
                    }
                    if (itemObject.has("disconnect_reason")) {
                        device.setDisconnectReason(itemObject.getInt("disconnect_reason"));
                    }
                    if (itemObject.has("pre_auth_step")) {
                        device.setPreAuthStep(itemObject.getInt("pre_auth_step"));
                    }
                    if (itemObject.has("pre_auth_code")) {
                        device.setPreAuthCode(itemObject.getInt("pre_auth_code"));
                    }
                    if (itemObject.has("pre_disconnect_reason")) {
                        device.setPreDisconnectReason(itemObject.getInt("pre_disconnect_reason"));
                    }
                    if (itemObject.has("partnerId")) {
                        device.setPartnerId(itemObject.getString("partnerId"));
                    }
                    if (itemObject.has("disco_token")) {
                        device.setDiscoToken(itemObject.getString("disco_token"));
                    }
                    devices.add(device);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devices;
    }

    /**
     * 添加第三方authenticationServers监听
     *
     * @param listener AuthenticationServers 监听
     */
    @Override
    public void addASNotifyListener(ASNotifyListener listener) {
        // The map is created outside the lock, and a listener already present is not added twice.
        // Keys are weak, so a listener with no other reference can be dropped and stop receiving
        // messages.
        if (asNotifyListeners == null) {
            asNotifyListeners = new WeakHashMap<>();
        }
        synchronized (asNotifyLock) {
            if (!asNotifyListeners.containsKey(listener)) {
                asNotifyListeners.put(listener, 0);
            }
        }
    }

    /**
     * 添加连接状态监听
     *
     * @param listener 连接状态回调接口
     */
    @Override
    public void addConnectionStatusListener(ConnectStatusListener listener) {
        // Same pattern as addASNotifyListener. Registered listeners get onConnecting,
        // onEstablished, onDisconnecting and onDisconnected; ConnectStatusListenerPlus listeners
        // also get onConnected and onAuthenticated.
        if (connectionListeners == null) {
            connectionListeners = new WeakHashMap<>();
        }
        synchronized (connectionLock) {
            if (!connectionListeners.containsKey(listener)) {
                connectionListeners.put(listener, 0);
            }
        }
    }

    /**
     * 添加智能路由器
     *
     * @param snId 智能路由器设备编号
     * @return 是否加入成功
     */
    @Override
    public boolean addSmartNode(String snId) {
        // BaseInfo returns the selection string with snId added, and the core must accept it
        // through cmd 12 before the local snid changes.
        return selectSmartNode(getBaseInfo().addAndGetNewSn(snId));
    }

    /**
     * Wraps the caller's object as apply_data of cmd 28. It returns true only for result 0, and
     * false for any other result or a failure.
     */
    @Override
    public boolean applyCommand(JSONObject applyData) {
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("cmd", 28);
            parameters.put("apply_data", applyData);
            String jsonStringResult = coreIo.invoke(parameters.toString());
            JSONTokener jsonParser = new JSONTokener(jsonStringResult);
            if (((JSONObject) jsonParser.nextValue()).getInt("result") == 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 取消登录
     */
    @Override
    public void cancelLogin() {
        // Acts only in states 2 and 9. loginCancelled is set before cmd 3 is sent, so a success
        // that arrives anyway is turned into a disconnect by onConnectSucceeded.
        if (connectionState == 2 || connectionState == 9) {
            loginCancelled = true;
            try {
                JSONObject parameters = new JSONObject();
                parameters.put("cmd", 3);
                String result = coreIo.invoke(parameters.toString());
                logD("cmd UC_CANCEL_LOGON  : result " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 清除已选智能路由器
     */
    @Override
    public boolean clearSmartNode() {
        // An empty id clears the selection; on success, updateSmartNodeSelection sets
        // realtimeInfo's smart node to null.
        return selectSmartNode("");
    }

    /**
     * 释放资源并停止业务线程
     */
    @Override
    public void destroy() {
        // Clears initialized first so startLogin rejects and the event threads wait at their next
        // pass. Then it notifies disconnection, stops the background thread, sends the disconnect
        // command, which sets disconnectRequested, and removes registrations.
        initialized = false;
        onTunnelDisconnected();
        stopBackgroundThread();
        disconnect();
        sendConnectMessage();
        ApplicationCallback.getInstance().unregister();
        if (context != null) {
            getConfigSP(context).unregisterOnSharedPreferenceChangeListener(prefChangeListener);
            config.commit(context);
        }
        if (networkReceiver != null && context != null) {
            networkReceiver.removeListener(networkChangeListener);
            networkReceiver.unregister(context);
        }
        stopConnectionService();
        // Removing all callbacks ends the poll loop and drops pending delayed work, such as the
        // established-test timeout and the delayed service starts.
        mainHandler.removeCallbacksAndMessages(null);
        // Threads are interrupted only while alive, and then forgotten.
        if (eventReadThread != null && eventReadThread.isAlive()) {
            eventReadThread.interrupt();
            eventReadThread = null;
        }
        if (eventHandleThread != null && eventHandleThread.isAlive()) {
            eventHandleThread.interrupt();
            eventHandleThread = null;
        }
        if (Build.VERSION.SDK_INT >= 23 && networkCallback != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                cm.unregisterNetworkCallback(networkCallback);
            }
        }
    }

    /**
     * 升级OTA文件
     *
     * @param ip 设备内网ip地址
     * @return 结果码
     */
    @Override
    public int deviceUpgrade(String ip) {
        // Returns the core's result for cmd 21, or 40001, the failure code used throughout this
        // class, when the call or parsing fails.
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("cmd", 21);
            parameters.put("ip", ip);
            parameters.put("need_sync", false);
            String result = coreIo.invoke(parameters.toString());
            logD("cmd:21 " + result);
            JSONTokener jsonParser = new JSONTokener(result);
            return ((JSONObject) jsonParser.nextValue()).getInt("result");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 40001;
    }

    /**
     * 主动断开连接
     */
    @Override
    public void disconnect() {
        // Sends cmd 8, asks the service to stop and only then sets disconnectRequested; if invoke
        // throws, none of the later steps run. The flag blocks service starts and service messages
        // until the next startLogin.
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("cmd", 8);
            String result = coreIo.invoke(parameters.toString());
            logD("cmd disconnect :" + result);
            stopConnectionService();
            disconnectRequested = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开发者ID
     */
    @Override
    public String getAppId() {
        return appId;
    }

    /**
     * 获取基本信息
     */
    @Override
    public BaseInfo getBaseInfo() {
        // Loads on first use. refreshBaseInfo leaves baseInfo non-null even when the core call or
        // parsing fails.
        if (baseInfo == null) {
            refreshBaseInfo();
        }
        return baseInfo;
    }

    /**
     * 获取配置
     */
    @Override
    public Config getConfig() {
        return config;
    }

    @Override
    public SharedPreferences getConfigSP(@NonNull Context context) {
        // All settings share the private preferences file sdvn, which is also the file the
        // net-block listener watches.
        return context.getSharedPreferences("sdvn", Context.MODE_PRIVATE);
    }

    /**
     * 获取路由冲突数量
     */
    @Override
    public int getConflictCount() {
        return conflictCount;
    }

    /**
     * 开发者创建时，设置的设备类型ID
     */
    @Override
    public int getDevClass() {
        return devClass;
    }

    @NonNull
    @Override
    public String getDevSN() {
        return "";
    }

    /**
     * 获取设备信息；id 和 device 均为 null 时刷新设备列表 (包括智能路由器、网关、虚拟设备)
     *
     * @param id     设备编号
     * @param device 用于填充的设备
     */
    @Override
    public void getDeviceById(String id, Device device) {
        // Two modes. With both id and device set, cmd 6 carries the id, and every returned entry,
        // from any of the four arrays, is parsed into the caller's device. With both null, the
        // whole device cache is rebuilt. A mixed call, with only one of them null, sends the
        // request but neither fills a device nor publishes anything.
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("cmd", 6);
            if (!isBlank(id)) {
                parameters.put("id", id);
            }
            String result = coreIo.invoke(parameters.toString());
            logD("device_info :>> " + result);
            JSONTokener jsonParser = new JSONTokener(result);
            JSONObject rootObj = (JSONObject) jsonParser.nextValue();
            List<Device> devices = new ArrayList<>();
            List<Device> smartnodes = new ArrayList<>();
            // Type codes: plain devices 1, smart nodes 50, gateways 100, virtual nodes 200.
            // contains relies on Device.equals, so an entry equal to one added from an earlier
            // array keeps the earlier type.
            if (rootObj.has("devices") && !rootObj.isNull("devices")) {
                JSONArray jsonArray = rootObj.getJSONArray("devices");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject deviceObj = jsonArray.getJSONObject(i);
                    if (id != null && device != null) {
                        parseDevice(deviceObj, device);
                    } else if (id == null && device == null) {
                        Device curDevice = new Device();
                        parseDevice(deviceObj, curDevice);
                        curDevice.setDeviceType(1);
                        if (!devices.contains(curDevice)) {
                            devices.add(curDevice);
                        }
                    }
                }
            }

            if (rootObj.has("smartnodes") && !rootObj.isNull("smartnodes")) {
                JSONArray jsonArray = rootObj.getJSONArray("smartnodes");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Smart-node, gateway and vnode entries are parsed inside their own try, so
                    // one bad entry is skipped. A bad plain-device entry ends the whole refresh
                    // through the outer catch.
                    try {
                        JSONObject deviceObj = jsonArray.getJSONObject(i);
                        if (id != null && device != null) {
                            parseDevice(deviceObj, device);
                        } else if (id == null && device == null) {
                            Device curDevice = new Device();
                            parseDevice(deviceObj, curDevice);
                            curDevice.setDeviceType(50);
                            // Smart nodes that BaseInfo lists as selected also form the current
                            // smart-node selection.
                            if (baseInfo.hadSelectedSn(curDevice.getId())) {
                                smartnodes.add(curDevice);
                            }
                            if (!devices.contains(curDevice)) {
                                devices.add(curDevice);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (rootObj.has("gateways") && !rootObj.isNull("gateways")) {
                JSONArray jsonArray = rootObj.getJSONArray("gateways");
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject deviceObj = jsonArray.getJSONObject(i);
                        if (id != null && device != null) {
                            parseDevice(deviceObj, device);
                        } else if (id == null && device == null) {
                            Device curDevice = new Device();
                            parseDevice(deviceObj, curDevice);
                            curDevice.setDeviceType(100);
                            if (!devices.contains(curDevice)) {
                                devices.add(curDevice);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (rootObj.has("vnodes") && !rootObj.isNull("vnodes")) {
                JSONArray jsonArray = rootObj.getJSONArray("vnodes");
                jsonArray.toString();
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject deviceObj = jsonArray.getJSONObject(i);
                        if (id != null && device != null) {
                            parseDevice(deviceObj, device);
                        } else if (id == null && device == null) {
                            Device curDevice = new Device();
                            parseDevice(deviceObj, curDevice);
                            curDevice.setDeviceType(200);
                            if (!devices.contains(curDevice)) {
                                devices.add(curDevice);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Publishes the new cache: it replaces the selection and the list contents, then on
            // the main looper re-selects the gateway as smart node if so configured and calls
            // onDeviceChanged on each observer.
            if (id == null && device == null) {
                realtimeInfo.setCurrentSmartNode(smartnodes);
                deviceList.clear();
                deviceList.addAll(devices);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (eventLock) {
                            // With use-gateway-as-SN on, the gateway id is selected whenever it
                            // differs from the current snid; two nulls count as equal.
                            if (config.isUseGatewayAsSn()) {
                                String snid = getBaseInfo().getSnid();
                                String gw = getBaseInfo().getGatewayId();
                                boolean sameSn = snid == gw || (snid != null && snid.equals(gw));
                                if (!sameSn) {
                                    sharedInstance().selectSmartNode(gw);
                                }
                            }
                            EventObserver[] objects = observers.toArray(new EventObserver[0]);
                            for (EventObserver ob : objects) {
                                if (ob != null) {
                                    ob.onDeviceChanged();
                                }
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            logE("SNTest 3.refreshDevices:" + e.toString());
        }
    }

    /**
     * 获取所有普通设备
     *
     * @return 设备列表
     */
    @NonNull
    @Override
    public List<Device> getDeviceList() {
        // Filters the cache by type code, keeping type 1 only.
        List<Device> tempList = new ArrayList<>();
        for (Device device : deviceList) {
            if (1 == device.getDeviceType()) {
                tempList.add(device);
            }
        }
        return tempList;
    }

    /**
     * 获取OTA文件更新信息
     *
     * @param ip 设备内网ip地址
     * @return OTA文件更新信息
     */
    @Nullable
    @Override
    public UpdateInfo getDeviceUpdateInfo(String ip) {
        // On result 0, Gson builds the object from the update_info string. Any other code leaves a
        // blank UpdateInfo carrying just that code, and an exception sets 40001.
        UpdateInfo updateInfo = new UpdateInfo();
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("cmd", 23);
            parameters.put("ip", ip);
            parameters.put("need_sync", false);
            String result = coreIo.invoke(parameters.toString());
            logD("cmd 23 -> " + result);
            JSONTokener jsonParser = new JSONTokener(result);
            JSONObject rootObj = (JSONObject) jsonParser.nextValue();
            int resultCode = rootObj.getInt("result");
            if (resultCode == 0) {
                String updateInfo1 = rootObj.getString("update_info");
                Gson gson = new Gson();
                updateInfo = gson.fromJson(updateInfo1, UpdateInfo.class);
                logD("cmd 23 ->  updateInfo1 " + updateInfo.toString());
            }
            updateInfo.setResult(resultCode);
        } catch (Exception e) {
            e.printStackTrace();
            updateInfo.setResult(40001);
        }
        logD("cmd 23 -> " + updateInfo.toString());
        return updateInfo;
    }

    /**
     * 获取所有可用设备 (智能路由器、虚拟设备、普通设备)
     *
     * @return 设备列表
     */
    @NonNull
    @Override
    public List<Device> getDevices() {
        List<Device> tempList = new ArrayList<>();
        for (Device device : deviceList) {
            if (1 == device.getDeviceType() || 50 == device.getDeviceType() || 200 == device.getDeviceType()) {
                tempList.add(device);
            }
        }
        return tempList;
    }

    /**
     * 获取所有网关设备
     *
     * @return 设备列表
     */
    @NonNull
    @Override
    public List<Device> getGateWayList() {
        List<Device> tempList = new ArrayList<>();
        for (Device device : deviceList) {
            if (100 == device.getDeviceType()) {
                tempList.add(device);
            }
        }
        return tempList;
    }

    /**
     * 获取本地AP的状态信息
     *
     * @param ip AP的虚拟局域网IP 或 127.0.0.1
     * @return AP状态信息
     */
    @Nullable
    @Override
    public LocalDeviceStatus getLocalDeviceStatus(String ip) {
        // Returns null on a non-zero result or on any exception, including a missing key inside
        // network_status, where all nine values are read as strings. A missing data object returns
        // an empty status instead.
        LocalDeviceStatus localDeviceStatus = new LocalDeviceStatus();
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("cmd", 17);
            parameters.put("ip", ip);
            String result = coreIo.invoke(parameters.toString());
            logD(result);
            JSONTokener jsonParser = new JSONTokener(result);
            JSONObject rootObj = (JSONObject) jsonParser.nextValue();
            int resultCode = rootObj.getInt("result");
            if (resultCode != 0) {
                return null;
            }
            if (rootObj.has("data") && !rootObj.isNull("data")) {
                JSONObject data = rootObj.getJSONObject("data");
                if (data.has("duration")) {
                    localDeviceStatus.setDuration(data.getString("duration"));
                }
                if (data.has("remote_maint")) {
                    localDeviceStatus.setRemoteMaint(data.getBoolean("remote_maint"));
                }
                if (data.has("network_status") && !data.isNull("network_status")) {
                    JSONObject network_status = data.getJSONObject("network_status");
                    localDeviceStatus.setRxBytes(network_status.getString("rx_bytes"));
                    localDeviceStatus.setRxSpeed(network_status.getString("rx_speed"));
                    localDeviceStatus.setTxBytes(network_status.getString("tx_bytes"));
                    localDeviceStatus.setTxSpeed(network_status.getString("tx_speed"));

                    localDeviceStatus.setDltRxBytes(network_status.getString("dlt_rx_bytes"));
                    localDeviceStatus.setDltRxSpeed(network_status.getString("dlt_rx_speed"));
                    localDeviceStatus.setDltTxBytes(network_status.getString("dlt_tx_bytes"));
                    localDeviceStatus.setDltTxSpeed(network_status.getString("dlt_tx_speed"));

                    localDeviceStatus.setLatency(network_status.getString("latency"));
                }
                if (data.has("new_version")) {
                    localDeviceStatus.setNew_version(data.getString("new_version"));
                }
                if (data.has("status")) {
                    localDeviceStatus.setStatus(data.getInt("status"));
                }
            }
        } catch (Exception e) {
            logE(e.getMessage());
            return null;
        }
        return localDeviceStatus;
    }

    /**
     * 获取所有可用网络
     *
     * @return 网络列表
     */
    @NonNull
    @Override
    public List<Network> getNetworkList() {
        return new ArrayList<>(networkList);
    }

    /**
     * 开发者创建时，设置的合作伙伴ID
     */
    @Override
    public String getPartnerId() {
        return partnerId;
    }

    /**
     * the latest realtime info (polled 1 second interval)
     */
    @Nullable
    @Override
    public RealtimeInfo getRealtimeInfo() {
        // Polls only when the field is null, and pollRealtimeInfo does nothing unless connected.
        if (realtimeInfo == null) {
            pollRealtimeInfo();
        }
        return realtimeInfo;
    }

    /**
     * 当前选中的智能路由器是否在线
     *
     * @return 存在 true, 否则 false
     */
    @Override
    public boolean getSmartNodeAlive() {
        // True when the cache holds a smart node (50) or a selectable gateway (100) whose id
        // equals the selected snid, ignoring case. A null snid never matches.
        boolean flag = false;
        for (int i = 0; i < deviceList.size(); ++i) {
            Device node = deviceList.get(i);
            if (50 == node.getDeviceType() || 100 == node.getDeviceType()) {
                if (100 == node.getDeviceType() && !node.getSelectable()) {
                    continue;
                }
                switch (node.getDeviceType()) {
                    case 50: {
                        if (node.getId().equalsIgnoreCase(baseInfo.getSnid())) {
                            flag = true;
                        }
                        break;
                    }
                    case 100: {
                        if (node.getId().equalsIgnoreCase(baseInfo.getSnid())) {
                            flag = true;
                        }
                        break;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * the latest smartnode list.
     *
     * @return 智能路由器列表
     */
    @NonNull
    @Override
    public List<Device> getSmartNodeList() {
        // Type 50 entries, selected or not.
        List<Device> tempList = new ArrayList<>();
        for (Device device : deviceList) {
            if (50 == device.getDeviceType()) {
                tempList.add(device);
            }
        }
        return tempList;
    }

    /**
     * 获取子网数量
     */
    @Override
    public int getSubnetsCount() {
        return subnetsCount;
    }

    /**
     * 获取所有虚拟设备 (VNode)
     *
     * @return 设备列表
     */
    @NonNull
    @Override
    public List<Device> getVNodeList() {
        // Type 200 entries only.
        List<Device> tempList = new ArrayList<>();
        for (Device device : deviceList) {
            if (200 == device.getDeviceType()) {
                tempList.add(device);
            }
        }
        return tempList;
    }

    /**
     *
     * @param context Context
     * @param appId 开发者ID
     * @param partnerId 合作伙伴ID
     * @param devClass 设备类型标识ID
     * @return 错误码
     */
    @Override
    public int init(Context context, String appId, String partnerId, int devClass) {
        // A null context throws before anything is stored. A blank appId or partnerId throws after
        // the context has already been kept.
        if (context == null) {
            throw new IllegalArgumentException("The method init() parameter: 'context' cannot be null.");
        }
        this.context = context;

        if (isBlank(appId)) {
            throw new IllegalArgumentException(
                    "The method init() parameter: 'appId' cannot be null or empty.");
        }
        if (isBlank(partnerId)) {
            throw new IllegalArgumentException(
                    "The method init() parameter: 'partnerId' cannot be null or empty.");
        }
        // Reloads system information before the device fields below are read from it. It also
        // registers the foreground tracker used by isApplicationInForeground, even if init then
        // fails.
        SystemInformation.reload(context);
        ApplicationCallback.getInstance().register(context);
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("cmd", 13);
            parameters.put("os_version", SystemInformation.os_version);
            parameters.put("cname", SystemInformation.dev_model);
            // An empty UUID is replaced by a fixed placeholder string.
            parameters.put("device_sn", TextUtils.isEmpty(SystemInformation.dev_uuid) ? "0xFFFFFFFF" : SystemInformation.dev_uuid);
            String path = context.getFilesDir().getAbsolutePath();
            logD("cmd\":13" + path);
            parameters.put("data_directory", path);
            // keep_vnet and notify_dlt come from the config current at this call; the stored
            // Config is only loaded afterwards, in the background task.
            parameters.put("keep_vnet", config.isKeepVnet());
            parameters.put("notify_dlt", config.isNotifyDlt());
            parameters.put("app_id", appId);
            parameters.put("partner_id", partnerId);
            parameters.put("device_class", devClass);
            String msg = parameters.toString();
            logE(msg);
            String result = coreIo.invoke(parameters.toString());
            coreIo.setLogLevel(config.getLogLevel());
            JSONTokener jsonParser = new JSONTokener(result);
            JSONObject rootObj = (JSONObject) jsonParser.nextValue();
            // Result 0 finishes the setup and returns 0, and any other result is returned as is. A
            // reply without result gives 1, and an exception gives 40001.
            if (rootObj.has("result")) {
                int resultCode = rootObj.getInt("result");
                if (resultCode == 0) {
                    initialized = true;
                    config.put("config_app_id", appId);
                    config.put("config_partner_id", partnerId);
                    config.put("config_dev_class", devClass);
                    this.appId = appId;
                    this.partnerId = partnerId;
                    this.devClass = devClass;
                    // Registering the network receiver here is what later lets sendNetworkInfo
                    // run; the listener then reports network changes to the core.
                    networkReceiver = new NetworkBroadcastReceiver();
                    networkReceiver.register(this.context);
                    networkReceiver.addListener(networkChangeListener);
                    try {
                        // The app label becomes the tunnel's app name; when the label resource is
                        // missing, the name falls back to SDVN.
                        appName = this.context.getResources().getString(this.context.getApplicationInfo().labelRes);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        appName = "SDVN";
                        logE(e.getMessage());
                    }

                    // The rest runs on the background thread: refresh base info, swap in the
                    // stored Config if one exists, start the event threads, then read the
                    // net-block preference and start the service when it is on.
                    postToBackground(new Runnable() {
                        @Override
                        public void run() {
                            refreshBaseInfo();
                            Config cf = Config.load(CmapiImpl.this.context);
                            if (cf != null) {
                                setConfig(cf);
                            }
                            // Each thread is started before it is published, so the main-thread
                            // poll never starts it a second time.
                            if (eventReadThread == null || !eventReadThread.isAlive()) {
                                EventReadThread read = new EventReadThread();
                                read.start();
                                eventReadThread = read;
                            }
                            if (eventHandleThread == null || !eventHandleThread.isAlive()) {
                                EventHandleThread handle = new EventHandleThread();
                                handle.start();
                                eventHandleThread = handle;
                            }
                            LogUtils.mDebuggable = 0;
                            SharedPreferences prefs = getConfigSP(context);
                            prefs.registerOnSharedPreferenceChangeListener(prefChangeListener);
                            // The preference value replaces whatever net-block flag the loaded
                            // Config carried.
                            config.setNetBlock(prefs.getBoolean("config_b_inet_auto_block", false));
                            if (config.isNetBlock()) {
                                startConnectionService();
                            }
                        }
                    });
                }
                return resultCode;
            }
            logE(result);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 40001;
        }
    }

    /**
     * @return 是否在前台 true, 否则false
     */
    @Override
    public boolean isApplicationInForeground() {
        return ApplicationCallback.getInstance().isApplicationInForeground();
    }

    /**
     * @return 是否已连接 true, 否则false。
     */
    @Override
    public boolean isConnected() {
        return (connectionState == 3);
    }

    /**
     * @return 是否未连接 true, 否则false。
     */
    @Override
    public boolean isDisconnected() {
        // States 0, 1 and 4 count as disconnected, and 2, 3 and values above 4 do not, so a state
        // can be neither connected nor disconnected.
        return (connectionState == 4 || connectionState < 2);
    }

    /**
     * @return 隧道是否已建立 true, 否则false。
     */
    @Override
    public boolean isEstablished() {
        // Status 200 is set only by onTunnelEstablished and dropped by mainHandler message 1.
        return (realtimeInfo != null && realtimeInfo.getCurrentStatus() == 200);
    }

    @Override
    public boolean isEstablishedTestTimeOut() {
        return establishedTestTimedOut;
    }

    /**
     * (全局流量) 是否启动
     */
    @Override
    public boolean isGlobalDlt() {
        return getBaseInfo().getDlt();
    }

    /**
     * (全局流量) 服务器支持
     */
    @Override
    public boolean isGlobalDltEnable() {
        // Bit 0 of the VIP feature mask: a value of 3 enables it, and 2 does not.
        return (getBaseInfo().getVipFeature() & 1) > 0;
    }

    /**
     * @return 是否被剥夺
     */
    @Override
    public boolean isRevoked() {
        // Also true whenever any VPN network with internet access exists, not only after a revoke
        // message.
        return (vpnRevoked || hasVpnNetwork());
    }

    @Override
    public void logD(String msg) {
        // All four levels go to the same callback, and the tag is not passed on.
        emitDebug(LOG_TAG, msg);
    }

    @Override
    public void logE(String msg) {
        emitError(LOG_TAG, msg);
    }

    @Override
    public void logI(String msg) {
        emitInfo(LOG_TAG, msg);
    }

    @Override
    public void logW(String msg) {
        emitWarn(LOG_TAG, msg);
    }

    /**
     * 设备重启
     *
     * @param ip 设备内网ip地址
     * @return 结果码
     */
    @Override
    public int rebootDevice(String ip) {
        // Returns the result of cmd 19, or 40001 on failure.
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("cmd", 19);
            parameters.put("ip", ip);
            String result = coreIo.invoke(parameters.toString());
            JSONTokener jsonParser = new JSONTokener(result);
            return ((JSONObject) jsonParser.nextValue()).getInt("result");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 40001;
    }

    /**
     * 刷新基本数据
     */
    @Override
    public void refreshBaseInfo() {
        // Replaces baseInfo from cmd 2 and copies a non-blank AS host into config as its base
        // host. On failure, an existing baseInfo is kept, or an empty one is created when there
        // was none.
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("cmd", 2);
            String result = coreIo.invoke(parameters.toString());
            baseInfo = infoParser.parseBaseInfo(result);
            String host = baseInfo.getASHost();
            if (!isBlank(host)) {
                Config cf = config;
                if (cf != null) {
                    cf.setBaseHost(host);
                }
            }
            logD("base info -->" + result);
        } catch (Exception e) {
            e.printStackTrace();
            if (baseInfo == null) {
                baseInfo = new BaseInfo();
            }
        }
    }

    /**
     * 刷新设备列表 (设备、智能路由器、网关、虚拟设备)
     */
    @Override
    public void refreshDevices() {
        getDeviceById(null, null);
    }

    /**
     * 重新登录
     */
    @Override
    public void relogin(String userName) {
        // A blank name sends cmd 22 without an account key. The reply is only logged.
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("cmd", 22);
            if (!isBlank(userName)) {
                parameters.put("account", userName);
            }
            String result = coreIo.invoke(parameters.toString());
            logD("cmd UC_USER_RELOGIN  : result " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除第三方authenticationServers监听
     *
     * @param listener AuthenticationServers 监听
     */
    @Override
    public void removeASNotifyListener(ASNotifyListener listener) {
        // A null listener or a map that was never created is ignored.
        if (asNotifyListeners != null && listener != null) {
            synchronized (asNotifyLock) {
                asNotifyListeners.remove(listener);
            }
        }
    }

    /**
     * 移除连接状态监听
     *
     * @param listener 连接状态回调接口
     */
    @Override
    public void removeConnectionStatusListener(ConnectStatusListener listener) {
        if (connectionListeners != null && listener != null) {
            synchronized (connectionLock) {
                connectionListeners.remove(listener);
            }
        }
    }

    /**
     * 移除智能路由器
     *
     * @param snId 智能路由器设备编号
     * @return 是否移除成功
     */
    @Override
    public boolean removeSmartNode(String snId) {
        // BaseInfo returns the selection string with snId removed, and the core must accept it
        // through cmd 12 before the local snid changes.
        String newList = getBaseInfo().removeAndGetNewSn(snId);
        return selectSmartNode(newList);
    }

    /**
     * 删除用户
     *
     * @param account 用户Id
     */
    @Override
    public boolean removeUser(String account) {
        // Sends cmd 15 with the account as acc. On result 0, baseInfo is reloaded; any failure
        // returns false without reloading.
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("cmd", 15);
            parameters.put("acc", account);
            String result = coreIo.invoke(parameters.toString());
            logD(result);
            JSONTokener jsonParser = new JSONTokener(result);
            JSONObject rootObj = (JSONObject) jsonParser.nextValue();
            int resultCode = rootObj.getInt("result");
            if (resultCode != 0) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        refreshBaseInfo();
        return true;
    }


    /**
     * 保存配置
     *
     * @param name  名称
     * @param value 值
     */
    @Override
    public void saveConfigBoolean(String name, boolean value) {
        // Needs init to have stored a context. The write is asynchronous (apply), and writing
        // config_b_inet_auto_block fires prefChangeListener, which updates net block and messages
        // the service.
        if (context == null) {
            throw new IllegalStateException("pls init!!!");
        }
        SharedPreferences storage = getConfigSP(context);
        SharedPreferences.Editor editor = storage.edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

    @Override
    public boolean selectSmartNode(String snid) {
        // result starts at -1, so any failure returns false. On 0, the local snid is updated
        // before the realtime selection is rebuilt, because updateSmartNodeSelection reads it.
        int result = -1;
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("cmd", 12);
            parameters.put("id", snid);
            String jsonStringResult = coreIo.invoke(parameters.toString());
            JSONTokener jsonParser = new JSONTokener(jsonStringResult);
            result = ((JSONObject) jsonParser.nextValue()).getInt("result");
            if (result == 0) {
                logD("Tunnel selectSmartNode!!!");
                baseInfo.getInformation().snid = snid;
                updateSmartNodeSelection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result == 0;
    }

    /**
     * set configuration
     *
     * @param cf Config
     */
    @Override
    public void setConfig(@NonNull Config cf) {
        // Only replaces the object; values already sent to the core, such as keep_vnet in init,
        // are not sent again.
        config = cf;
    }

    /**
     * (全局流量) 更改
     *
     * @param enable 是否启用全局流量
     * @return 设置结果
     */
    @Override
    public int setGlobalDlt(boolean enable) {
        // Returns -1 unless the server enables the feature and an option exists. Otherwise it
        // sends a copy with only dlt changed, so the other two fields go out unchanged, and
        // returns setOption's dlt status, where 0 means applied.
        if (isGlobalDltEnable()) {
            // resume from the current option of base information
            BaseInfo.Option option = getBaseInfo().getOption();
            if (option != null) {
                // cloned and update.
                BaseInfo.Option last = option.copy();
                last.dlt = enable;
                return setOption(last).getDlt();
            }
        }
        return -1;
    }

    /**
     * 设置日志回调接口
     *
     * @param callback LogCallback
     */
    @Override
    public void setLogCallback(LogCallback callback) {
        this.logCallback = callback;
    }

    /**
     * 设置日志等级
     *
     * @param level 日志等级
     */
    @Override
    public void setLogLevel(int level) {
        // Sets the core's level, then re-checks the log threads against config's log level.
        try {
            coreIo.setLogLevel(level);
            updateLogThreads();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置 login as host
     *
     * @param host 主机
     */
    @Override
    public void setLoginAsHost(String host) {
        asHost = host;
    }

    /**
     * 设置在SDK内登录的as
     *
     * @param as_host 登录AS
     * @param as_port 登录AS端口号
     */
    @Override
    public void setLoginAsHostAndPort(String as_host, int as_port) {
        // Stored for the next startLogin, which sends as_host and as_port when they are set.
        asHost = as_host;
        asPort = as_port;
    }

    /**
     * 设置选项
     *
     * @param option BaseInfo.Option
     * @return 配置结果
     */
    @NonNull
    @Override
    public BaseInfo.OptionResult setOption(BaseInfo.Option option) {
        // Sends all three option values in cmd 9 and reads back one status per field; each field
        // whose status is 0 is copied into baseInfo's option. On any failure, the result keeps its
        // defaults and nothing is copied.
        BaseInfo.OptionResult result = new BaseInfo.OptionResult();

        try {
            JSONObject parameters = new JSONObject();
            parameters.put("cmd", 9);

            parameters.put("autologin", option.autologin);
            parameters.put("dlt", option.dlt);
            parameters.put("algo_level", option.algo_level);

            String jsonStringResult = coreIo.invoke(parameters.toString());
            JSONTokener jsonParser = new JSONTokener(jsonStringResult);
            JSONObject rootObj = (JSONObject) jsonParser.nextValue();

            result.setAlgo_level(rootObj.getInt("algo_level"));
            result.setDlt(rootObj.getInt("dlt"));
            result.setAutologin(rootObj.getInt("autologin"));

            if (result.getDlt() == 0) {
                baseInfo.getOption().dlt = option.dlt;
            }
            if (result.getAlgo_level() == 0) {
                baseInfo.getOption().algo_level = option.algo_level;
            }
            if (result.getAutologin() == 0) {
                baseInfo.getOption().autologin = option.autologin;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * (算法级别) 更改
     *
     * @param level 算法级别
     * @return 设置结果
     */
    @Override
    public int setOptionAlgoLevel(int level) {
        // Uses the same gate and copy-then-send steps as setGlobalDlt, changing only algo_level.
        if (isGlobalDltEnable()) {
            BaseInfo.Option option = getBaseInfo().getOption();
            if (option != null) {
                BaseInfo.Option last = option.copy();
                last.algo_level = level;
                return setOption(last).getAlgo_level();
            }
        }
        return -1;
    }

    /**
     * 设置PAC选项
     *
     * @param enable   启用
     * @param file     文件名 (未使用)
     * @param negation 取否:true 忽略: false
     * @param items    过滤项
     */
    @Override
    public void setPacOptionEnable(boolean enable, String file, boolean negation, String[] items) {
        // The file argument is ignored, and an empty name is sent. items become the filter array,
        // so a null array throws inside the try and nothing is sent. The core's reply is not
        // checked.
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("cmd", 26);

            JSONObject options = new JSONObject();
            options.put("enable", enable);
            options.put("file", "");
            options.put("negation", negation);

            parameters.put("options", options);

            JSONArray filters = new JSONArray();
            for (String item : items) {
                filters.put(item);
            }

            parameters.put("items", filters);

            coreIo.invoke(parameters.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动获取本地AP日志
     *
     * @param ip AP的虚拟局域网IP 或 127.0.0.1
     * @param path 日志文件
     * @return 开始获取日志
     */
    @Override
    public boolean startGetLocalDeviceLog(String ip, String path) {
        // Sends cmd 18 with start true; stopGetLocalDeviceLog sends the same command with start
        // false and no ip.
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("cmd", 18);
            parameters.put("start", true);
            parameters.put("ip", ip);
            parameters.put("log_file", path);
            String jsonStringResult = coreIo.invoke(parameters.toString());
            JSONTokener jsonParser = new JSONTokener(jsonStringResult);
            int result = ((JSONObject) jsonParser.nextValue()).getInt("result");
            return result == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 停止VPN隧道服务
     *
     * @return 是否已发送停止消息
     */
    @Override
    public boolean stopConnectionService() {
        // Sends what 0 to the attached service Handler; without one, nothing is stopped and false
        // is returned.
        if (serviceHandler != null) {
            sharedInstance().emitWarn(LOG_TAG, "stopConnectionService.");
            serviceHandler.sendEmptyMessage(0);
            return true;
        }
        return false;
    }

    /**
     * 停止获取本地AP日志
     *
     * @return 停止获取日志
     */
    @Override
    public boolean stopGetLocalDeviceLog() {
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("cmd", 18);
            parameters.put("start", false);
            String jsonStringResult = coreIo.invoke(parameters.toString());
            JSONTokener jsonParser = new JSONTokener(jsonStringResult);
            int result = ((JSONObject) jsonParser.nextValue()).getInt("result");
            return result == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 订阅事件
     *
     * @param ob EventObserver
     */
    @Override
    public void subscribe(EventObserver ob) {
        // A null observer throws. A new observer is called back at once with onDeviceChanged and
        // onNetworkChanged on the caller's thread while eventLock is held; subscribing the same
        // observer again has no effect.
        if (ob == null) {
            throw new IllegalArgumentException("The method subscribe() parameter: 'observer' cannot be null.");
        }
        synchronized (eventLock) {
            if (!observers.contains(ob)) {
                observers.add(ob);
                ob.onDeviceChanged();
                ob.onNetworkChanged();
            }
        }
    }

    /**
     * 切换网络
     *
     * @param networkId      网络编号
     * @param switchListener 网络状态回调接口
     */
    @Override
    public void switchNetwork(String networkId, ResultListener switchListener) {
        // The listener is kept for event 3, which reports the final result through onError, 0
        // included. Asking for the current network id, ignoring case, sends an empty id. Results 0
        // and 23 wait for that event; any other code, or 40001 on failure, is reported at once.
        if (switchListener == null) {
            throw new IllegalArgumentException("The method switchNetwork() parameter: 'listener' cannot be null.");
        }
        logD("try switch network ");
        if (networkId.equalsIgnoreCase(baseInfo.getNetid())) {
            networkId = "";
        }
        this.switchListener = switchListener;
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("cmd", 7);
            parameters.put("id", networkId);
            String jsonStringResult = coreIo.invoke(parameters.toString());
            logD("revoke switch network: " + jsonStringResult);
            JSONTokener jsonParser = new JSONTokener(jsonStringResult);
            int result = ((JSONObject) jsonParser.nextValue()).getInt("result");
            if (result != 0 && result != 23) {
                logD("switch network error!!! : " + result);
                switchListener.onError(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            switchListener.onError(40001);
        }
    }

    /**
     * 开启/关闭 远程维护开关
     *
     * @param ip  AP的虚拟局域网IP
     * @param mod 模式 false 关闭， true 开启
     * @return 切换是否成功
     */
    @Override
    public boolean switchRemoteMaint(String ip, boolean mod) {
        // mod maps to rt_type 1 or 0, and the call returns true only for result 0.
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("cmd", 20);
            parameters.put("ip", ip);
            parameters.put("rt_type", (mod) ? 1 : 0);
            String jsonStringResult = coreIo.invoke(parameters.toString());
            JSONTokener jsonParser = new JSONTokener(jsonStringResult);
            int result = ((JSONObject) jsonParser.nextValue()).getInt("result");
            return result == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 取消订阅事件
     *
     * @param ob EventObserver
     */
    @Override
    public void unsubscribe(EventObserver ob) {
        // A null observer, or one that is not subscribed, is ignored.
        if (ob == null) {
            return;
        }
        synchronized (eventLock) {
            if (observers.contains(ob)) {
                observers.remove(ob);
            }
        }
    }

    /**
     * Loops without end: it waits while not initialized, reads the next event string, parses it
     * and queues objects that have an event key. Empty reads and parse errors are skipped, and the
     * loop goes on.
     */
    public class EventReadThread extends Thread {

        public EventReadThread() {
            super("SDVN_EVENT_READ");
        }

        @Override
        public void run() {
            while (true) {
                try {
                    while (!initialized) sleep(10L);
                    String result = readEvents(-1);
                    if (TextUtils.isEmpty(result)) {
                        continue;
                    }
                    logD(("result >>> " + result));
                    JSONTokener jsonParser = new JSONTokener(result);
                    JSONObject rootObject = (JSONObject) jsonParser.nextValue();
                    if (rootObject.has("event")) {
                        eventQueue.put(rootObject);
                    }
                } catch (Exception e) {
                    logE("e " + e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Pulls log text from the core and queues non-empty chunks for LogWriteThread;
     * updateLogThreads starts and stops it.
     */
    public class LogReadThread extends Thread {
        public LogReadThread() {
            super("SDVN_LOG_READ");
        }

        @Override
        public void run() {
            while (true) {
                try {
                    String result = readLogs(5);
                    if (TextUtils.isEmpty(result)) {
                        continue;
                    }
                    logQueue.put(result);
                } catch (Exception e) {
                    logE("e " + e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Drains logQueue into logD, so core log lines reach the same LogCallback as the SDK's own
     * messages.
     */
    public class LogWriteThread extends Thread {
        public LogWriteThread() {
            super("SDVN_LOG_HANDLE");
        }

        @Override
        public void run() {
            while (true) {
                try {
                    String result = logQueue.take();
                    logD(result);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Consumer side of eventQueue, dispatching on the event number. Connection-state work is
     * posted to mainHandler, so connectionState is written only on the main looper. The
     * device-list update of event 2, the reloads of events 3 and 5, and the observer calls of
     * event 9 run on this thread.
     */
    public class EventHandleThread extends Thread {

        CountDownLatch latch = new CountDownLatch(0);

        public EventHandleThread() {
            super("SDVN_EVENT_HANDLE");
        }

        @Override
        public void run() {
            while (true) {
                try {
                    while (!initialized) sleep(10L);

                    JSONObject rootObject = eventQueue.take();
                    // message is null when the event carries none.
                    final JSONObject message = rootObject.has("message") ? rootObject.getJSONObject("message") : null;
                    int event = rootObject.getInt("event");
                    switch (event) {
                        // A state change from the from state to the to state, with an optional
                        // disconnect reason dr; an event lacking either state is dropped.
                        case 1: {
                            // connection status change
                            if (message == null || !message.has("to") || !message.has("from")) {
                                break;
                            }
                            final int st = message.getInt("from");
                            final int now = message.getInt("to");
                            final int disconnect_reason = message.has("dr") ? message.getInt("dr") : 0;

                            try {
                                this.latch.await();
                            } catch (Exception e) {
                                emitError(LOG_TAG, e.getMessage());
                            }
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // record disconnect reason & increase reconnect count
                                    if (message.has("dr")) {
                                        // While a login is being cancelled, the reason is not
                                        // recorded, and reason 3 counts as a reconnect. An event
                                        // without dr clears the stored reason to 0.
                                        if (!loginCancelled && baseInfo != null) {
                                            baseInfo.setDisconnectReason(disconnect_reason);
                                        }
                                        if (disconnect_reason == 3) {
                                            reconnectCount++;
                                        }
                                    } else if (baseInfo != null) {
                                        baseInfo.setDisconnectReason(0);
                                    }
                                    if (realtimeInfo == null) {
                                        realtimeInfo = new RealtimeInfo();
                                    }
                                    // A drop from 1 straight to 4 is kept as state 1. Example:
                                    // from 1 to 4 leaves connectionState at 1, which
                                    // isDisconnected still reports as disconnected, and the
                                    // 3-second check under case 4, which needs state 4, does
                                    // nothing.
                                    if (st == 1 && now == 4) {
                                        realtimeInfo.setCurrentStatus(1);
                                        connectionState = 1;
                                    } else {
                                        realtimeInfo.setCurrentStatus(now);
                                        connectionState = now;
                                    }
                                    if (baseInfo != null && baseInfo.getInformation() != null) {
                                        baseInfo.getInformation().status = connectionState;
                                    }
                                    // Leaving state 3 without net block sends what 1 to the
                                    // service.
                                    if (st == 3 && !config.isNetBlock()) {
                                        sendConnectMessage();
                                    }

                                    switch (now) {
                                        case 2: {
                                            notifyConnecting();
                                            // Moving from 3 to 2 while in the background, with no
                                            // service attached and background reconnect off,
                                            // abandons the attempt.
                                            if (st == 3 && !isApplicationInForeground() && serviceHandler == null && !config.isBackgroundReconnect()) {
                                                cancelLogin();
                                            }
                                            break;
                                        }
                                        case 3:
                                            frequencyLimiter.reset(LOG_TAG);
                                            onConnectSucceeded();
                                            break;
                                        case 4:
                                            frequencyLimiter.reset(LOG_TAG);
                                            retryCount = 0;
                                            // Listeners hear of a disconnect only when the
                                            // previous state was neither 0 nor 1, and the pending
                                            // login listener gets the reason once and is then
                                            // dropped. Three seconds later, if the state is still
                                            // 4 after a requested disconnect, what 1 goes to the
                                            // service.
                                            if (st != 0 && st != 1) {
                                                onTunnelDisconnected();
                                                if (loginListener != null) {
                                                    loginListener.onError(disconnect_reason);
                                                    loginListener = null;
                                                }
                                            }
                                            mainHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (connectionState == 4 && disconnectRequested) {
                                                        sendConnectMessage();
                                                    }
                                                }
                                            }, 3000L);
                                            break;
                                        case 5:
                                            frequencyLimiter.reset(LOG_TAG);
                                            notifyAuthenticated();
                                            break;
                                        case 8:
                                            // Under net block, the service is restarted on states
                                            // 8 and 9, and startPending is cleared so event 7 no
                                            // longer starts it.
                                            startPending = false;
                                            if (config.isNetBlock()) {
                                                sendServiceMessage();
                                                logI("restartTunnel by cs-disconnecting");
                                            }
                                            notifyDisconnecting();
                                            break;
                                        case 9:
                                            startPending = false;
                                            if (config.isNetBlock()) {
                                                sendServiceMessage();
                                                logI("restartTunnel by wait-reconnecting");
                                            }
                                            if (st == 8 && !isApplicationInForeground() && serviceHandler == null && !config.isBackgroundReconnect()) {
                                                cancelLogin();
                                            }
                                            // In the background, with no service and background
                                            // reconnect off, the attempt is cancelled right after
                                            // state 8 or whenever the limiter allows.
                                            if (!isApplicationInForeground() && serviceHandler == null && frequencyLimiter.shouldFetch(LOG_TAG) && !config.isBackgroundReconnect()) {
                                                cancelLogin();
                                            }
                                            // Network info is sent again before listeners hear
                                            // onConnecting.
                                            sendNetworkInfo();
                                            notifyConnecting();
                                            break;
                                    }
                                    latch.countDown();
                                }
                            });
                            break;
                        }
                        case 2: {
                            // local device change
                            if (message != null) {
                                logD("onDeviceStatusChange " + message.toString());
                                // A parse failure leaves a partly filled device, and a device
                                // without an id is dropped.
                                final Device device = new Device();
                                try {
                                    parseDevice(message, device);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (isBlank(device.getId())) {
                                    break;
                                }
                                String status = device.getStatus();
                                boolean found = false;
                                // Matches by id: offline removes the cached entry, and any other
                                // status merges into it. Removing inside the loop works because
                                // the CopyOnWriteArrayList iterator walks a snapshot, and the loop
                                // stops right after.
                                for (Device device1 : deviceList) {
                                    if (device1.getId() == device.getId() || (device1.getId() != null && device1.getId().equals(device.getId()))) {
                                        found = true;
                                        if ("offline".equalsIgnoreCase(status)) {
                                            logD("devices offline: remove ");
                                            deviceList.remove(device1);
                                        } else {
                                            device1.refreshData(device);
                                        }
                                        break;
                                    }
                                }
                                // An unknown device is added only when the feature bit with value
                                // 8 is clear: a feature of 4 adds it, and 12 does not.
                                if (!found && (device.getFeature() & 8) == 0) {
                                    logD("devices online: add ");
                                    deviceList.add(device);
                                }
                                // Two separate posts: observers first get onDeviceChanged, after
                                // the optional gateway re-selection, and then onDeviceStatusChange
                                // with the parsed device.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (eventLock) {
                                            if (config.isUseGatewayAsSn()) {
                                                String snid = getBaseInfo().getSnid();
                                                String gw = getBaseInfo().getGatewayId();
                                                boolean sameSn = snid == gw || (snid != null && snid.equals(gw));
                                                if (!sameSn) {
                                                    sharedInstance().selectSmartNode(gw);
                                                }
                                            }
                                            EventObserver[] objects = observers.toArray(new EventObserver[0]);
                                            for (EventObserver ob : objects) {
                                                if (ob != null) {
                                                    ob.onDeviceChanged();
                                                }
                                            }
                                        }
                                    }
                                });
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventObserver[] objects = observers.toArray(new EventObserver[0]);
                                        for (EventObserver ob : objects) {
                                            if (ob != null) {
                                                ob.onDeviceStatusChange(device);
                                            }
                                        }
                                    }
                                });
                            }
                            break;
                        }
                        case 3: {
                            // switch network response
                            if (message != null) {
                                // A message without result reports 1. On 0, base info and networks
                                // are reloaded on this thread before the listener hears the result
                                // on the main looper.
                                int result = 1;
                                try {
                                    if (message.has("result")) {
                                        result = message.getInt("result");
                                        if (result == 0) {
                                            refreshBaseInfo();
                                            loadNetworks();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    result = 40001;
                                }
                                final int rs = result;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (switchListener != null) {
                                            switchListener.onError(rs);
                                        }
                                    }
                                });
                            }
                            break;
                        }
                        case 5:
                            // Reloads networks, which in turn refreshes devices.
                            loadNetworks();
                            break;
                        case 7: {
                            logI("startVpnService by route changed");
                            // Starts or nudges the service when net block is off, or when a
                            // delayed net-block start is pending.
                            if (!config.isNetBlock() || startPending) {
                                startConnectionService();
                            }
                            break;
                        }
                        case 8: {
                            // QR login info
                            if (message == null) {
                                break;
                            }
                            // A non-zero as_errno is passed to the QR token manager. apply_data is
                            // a JSON string decoded into PCLoginTokenBean, and only beans with a
                            // non-empty reqid are added, on the main looper.
                            if (message.has("as_errno")) {
                                int asErrno = message.getInt("as_errno");
                                if (asErrno != 0) {
                                    CmgLoginQrTokenManager.getInstance().setAsErrno(asErrno);
                                }
                            }
                            if (!message.has("apply_data")) {
                                break;
                            }
                            String applyData = message.getString("apply_data");
                            Gson gson = new Gson();
                            final PCLoginTokenBean loginTokenBean = gson.fromJson(applyData, PCLoginTokenBean.class);
                            if (TextUtils.isEmpty(loginTokenBean.reqid)) {
                                break;
                            }
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    CmgLoginQrTokenManager.getInstance().addTokenData(loginTokenBean);
                                }
                            });
                            break;
                        }
                        case 9: {
                            // network error before connected
                            if (!message.has("reason")) {
                                break;
                            }
                            final int reason = message.getInt("reason");
                            if (observers.size() > 0) {
                                synchronized (eventLock) {
                                    EventObserver[] temp = observers.toArray(new EventObserver[0]);
                                    for (EventObserver ob : temp) {
                                        if (ob != null) {
                                            ob.onNetworkErrorBeforeConnected(reason);
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case 11: {
                            // message from authentication server
                            if (message == null || !message.has("facmessage")) {
                                break;
                            }
                            final String content = message.getString("facmessage");
                            if (asNotifyListeners == null) {
                                break;
                            }
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    HashSet<ASNotifyListener> set;
                                    synchronized (asNotifyLock) {
                                        set = new HashSet<>(asNotifyListeners.keySet());
                                    }
                                    for (ASNotifyListener listener : set) {
                                        listener.asNotify(content);
                                    }
                                }
                            });
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including a missing key, drops only the current event.
                    logE("e " + e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    private void setServiceHandler(Handler handler) {
        serviceHandler = handler;
    }

    /**
     * Sends what 1 to the service whether or not a disconnect was requested, unlike
     * sendServiceMessage.
     */
    private boolean sendConnectMessage() {
        Handler handler = serviceHandler;
        if (handler != null) {
            handler.sendEmptyMessage(1);
            return true;
        }
        return false;
    }

    private void clearServiceHandler() {
        serviceHandler = null;
    }

    private boolean hasVpnPermission(Context context) {
        // VpnService.prepare returns null once the user has granted VPN consent; a null context
        // counts as no permission.
        return context != null && VpnService.prepare(context) == null;
    }

    /**
     * Package-level static accessors that give other classes in this package access to private
     * members of an instance.
     */
    static boolean hasVpnPermissionOf(CmapiImpl cmapi, Context context) {
        return cmapi.hasVpnPermission(context);
    }

    static Context contextOf(CmapiImpl cmapi) {
        return cmapi.context;
    }

    static void notifyLoginErrorOf(CmapiImpl cmapi, int errno) {
        cmapi.notifyLoginError(errno);
    }

    static CoreIo getCoreIo(CmapiImpl cmapi) {
        return cmapi.coreIo;
    }

    static void handleLoginResultOf(CmapiImpl cmapi, String result) {
        cmapi.handleLoginResult(result);
    }

    static ResultListener getLoginListener(CmapiImpl cmapi) {
        return cmapi.loginListener;
    }


    /**
     * Runs the login only when the permission for this Android level is present: external storage
     * on API 29 and later, the device-id check on 26 to 28, and none below that. When the
     * permission is missing, PermissionRequestActivity is started, and its callback runs the login
     * on success or reports 2021. A check that throws also leads to the request.
     */
    private void parseLoginRequest(JSONObject rootObject) {
        final DeviceIdHelper deviceIdHelper = new DeviceIdHelper(context);
        final ExternalStorageChecker storageChecker = new ExternalStorageChecker();
        final Runnable loginRun = new LoginRunnable(this, rootObject);
        final Runnable phone = new Runnable() {
            @Override
            public void run() {
                PermissionRequestActivity.setCallback(new PermissionResultCallback() {
                    @Override
                    public boolean onPermissionResult(int requestCode, int resultCode, Intent data) {
                        try {
                            logD("sdvn-login -->permissionReadPhoneStateCheck -result");
                            if (deviceIdHelper.checkDeviceId()) {
                                loginRun.run();
                                return false;
                            }
                            notifyPermissionDenied();
                        } catch (Throwable t) {
                            t.printStackTrace();
                            notifyPermissionDenied();
                        }
                        return true;
                    }
                });
                PermissionRequestActivity.startForPermissions(context, new String[]{Manifest.permission.READ_PHONE_STATE});
            }
        };
        final Runnable storage = new Runnable() {
            @Override
            public void run() {
                PermissionRequestActivity.setCallback(new PermissionResultCallback() {
                    @Override
                    public boolean onPermissionResult(int requestCode, int resultCode, Intent data) {
                        try {
                            logD("sdvn-login -->permissionWriteExtStorageCheck -result");
                            if (storageChecker.checkExternalStorage()) {
                                loginRun.run();
                                return false;
                            }
                            notifyPermissionDenied();
                        } catch (Throwable t) {
                            t.printStackTrace();
                            notifyPermissionDenied();
                        }
                        return true;
                    }
                });
                PermissionRequestActivity.startForPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            logD("sdvn-login -->permissionWriteExtStorageCheck -1");
            try {
                if (!storageChecker.checkExternalStorage()) {
                    storage.run();
                } else {
                    loginRun.run();
                }
            } catch (Throwable t) {
                storage.run();
            }
        } else if (Build.VERSION.SDK_INT > 25) {
            try {
                boolean permissionReadPhoneStateCheck = deviceIdHelper.checkDeviceId();
                if (!permissionReadPhoneStateCheck) {
                    logD("sdvn-login -->permissionReadPhoneStateCheck -1");
                    phone.run();
                } else {
                    logD("sdvn-login -->vpnCheck -1");
                    loginRun.run();
                }
            } catch (Throwable t) {
                t.printStackTrace();
                phone.run();
            }
        } else {
            logD("sdvn-login -->vpnCheck -1");
            loginRun.run();
        }

    }

    private void parseDevice(JSONObject itemObject, Device ds) throws JSONException {
        infoParser.parseDeviceFields(itemObject, ds);
    }

    /**
     * Null or zero length; a string of spaces is not blank.
     */
    private boolean isBlank(CharSequence charSequence) {
        return charSequence == null || charSequence.length() == 0;
    }

    /**
     * Sends a socket descriptor with cmd 4 and marks the tunnel ready even if the reply reports an
     * error; only an exception leaves tunnelReady unchanged.
     */
    public void reportSocketFd(int fd) {
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("cmd", 4);
            parameters.put("fd", fd);
            String result = coreIo.invoke(parameters.toString());
            logD(result);
            tunnelReady = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without system DNS, it only asks networkReceiver to check the connection and sends nothing
     * itself. Otherwise it sends cmd 27 with the system DNS servers joined by commas, the network
     * type, the real default gateway and mask, and whether the network name changed.
     */
    private void sendNetworkInfo() {
        if (!useSystemDns) {
            networkReceiver.isNetworkConnected(context);
            return;
        }
        String dns = SystemInformation.getDns(context);
        String[] dnsArr = dns.split(",");
        StringBuilder sb = new StringBuilder();
        for (String dnsIP : dnsArr) {
            if (baseInfo != null && baseInfo.getGateway() != null && baseInfo.getGateway().vip != null && baseInfo.getGateway().vip.equals(dnsIP) && "0.0.0.0".equals(dnsIP)) {
                continue;
            }
            if (sb.length() != 0 && !sb.toString().endsWith(",")) {
                sb.append(",");
            }
            sb.append(dnsIP);
        }
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("cmd", 27);
            if (TextUtils.isEmpty(sb)) {
                // An empty list is replaced by a fixed list of three public resolvers.
                sb.append("180.76.76.76,8.8.8.8,114.114.114.114");
            }
            parameters.put("dns", sb.toString());
            // net_changed is true only when both names are set and differ. Example: last empty and
            // current A stores A and reports false; a later current B reports true and stores B.
            boolean isChanged = (!TextUtils.isEmpty(lastNetworkName) && !TextUtils.isEmpty(currentNetworkName)) && !lastNetworkName.equals(currentNetworkName);
            if (isChanged) {
                lastNetworkName = currentNetworkName;
            } else if (TextUtils.isEmpty(lastNetworkName) && !TextUtils.isEmpty(currentNetworkName)) {
                lastNetworkName = currentNetworkName;
            }
            parameters.put("net_changed", isChanged);
            // Any network that is not Wi-Fi is reported as 4g.
            parameters.put("net_type", (onWifi) ? "wifi" : "4g");
            parameters.put("real_default_gw", SystemInformation.getRealDefaultGW(context));
            parameters.put("net_mask", SystemInformation.getNetMask(context));
            String result = coreIo.invoke(parameters.toString());
            logE("setNetworkInfo net_changed: " + isChanged);
            logD("network info -->" + parameters.toString());
            logD("invoke info -->" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * load routes, subnets and protected sockets
     */
    @NonNull
    private List<Route> loadRoutes() {
        // Resets subnetRoutes and protectSocks to empty lists before asking the core, so a failed
        // cmd 14 leaves them empty rather than holding old entries. subnetsCount changes only when
        // a subnets array is present, while conflictCount is set on every successful parse.
        List<Route> routes = new ArrayList<>();
        subnetRoutes = new ArrayList<>();
        protectSocks = new ArrayList<>();
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("cmd", 14);
            String result = coreIo.invoke(parameters.toString());
            logD("routes_info: " + result);
            JSONTokener jsonParser = new JSONTokener(result);
            JSONObject rootObj = (JSONObject) jsonParser.nextValue();
            if (rootObj.has("routes") && !rootObj.isNull("routes")) {
                JSONArray jsonArray = rootObj.getJSONArray("routes");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObject = jsonArray.getJSONObject(i);
                    routes.add(new Route(itemObject.getString("net"), itemObject.getInt("mask")));
                }
            }
            if (rootObj.has("subnets") && !rootObj.isNull("subnets")) {
                JSONArray jsonArray = rootObj.getJSONArray("subnets");
                subnetsCount = jsonArray.length();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObject = jsonArray.getJSONObject(i);
                    Route route = new Route(itemObject.getString("net"), itemObject.getInt("mask"));
                    subnetRoutes.add(route);
                }
            }
            if (rootObj.has("protect") && !rootObj.isNull("protect")) {
                JSONObject protect = rootObj.getJSONObject("protect");
                if (protect.has("protect_socks") && !protect.isNull("protect_socks")) {
                    JSONArray jsonArray = protect.getJSONArray("protect_socks");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemObject = jsonArray.getJSONObject(i);
                        protectSocks.add(itemObject.getInt("protect_sock"));
                    }
                }
            }
            if (rootObj.has("conflict_routes") && !rootObj.isNull("conflict_routes")) {
                conflictCount = rootObj.getJSONArray("conflict_routes").length();
            } else {
                conflictCount = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return routes;
    }

    /**
     * Loads only on first use; after that it returns whatever the last loadRoutes produced.
     */
    private List<Route> getSubnetRoutes() {
        if (subnetRoutes == null) {
            loadRoutes();
        }
        logD("subnets: " + subnetRoutes.toString());
        return subnetRoutes;
    }

    /**
     * update network list
     */
    private void loadNetworks() {
        // Rebuilds networkList from cmd 5, marking the entry whose id matches netid, ignoring
        // case, as current and storing it in realtimeInfo. Then it notifies observers on the main
        // looper and refreshes devices. A failure before the swap leaves the old list in place.
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("cmd", 5);
            String result = coreIo.invoke(parameters.toString());
            JSONTokener jsonParser = new JSONTokener(result);
            JSONObject rootObj = (JSONObject) jsonParser.nextValue();
            String u_currentId = "";
            if (rootObj.has("netid")) {
                u_currentId = rootObj.getString("netid");
            }
            List<Network> list = new ArrayList<>();
            if (rootObj.has("data") && !rootObj.isNull("data")) {
                JSONArray jsonArray = rootObj.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObject = jsonArray.getJSONObject(i);
                    Network network = new Network();
                    network.setId(itemObject.getString("id"));
                    network.setName(itemObject.getString("name"));
                    network.setOwner(itemObject.getString("owner"));
                    network.setUid(itemObject.getString("uid"));
                    if (network.getId().equalsIgnoreCase(u_currentId)) {
                        network.setIsCurrent(true);
                        realtimeInfo.setCurrentNetwork(network);
                    } else {
                        network.setIsCurrent(false);
                    }
                    list.add(network);
                }
            }
            networkList.clear();
            networkList.addAll(list);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (eventLock) {
                        EventObserver[] temp = observers.toArray(new EventObserver[0]);
                        for (EventObserver ob : temp) {
                            if (ob != null) {
                                ob.onNetworkChanged();
                            }
                        }
                    }
                }
            });

            refreshDevices();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only ConnectStatusListenerPlus listeners receive onAuthenticated. Keys are copied under the
     * lock and called outside it, so a listener can unregister from inside its callback without
     * disturbing the iteration.
     */
    private void notifyAuthenticated() {
        if (connectionListeners != null) {
            Set<ConnectStatusListener> listeners;
            synchronized (connectionLock) {
                listeners = new HashSet<>(connectionListeners.keySet());
            }
            for (ConnectStatusListener listener : listeners) {
                if ((listener instanceof ConnectStatusListenerPlus)) {
                    ((ConnectStatusListenerPlus) listener).onAuthenticated();
                }
            }
        }
    }


    /**
     * Does nothing after a requested disconnect. Without a service Handler, it starts
     * ConnectionService, as a foreground service on API 26 and later; with one attached, it sends
     * the restart message instead.
     */
    private void startConnectionService() {
        if (disconnectRequested) {
            return;
        }
        if (serviceHandler == null) {
            Intent intent = new Intent(context, ConnectionService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(context, intent);
            } else {
                context.startService(intent);
            }
        } else {
            sendServiceMessage();
        }
    }


    /**
     * Result 0 runs success handling, and 23 is left for later events, as in switchNetwork. Other
     * codes reach the login listener, and an unparsable reply gives 40001.
     */
    private void handleLoginResult(String result) {
        try {
            JSONTokener jsonParser = new JSONTokener(result);
            final JSONObject rootObj = (JSONObject) jsonParser.nextValue();
            final int resultCode = rootObj.getInt("result");
            if (resultCode == 0) {
                onConnectSucceeded();
            } else if (resultCode != 23 && loginListener != null) {
                loginListener.onError(resultCode);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (loginListener != null) {
                loginListener.onError(40001);
            }
        }
    }

    /**
     * tunnel established
     */
    private void onTunnelEstablished() {
        // Marks the tunnel ready, resets retries and sets status 200, then notifies listeners and
        // refreshes the smart-node selection.
        tunnelReady = true;
        retryCount = 0;
        if (realtimeInfo != null) {
            realtimeInfo.setCurrentStatus(200);
        }
        notifyEstablished();
        updateSmartNodeSelection();
    }

    public void postToBackground(Runnable runnable) {
        postBackgroundDelayed(runnable, 0L);
    }

    /**
     * Creates the CMAPIBackground HandlerThread on first use or after stopBackgroundThread.
     * stopBackgroundThread runs first to quit any thread left without a handler.
     */
    private void postBackgroundDelayed(Runnable runnable, long delay) {
        if (backgroundHandler == null) {
            stopBackgroundThread();
            backgroundThread = new HandlerThread("CMAPIBackground");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
        backgroundHandler.postDelayed(runnable, delay);
    }


    /**
     * test the tunnel by pinging the configured host, with an optional timeout
     */
    private void startEstablishedTest() {
        // The first test runs 500 ms later on the background thread. The timeout is armed on the
        // main looper only for a positive configured value, so with 0 the test retries until it
        // passes.
        logE("toEstablishedTest start");
        postBackgroundDelayed(establishedTestTask, 500L);
        if (config.establishedTestTimeOut() > 0L) {
            mainHandler.postDelayed(establishedTestTimeoutTask, config.establishedTestTimeOut());
        }
    }


    /**
     * Clears loginCancelled, replaces realtimeInfo with a fresh object keeping only the last
     * status, and reloads base info. Each listener then gets onDisconnected with -2 after an
     * established-test timeout, or with the recorded disconnect reason otherwise.
     */
    private void onTunnelDisconnected() {
        logE("cs_disconnected");
        loginCancelled = false;
        if (realtimeInfo != null) {
            int lastStatus = realtimeInfo.getCurrentStatus();
            realtimeInfo = new RealtimeInfo();
            realtimeInfo.setCurrentStatus(lastStatus);
        }
        refreshBaseInfo();
        if (connectionListeners != null) {
            Set<ConnectStatusListener> listeners;
            synchronized (connectionLock) {
                listeners = new HashSet<>(connectionListeners.keySet());
            }
            for (ConnectStatusListener listener : listeners) {
                if (listener != null) {
                    listener.onDisconnected((establishedTestTimedOut) ? -2 : baseInfo.getDisconnectReason());
                }
            }
        }
    }


    /**
     * notify Disconnecting
     */
    private void notifyDisconnecting() {
        // Same copy-then-call pattern as the other notifiers; the state-8 event calls it on the
        // main looper.
        if (connectionListeners != null) {
            Set<ConnectStatusListener> listeners;
            synchronized (connectionLock) {
                listeners = new HashSet<>(connectionListeners.keySet());
            }
            for (ConnectStatusListener listener : listeners) {
                if (listener != null) {
                    listener.onDisconnecting();
                }
            }
        }
    }


    /**
     * notify Established
     */
    private void notifyEstablished() {
        if (connectionListeners != null) {
            Set<ConnectStatusListener> listeners;
            synchronized (connectionLock) {
                listeners = new HashSet<>(connectionListeners.keySet());
            }
            for (ConnectStatusListener listener : listeners) {
                if (listener != null) {
                    listener.onEstablished();
                }
            }
        }
    }


    /**
     * notify Login Error
     *
     * @param errno 错误号
     */
    private void notifyLoginError(int errno) {
        // Reports the error without clearing the listener, then signals a revoke to observers when
        // a revoke is active or a VPN network is present.
        if (loginListener != null) {
            loginListener.onError(errno);
        }
        if (vpnRevoked || hasVpnNetwork()) {
            synchronized (eventLock) {
                EventObserver[] temp = observers.toArray(new EventObserver[0]);
                for (EventObserver ob : temp) {
                    if (ob != null) {
                        ob.onTunnelRevoke(true);
                    }
                }
            }
        }
    }

    /**
     * notify Connecting
     */
    private void notifyConnecting() {
        // Also clears the established-test timeout flag so a new attempt starts fresh.
        establishedTestTimedOut = false;
        if (connectionListeners != null) {
            Set<ConnectStatusListener> listeners;
            synchronized (connectionLock) {
                listeners = new HashSet<>(connectionListeners.keySet());
            }
            for (ConnectStatusListener listener : listeners) {
                if (listener != null) {
                    listener.onConnecting();
                }
            }
        }
    }

    /**
     * notify connected
     */
    private void onConnectSucceeded() {
        // Reached from handleLoginResult on result 0 and from state-3 events. A cancelled login is
        // turned into a disconnect here. Otherwise it reloads info and networks, notifies
        // onConnected, drops the login listener and starts the service; under net block the start
        // waits 4.5 s and sets startPending, so event 7 may start it as well.
        startPending = false;
        if (loginCancelled) {
            loginCancelled = false;
            disconnect();
            return;
        }
        refreshBaseInfo();
        loadNetworks();
        if (connectionListeners != null) {
            Set<ConnectStatusListener> listeners;
            synchronized (connectionLock) {
                listeners = new HashSet<>(connectionListeners.keySet());
            }
            for (ConnectStatusListener listener : listeners) {
                if ((listener != null) && (listener instanceof ConnectStatusListenerPlus)) {
                    ((ConnectStatusListenerPlus) listener).onConnected();
                }
            }
        }
        synchronized (loginLock) {
            loginListener = null;
            if (config.isNetBlock()) {
                // delay start vpn
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startPending = true;
                        startConnectionService();
                    }
                }, 4500L);
            } else {
                startConnectionService();
            }
        }
    }


    /**
     * Forwards only the message; the tag is ignored, as in the other three emit methods.
     */
    public void emitDebug(String tag, String msg) {
        if (logCallback != null) {
            logCallback.log(msg);
        }
    }

    public void emitError(String tag, String msg) {
        if (logCallback != null) {
            logCallback.log(msg);
        }
    }

    public void emitInfo(String tag, String msg) {
        if (logCallback != null) {
            logCallback.log(msg);
        }
    }

    public void emitWarn(String tag, String msg) {
        if (logCallback != null) {
            logCallback.log(msg);
        }
    }

    /**
     * With a level above 0, it replaces dead threads with new ones and starts them; at 0 or below,
     * it interrupts live ones and forgets them. Runs on every poll tick and from setLogLevel.
     */
    private void updateLogThreads() {
        if (config.getLogLevel() > 0) {
            if (logReadThread == null || !logReadThread.isAlive()) {
                logReadThread = new LogReadThread();
            }
            if (logWriteThread == null || !logWriteThread.isAlive()) {
                logWriteThread = new LogWriteThread();
            }
            if (logReadThread != null && !logReadThread.isAlive()) {
                logReadThread.start();
            }
            if (logWriteThread != null && !logWriteThread.isAlive()) {
                logWriteThread.start();
            }
        } else {
            if (logReadThread != null && logReadThread.isAlive()) {
                logReadThread.interrupt();
                logReadThread = null;
            }
            if (logWriteThread != null && logWriteThread.isAlive()) {
                logWriteThread.interrupt();
                logWriteThread = null;
            }
        }
    }

    /**
     * Holder idiom: the instance is built when getInstance first loads this class, which the JVM
     * does once and thread-safely. Construction posts to the main looper, so it needs the Android
     * main Looper.
     */
    public static class InstanceHolder {

        private final static CmapiImpl instance = new CmapiImpl();

        public static CmapiImpl getInstance() {
            return instance;
        }
    }

    public static CmapiImpl sharedInstance() {
        return InstanceHolder.getInstance();
    }

}
