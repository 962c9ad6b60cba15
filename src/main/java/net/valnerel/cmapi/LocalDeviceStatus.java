/*
 * Holds one status report of a local AP in write-only fields: a duration, a remote maintenance
 * flag, rx and tx byte and speed values and their dlt counterparts, latency, a new version string
 * and a numeric status. Only setters exist, so the object is filled field by field and read
 * elsewhere by other means.
 */
package net.valnerel.cmapi;

/**
 * Status of a local AP as the core reports it (cmd 17).
 */
public class LocalDeviceStatus {
    private String duration;
    private boolean remoteMaint;
    /**
     * Byte and speed values are kept as strings; no unit or parsing is applied here.
     */
    private String rxBytes;
    private String rxSpeed;
    private String txBytes;
    private String txSpeed;
    /**
     * The four dlt fields mirror rxBytes, rxSpeed, txBytes and txSpeed in the same string form.
     */
    private String dltRxBytes;
    private String dltRxSpeed;
    private String dltTxBytes;
    private String dltTxSpeed;
    private String latency;
    private String new_version;
    /**
     * Its codes are not defined in this class; it stays 0 until setStatus is called.
     */
    private int status;

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setRemoteMaint(boolean remoteMaint) {
        this.remoteMaint = remoteMaint;
    }

    public void setRxBytes(String rxBytes) {
        this.rxBytes = rxBytes;
    }

    public void setRxSpeed(String rxSpeed) {
        this.rxSpeed = rxSpeed;
    }

    public void setTxBytes(String txBytes) {
        this.txBytes = txBytes;
    }

    public void setTxSpeed(String txSpeed) {
        this.txSpeed = txSpeed;
    }

    public void setDltRxBytes(String dltRxBytes) {
        this.dltRxBytes = dltRxBytes;
    }

    public void setDltRxSpeed(String dltRxSpeed) {
        this.dltRxSpeed = dltRxSpeed;
    }

    public void setDltTxBytes(String dltTxBytes) {
        this.dltTxBytes = dltTxBytes;
    }

    public void setDltTxSpeed(String dltTxSpeed) {
        this.dltTxSpeed = dltTxSpeed;
    }

    public void setLatency(String latency) {
        this.latency = latency;
    }

    public void setNew_version(String new_version) {
        this.new_version = new_version;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
