/*
 * Plain data holder for one APK version: its code, name, content text, size and forced-upgrade
 * flag.
 */
package com.lenovo.octopus.smartapp.upgradelib.bean;

public class ApkVersion {
    public String versionCode;
    public String versionName;
    public String content;
    public long apkSize;
    public boolean forceUpgrade;
}
