/*
 * Tracks the device's network state and passes it to registered OnNetworkStateChangedListener
 * instances. The singleton registers itself with ConnectivityManager when the class loads. It
 * picks a broadcast receiver, a general network callback or a default-network callback by API
 * level, and each callback sends onChanged to the listener list. A separate status listener,
 * attached through SetmmStatusListener, relays the remote connection's connecting, established and
 * disconnected events through onStatusConnection. When the connection is established, it also
 * re-checks whether the transport switched between wifi and non-wifi. The shared Vector of
 * listeners is reached from system callbacks and from callers.
 */
package com.lenovo.tv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.service.OneSpaceService;
import com.lenovo.tv.ui.base.MyApplication;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.utils.filelogger.LogUtils;

import java.util.ConcurrentModificationException;
import java.util.Vector;

import net.valnerel.cmapi.CMAPI;
import net.valnerel.cmapi.protocal.ConnectStatusListener;
import net.valnerel.cmapi.protocal.ConnectStatusListenerPlus;

/**
 * 目前适配android 8.0 ，sdk=21(非tmp=5.0) 做了一些兼容。
 * 酌情对网络状态的变化进行后续处理（取决于业务）
 */

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NetworkStateManager extends ConnectivityManager.NetworkCallback {
    private static final String TAG = NetworkStateManager.class.getSimpleName();
    /**
     * Vector makes each add, remove and contains synchronized; the callback dispatchers below
     * iterate a toArray copy, so a listener removing itself during a dispatch doesn't disturb that
     * round.
     */
    private final Vector<OnNetworkStateChangedListener> listenerList = new Vector<>();

    /**
     * Built eagerly when the class loads, so the constructor's callback registration runs on first
     * use of any static member, and MyApplication's context must already be available then.
     */
    private static final NetworkStateManager INSTANCE = new NetworkStateManager();
    private static BroadcastReceiver mNetworkReceiver = null;
    /**
     * Starts false. Only checkChanged() updates it.
     */
    private boolean isWifiAvailable;
    /**
     * Set true by onAvailable, false by onLost, and overwritten by checkChanged with the value
     * Utils reports.
     */
    private boolean isAvailable;//网络连接状态

    private NetworkStateManager() {

        // Each broadcast reports both flags read fresh from Utils rather than the cached fields.
        mNetworkReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                for (OnNetworkStateChangedListener listener : listenerList) {
                    listener.onChanged(Utils.isNetworkAvailable(context),
                            Utils.isWifiAvailable(context));
                }
            }
        };
        // Below API 21 the legacy connectivity broadcast is used. API 21 to 25 get callbacks for
        // every network matching a plain request. API 26 and later follow only the system's
        // current default network.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            registerNetworkReceiver();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // No transport is added to the builder, so wifi, cellular and other networks all match
            // this request.
            NetworkRequest request = new NetworkRequest.Builder()
                    .build();
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // If the service lookup returns null, no callback is registered and this path never
            // reports changes.
            if (connectivityManager != null) {
                connectivityManager.registerNetworkCallback(request, this);
            }
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.registerDefaultNetworkCallback(this);
            }
        }
    }


    /**
     * Stores the new wifi flag and logs which restart applies only when the network is up and the
     * flag flipped. For example, stored false and now true logs "restart backup". While the
     * network is down the stored flag is kept, so a reconnect is compared against the type seen
     * before the outage.
     */
    private void checkChanged() {
        boolean wifiAvailable = Utils.isWifiAvailable(MyApplication.getAppContext());
        isAvailable = Utils.isNetworkAvailable(MyApplication.getAppContext());
        if (isAvailable) {
            // Same as wifiAvailable != isWifiAvailable.
            if ((wifiAvailable && !isWifiAvailable) || (!wifiAvailable && isWifiAvailable)) {
                isWifiAvailable = wifiAvailable;
                LogUtils.d(TAG, "checkChanged: network type changed");
                OneSpaceService oneSpaceService = MyApplication.getService();
                LoginSession loginSession = LoginManage.getInstance().getLoginSession();
                // The restart message is logged only when the service, a login session and its
                // device info are all present.
                if (oneSpaceService != null && loginSession != null && loginSession.getDeviceInfo() != null) {
                    LogUtils.d(TAG, isWifiAvailable ? "checkChanged: restart backup" : "checkChanged: restart task");
                }
            } else {
                LogUtils.d(TAG, "checkChanged: network type not changed");
            }
        } else {
            LogUtils.d(TAG, "checkChanged: network type null");
        }
    }

    public static NetworkStateManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only the broadcast receiver path is undone here; a ConnectivityManager callback registered
     * on API 21 and later is left registered.
     */
    public static void onDestroy() {
        INSTANCE.unregisterNetworkReceiver();
    }

    /**
     * Drops any earlier registration of the shared status listener, then adds it again.
     */
    public void SetmmStatusListener() {
        CMAPI.getInstance().removeConnectionStatusListener(statusListener);
        CMAPI.getInstance().addConnectionStatusListener(statusListener);
    }

    //注册监听
    private void registerNetworkReceiver() {
        Context context = MyApplication.getAppContext();
        IntentFilter intentFilter = new IntentFilter();
        // The legacy connectivity-change broadcast action.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(mNetworkReceiver, intentFilter);
    }

    //解除监听
    private void unregisterNetworkReceiver() {
        // Uses the same API check as registration, because unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if (mNetworkReceiver != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Context context = MyApplication.getAppContext();
            context.unregisterReceiver(mNetworkReceiver);
        }
    }

    /**
     * Adding a listener that is already in the list (by equals) is ignored.
     */
    public void addNetworkStateChangedListener(OnNetworkStateChangedListener listener) {
        if (!listenerList.contains(listener)) {
            listenerList.add(listener);
        }
    }

    /**
     * Removing a listener that isn't in the list does nothing.
     */
    public void removeNetworkStateChangedListener(OnNetworkStateChangedListener listener) {
        listenerList.remove(listener);
    }

    @Override
    public void onAvailable(@NonNull Network network) {
        super.onAvailable(network);
        isAvailable = true;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Capabilities can be null if the service is missing or the network is already gone; wifi
        // is then reported as false.
        NetworkCapabilities capabilities = connectivityManager != null
                ? connectivityManager.getNetworkCapabilities(network) : null;
        // A wifi network gives onChanged(true, true); cellular gives onChanged(true, false).
        boolean wifiAvailable = capabilities != null
                && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        LogUtils.d(TAG, "onAvailable: 网络已连接");
        LogUtils.d(TAG, "isWifiAvailable: " + wifiAvailable);
        // Dispatch iterates a snapshot of the listeners, so adds or removes during dispatch
        // do not affect this round.
        try {
            for (OnNetworkStateChangedListener listener : listenerList.toArray(new OnNetworkStateChangedListener[0])) {
                listener.onChanged(true, wifiAvailable);
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
    }

    //网络状态变化回调
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        // Only validated networks are reported; updates before validation are ignored, so
        // listeners may get onAvailable first and this call once validation succeeds.
        if (networkCapabilities.
                hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            boolean wifiAvailable;
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                wifiAvailable = true;
                LogUtils.d(TAG, "onCapabilitiesChanged: 网络类型为wifi");
            } else {
                // Cellular and any other transport both count as non-wifi; the inner branch only
                // changes the log message.
                wifiAvailable = false;
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    LogUtils.d(TAG, "onCapabilitiesChanged: 蜂窝网络");
                } else {
                    LogUtils.d(TAG, "onCapabilitiesChanged: 其他网络");
                }
            }
            try {
                for (OnNetworkStateChangedListener listener : listenerList.toArray(new OnNetworkStateChangedListener[0])) {
                    listener.onChanged(true, wifiAvailable);
                }
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            }
        }
    }

    //网连接断开
    @Override
    public void onLost(@NonNull Network network) {
        super.onLost(network);
        // Listeners always receive (false, false) here, whatever the lost network's transport.
        isAvailable = false;
        LogUtils.d(TAG, "onLost: 网络已断开");
        try {
            for (OnNetworkStateChangedListener listener : listenerList.toArray(new OnNetworkStateChangedListener[0])) {
                listener.onChanged(false, false);
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Relays remote connection events to the same listener list; nothing arrives until
     * SetmmStatusListener has attached it.
     */
    private final ConnectStatusListener statusListener = new ConnectStatusListenerPlus() {

        @Override
        public void onAuthenticated() {
            LogUtils.d(TAG, "=============== onAuthenticated ============");
        }

        @Override
        public void onDisconnected(int i) {
            LogUtils.d(TAG, "============= onDisconnected ============ " + i);
            // The code passed to onDisconnected goes through unchanged as the state argument.
            for (OnNetworkStateChangedListener listener : listenerList.toArray(new OnNetworkStateChangedListener[0])) {
                listener.onStatusConnection(OnNetworkStateChangedListener.STATUS_CODE_DISCONNECTED, i);
            }
        }


        @Override
        public void onConnecting() {
            LogUtils.d(TAG, "============= onConecting ============");
            // Connecting and established events always carry state 0.
            for (OnNetworkStateChangedListener listener : listenerList.toArray(new OnNetworkStateChangedListener[0])) {
                listener.onStatusConnection(OnNetworkStateChangedListener.STATUS_CODE_CONNECTING, 0);
            }
        }


        @Override
        public void onEstablished() {
            LogUtils.d(TAG, "============= onEstablished ============");
            for (OnNetworkStateChangedListener listener : listenerList.toArray(new OnNetworkStateChangedListener[0])) {
                listener.onStatusConnection(OnNetworkStateChangedListener.STATUS_CODE_ESTABLISHED, 0);
            }
            // Runs after listeners are notified, so the wifi-flag comparison happens once the
            // remote link is up.
            checkChanged();
        }


        // The disconnecting, connected and authenticated events only log.
        @Override
        public void onDisconnecting() {
            LogUtils.d(TAG, "============= onDisconnecting ============");
        }


        @Override
        public void onConnected() {
            LogUtils.d(TAG, "============= onConnected ============");
        }
    };
}
