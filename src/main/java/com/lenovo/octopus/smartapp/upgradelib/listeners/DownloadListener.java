/*
 * Callbacks reporting an upgrade download's progress, its failure by error code, or success.
 */
package com.lenovo.octopus.smartapp.upgradelib.listeners;

public interface DownloadListener {

    void onDownloadProgress(long currentPos, long total, int progress);

    void onDownloadError(int errCode);

    void onDownloadSuccess();
}
