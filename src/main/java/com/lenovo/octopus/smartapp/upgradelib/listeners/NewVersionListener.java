/*
 * Callbacks for one update check, whether a newer version (mandatory or not), already newest, or
 * failure with HTTP code, and for its download.
 */
package com.lenovo.octopus.smartapp.upgradelib.listeners;

import com.lenovo.octopus.smartapp.upgradelib.bean.ApkVersion;

public interface NewVersionListener {

    void onNewVersion(ApkVersion version, boolean mandatory);

    void onNewest();

    void onCheckFailed(String msg, int httpCode);

    void onDownloadProgress(long currentPos, long total, int progress);

    void onDownloadError(int errCode);

    void onDownloadSuccess();
}
