/*
 * Holds the update settings that the update flow reads: the file name and directory the downloaded
 * package is saved under, whether logs are printed, and the notification flag, icon and title.
 * Each setter returns this instance, so calls chain, e.g. new
 * Config().setShowLog(true).setApkName("a.apk").
 */
package com.lenovo.octopus.smartapp.upgradelib;

import androidx.annotation.DrawableRes;

import com.lenovo.octopus.smartapp.upgradelib.crypto.DeviceUtils;

public class Config {

	private String apkName = "newVersion.apk";
	/**
	 * Takes whatever DeviceUtils.getDownloadDir() returns when the Config is built; setApkDir
	 * replaces it.
	 */
	private String apkDir = DeviceUtils.getDownloadDir();

	// 显示log
	private boolean showLog;

	// 显示通知栏
	private boolean showNotification;
	// 通知栏图标
	private int notificationIcon;
	// 通知栏标题
	private String notificationTitle;

	public String getApkName() {
		return apkName;
	}

	public boolean isShowLog() {
		return showLog;
	}

	public int getNotificationIcon() {
		return notificationIcon;
	}

	public String getNotificationTitle() {
		return notificationTitle;
	}

	public boolean isShowNotification() {
		return showNotification;
	}

	public Config setApkName(String apkName) {
		this.apkName = apkName;
		return this;
	}

	public Config setShowLog(boolean showLog) {
		this.showLog = showLog;
		return this;
	}

	/**
	 * Expects a drawable resource id; if never set it stays 0.
	 */
	public Config setNotificationIcon(@DrawableRes int resId) {
		this.notificationIcon = resId;
		return this;
	}

	public Config setShowNotification(boolean show) {
		this.showNotification = show;
		return this;
	}

	public Config setNotificationTitle(String notificationTitle) {
		this.notificationTitle = notificationTitle;
		return this;
	}

	public Config setApkDir(String apkDir) {
		this.apkDir = apkDir;
		return this;
	}

	public String getApkDir() {
		return apkDir;
	}

}
