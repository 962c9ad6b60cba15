package net.valnerel.cmapi.protocal;

/**
 * Adds the authenticated and connected steps to ConnectStatusListener.
 */
public interface ConnectStatusListenerPlus extends ConnectStatusListener {

    void onAuthenticated();

    void onConnected();
}
