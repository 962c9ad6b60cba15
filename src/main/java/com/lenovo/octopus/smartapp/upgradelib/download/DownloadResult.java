/*
 * Carries one download's byte count, failure, HTTP status and error code.
 */
package com.lenovo.octopus.smartapp.upgradelib.download;

public class DownloadResult {
    public long size;
    public Throwable error;
    public int responseCode;
    public int errorCode;
}
