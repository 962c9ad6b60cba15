/*
 * Contract for network availability changes and remote connection status: 0 connecting, 1
 * established, 2 disconnected.
 */
package com.lenovo.tv.receiver;

public interface OnNetworkStateChangedListener {
    void onChanged(boolean isAvailable, boolean isWifi);

    static int STATUS_CODE_CONNECTING = 0;
    static int STATUS_CODE_ESTABLISHED = 1;
    static int STATUS_CODE_DISCONNECTED = 2;

    void onStatusConnection(int status, int state);
}
