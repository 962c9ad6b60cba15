package net.valnerel.cmapi.protocal;

/**
 * Message pushed by the authentication server.
 */
public interface ASNotifyListener {

    void asNotify(String message);
}
