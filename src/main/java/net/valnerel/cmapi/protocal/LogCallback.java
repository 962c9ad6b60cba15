package net.valnerel.cmapi.protocal;

/**
 * Receives every log line of the SDK.
 */
public interface LogCallback {

    void log(String msg);
}
