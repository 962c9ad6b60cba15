/*
 * Loads the native CMAPICore library when the class is initialized and exposes its log-level, JSON
 * invoke, remote-device and timed event and log reads.
 */
package net.valnerel.cmapi;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class CoreIo {

    static {
        System.loadLibrary("CMAPICore");
    }

    public native void setLogLevel(int n);

    public native String invoke(String json);

    public native String invokeRemoteDevice(String args);

    public native String readEvents(int timeout);

    public native String readLogs(int timeout);

}
