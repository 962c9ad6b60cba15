/*
 * Null-tolerant checks on a NetworkCapabilities object. Each returns false for null; otherwise it
 * reports whether the network has the VPN, Wi-Fi or Ethernet transport, or the internet
 * capability.
 */
package compat;

import android.net.NetworkCapabilities;

/**
 * Reads transports and capabilities of a network.
 */
public class NetworkCapabilityChecks {

    public static boolean isVpn(NetworkCapabilities nc) {
        return nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    /**
     * NET_CAPABILITY_INTERNET says the network is meant to reach the internet; it does not say the
     * network has been validated.
     */
    public static boolean hasInternet(NetworkCapabilities nc) {
        return nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isWifi(NetworkCapabilities nc) {
        return nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public static boolean isEthernet(NetworkCapabilities nc) {
        return nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
    }
}
