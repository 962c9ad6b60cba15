package com.lenovo.octopus.smartapp.upgradelib.bean;

import android.text.TextUtils;

/**
 * The new version offered by the upgrade service. md5, url and the version's code and name come
 * encrypted (see DeviceUtils.decryptPayload).
 */
public class CheckVersionRespBody {
    public boolean mandatory;
    public String size;
    public String md5;
    public String url;
    public ApkVersion version;

    /** The service gave a download address of its own, so the APK is fetched from it. */
    public boolean canUseSUS() {
        return !TextUtils.isEmpty(url);
    }
}
