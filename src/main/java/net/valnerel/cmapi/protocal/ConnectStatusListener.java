package net.valnerel.cmapi.protocal;

/**
 * Connection status of the tunnel.
 */
public interface ConnectStatusListener {

    void onConnecting();

    void onEstablished();

    void onDisconnecting();

    void onDisconnected(int reason);
}
