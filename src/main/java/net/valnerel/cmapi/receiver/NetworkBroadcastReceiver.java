/*
 * Listens for connectivity-change broadcasts and passes listeners a connected flag, a wifi flag
 * (which also covers ethernet) and a network id. `onReceive` triggers `updateNetworkState`, which
 * derives the state from legacy `NetworkInfo`, refines it with capabilities on API 23+, then calls
 * `notifyListeners`. The `listening` flag is a one-shot gate: `updateNetworkState` sets it, and
 * `notifyListeners` clears it while snapshotting the listener list. A direct `notifyListeners`
 * call therefore delivers only after an update has set the flag. Callbacks run outside the
 * monitor, newest listener first.
 */
package net.valnerel.cmapi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class NetworkBroadcastReceiver extends BroadcastReceiver {
    private boolean listening = false;
    private ArrayList<NetworkChangeListener> listeners;

    public interface NetworkChangeListener {
        void onNetworkChanged(BroadcastReceiver receiver, boolean connected, boolean wifi, String networkId);
    }

    /**
     * True when both values are null, are the same reference, or are equal; this lets `onReceive`
     * accept a null action.
     */
    public boolean safeEquals(Object obj, Object obj2) {
        return obj == obj2 || (obj != null && obj.equals(obj2));
    }

    private void updateNetworkState(Context context) {
        // Without a `ConnectivityManager`, no state is computed and listeners hear nothing.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            startListening();
            // With no active network, both flags are false, and the short-circuit `&&` keeps the
            // null `NetworkInfo` from being dereferenced.
            boolean connected = activeNetworkInfo != null ? activeNetworkInfo.isConnected() : false;
            // legacy types: 1 = WIFI, 9 = ETHERNET
            boolean wifi = connected && (activeNetworkInfo.getType() == 1 || activeNetworkInfo.getType() == 9);
            // On API 23+, the active network's capabilities replace both legacy flags, unless they
            // are null or describe a VPN, in which case the legacy values stand.
            if (Build.VERSION.SDK_INT >= 23 && connectivityManager.getActiveNetwork() != null) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (!(networkCapabilities == null || compat.NetworkCapabilityChecks.isVpn(networkCapabilities))) {
                    connected = compat.NetworkCapabilityChecks.hasInternet(networkCapabilities);
                    wifi = connected && (compat.NetworkCapabilityChecks.isWifi(networkCapabilities) || compat.NetworkCapabilityChecks.isEthernet(networkCapabilities));
                }
            }
            String networkId = "";
            // On API 24+ a wifi or ethernet connection takes its id from `WifiManager` as a
            // decimal string; otherwise the legacy extra info is used, which may be null.
            if (Build.VERSION.SDK_INT >= 24 && wifi) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
                assert wifiManager != null;
                networkId = String.valueOf(wifiManager.getConnectionInfo().getNetworkId());
            } else if (activeNetworkInfo != null) {
                networkId = activeNetworkInfo.getExtraInfo();
            }
            // A null id becomes "", so listeners never receive null.
            notifyListeners(connected, wifi, networkId != null ? networkId : "");
        }
    }

    public Intent register(@NonNull Context context) {
        return context.registerReceiver(this, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    public synchronized void addListener(NetworkChangeListener networkChangeListener) {
        if (networkChangeListener == null) {
            throw new NullPointerException("Can't add a null object!!!");
        } else if (!this.listeners.contains(networkChangeListener)) {
            this.listeners.add(networkChangeListener);
        }
    }

    public synchronized void removeListener(NetworkChangeListener networkChangeListener) {
        this.listeners.remove(networkChangeListener);
    }

    public synchronized void startListening() {
        this.listening = true;
    }

    public synchronized void stopListening() {
        this.listening = false;
    }

    public synchronized boolean isListening() {
        return this.listening;
    }

    public void notifyListeners(boolean connected, boolean wifi, String networkId) {
        NetworkChangeListener[] networkChangeListenerArr;
        synchronized (this) {
            if (isListening()) {
                // The copy lets listeners add or remove listeners during callbacks without
                // disturbing iteration or holding the monitor.
                networkChangeListenerArr = this.listeners.toArray(new NetworkChangeListener[this.listeners.size()]);
                stopListening();
            } else {
                return;
            }
        }
        // Reverse order, so the most recently added listener hears first.
        for (int length = networkChangeListenerArr.length - 1; length >= 0; length--) {
            networkChangeListenerArr[length].onNetworkChanged(this, connected, wifi, networkId);
        }
    }

    public void unregister(@NonNull Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (safeEquals("android.net.conn.CONNECTIVITY_CHANGE", intent.getAction())) {
            updateNetworkState(context);
        }
    }

    /**
     * Returns only the legacy `isConnected` value, but as a side effect also notifies listeners
     * through `updateNetworkState`.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        boolean connected = false;
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        updateNetworkState(context);
        if (activeNetworkInfo != null) {
            connected = activeNetworkInfo.isConnected();
        }
        return connected;
    }

    public NetworkBroadcastReceiver() {
        // Field initialisers have not run a list here, so this always creates the empty listener
        // list.
        if (this.listeners == null) {
            this.listeners = new ArrayList<>();
        }
    }
}
