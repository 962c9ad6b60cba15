/*
 * Drives an app self-update from static methods around one singleton: init stores a Context and
 * Config and installs a logger whose output follows Config.isShowLog. checkNewVersion reads the
 * installed versionCode and the SUS_CHANNEL manifest meta-data, asks the server through
 * UpdateApiClient, decodes the answer into the static version field and passes the result to
 * weakly held NewVersionListeners. startUpdateNewVersion then hands off to a market, installs an
 * already downloaded file whose MD5 matches, or starts ApkUpdateThread, whose callbacks reach the
 * same listeners. Shared preferences keep the old and announced version codes, so a later check
 * can report a finished upgrade through updateLog; init must run before methods that read
 * sInstance.
 */
package com.lenovo.octopus.smartapp.upgradelib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.lenovo.octopus.smartapp.upgradelib.api.RespFactory;
import com.lenovo.octopus.smartapp.upgradelib.api.UpdateApiClient;
import com.lenovo.octopus.smartapp.upgradelib.api.RandomPrefixLogStrategy;
import com.lenovo.octopus.smartapp.upgradelib.api.call.ApiCall;
import com.lenovo.octopus.smartapp.upgradelib.api.call.ApiCallback;
import com.lenovo.octopus.smartapp.upgradelib.bean.ApkVersion;
import com.lenovo.octopus.smartapp.upgradelib.bean.CheckVersionResp;
import com.lenovo.octopus.smartapp.upgradelib.bean.CheckVersionRespBody;
import com.lenovo.octopus.smartapp.upgradelib.bean.Resp;
import com.lenovo.octopus.smartapp.upgradelib.crypto.DeviceUtils;
import com.lenovo.octopus.smartapp.upgradelib.download.ApkUpdateThread;
import com.lenovo.octopus.smartapp.upgradelib.listeners.DownloadListener;
import com.lenovo.octopus.smartapp.upgradelib.listeners.NewVersionListener;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UpdateUtil {

    /**
     * Set by init; methods that call getInstance() or read sInstance.config throw a
     * NullPointerException until init has run.
     */
    private static UpdateUtil sInstance;

    private Context context;
    private Config config;

    /**
     * The version-check request in flight, or null once a callback has finished with it;
     * checkNewVersion uses it to drop or cancel duplicate checks, and isUpdateStarted treats
     * non-null as an update in progress.
     */
    private static ApiCall<CheckVersionResp> checkCall;

    /**
     * The last server answer after notifyCheckResult has decoded its fields; null before any
     * check, after a failed or up-to-date check, and after destroy, and several methods return
     * early when it is null.
     */
    private static CheckVersionRespBody version;

    /**
     * Created on the first download and reused afterwards; it only forwards to the
     * callBackDownload* methods, so the listener list decides who hears about downloads.
     */
    private static DownloadListener downloadListener;

    /**
     * Error codes passed to NewVersionListener.onDownloadError; ERR_UNKNOWN (-1) is the one code
     * for which callBackDownloadError uploads no log.
     */
    public static final int ERR_FILE_NOT_FOUND = 0;

    public static final int ERR_SPACE_NOT_ENOUGH = 1;

    public static final int ERR_NET_NOT_VALID = 2;

    public static final int ERR_MD5_NOT_SAME = 3;

    public static final int ERR_FILE_BROKEN = 4;

    public static final int ERR_RENAME_FAILED = 5;

    public static final int ERR_INVALID_URL = 6;

    public static final int ERR_UNKNOWN = -1;


    /**
     * Values for the content and upgrade_status fields of uploaded logs; a download failure with
     * code 1, for example, uploads content "download apk: 1" and status "failed".
     */
    public static final String EVENT_SUCCESS = "success";
    public static final String EVENT_UPDATE_SUCCESS = "update success";
    public static final String EVENT_FAILED = "failed";

    public static final String EVENT_JUMP_MARKET = "jump market";

    public static final String EVENT_DOWNLOAD = "download apk";
    public static final String EVENT_INSTALL = "install apk";
    public static final String EVENT_CANCEL_UPDATE = "cancel update";
    private static final String TAG = "upgradelib_v1.0.2";

    private UpdateUtil(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Swaps the Config that later path building, downloads and the log gate read; the logger
     * adapter picks it up on its next call.
     */
    public void updateConfig(Config config) {
        this.config = config;
    }

    /**
     * Each call replaces the singleton and registers one more log adapter with Logger; the adapter
     * reads the current sInstance config on every log call, so later updateConfig or init calls
     * change whether logs print.
     */
    public static UpdateUtil init(Context context, Config config) {
        sInstance = new UpdateUtil(context);
        sInstance.config = config;

        FormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .methodCount(0)
                .logStrategy(new RandomPrefixLogStrategy())
                .tag(TAG)
                .build();

        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return sInstance.getConfig().isShowLog();
            }
        });
        return sInstance;
    }

    public static UpdateUtil getInstance() {
        return sInstance;
    }

    /**
     * The last uid passed to checkNewVersion, with null stored as empty; it is sent as user_id in
     * every uploaded log.
     */
    public static String loginUid = "";

    //记录参数信息
    public static void checkNewVersion(final NewVersionListener listener, String uid) {
        //在这里检查本地时候有之前的更新记录
        sendSuccessEvent(getInstance().getContext());

        // A non-forced check: if a request is already executing, the new listener is still
        // registered but no second request is sent.
        checkNewVersion(listener, uid, false);
    }

    /**
     * With force true, an executing request is cancelled and replaced, and its onError then
     * returns early because the call reports isCanceled. The method ends early through
     * onCheckFailed when the versionCode or channel cannot be read.
     */
    public static void checkNewVersion(final NewVersionListener listener, String uid, boolean force) {
        // 底层添加上体系的uid
        if (uid == null) {
            uid = "";
        }
        UpdateUtil.loginUid = uid;

        // Replaces any listener registered earlier; see addListener.
        addListener(listener);

        if (checkCall != null && checkCall.isExecuted()) {
            if (force) {
                checkCall.cancel();
            } else {
                return;
            }
        }

        // -1 and "" mark values that were not obtained, and either one stops the check below. A
        // missing SUS_CHANNEL entry, or a null meta-data bundle that throws inside the try, ends
        // the same way.
        int versionCode = -1;
        String channel = "";
        try {
            Context context = UpdateUtil.getInstance().getContext();
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("SUS_CHANNEL");
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.t(TAG).d("版本/渠道信息获取失败 :" + versionCode + "-" + channel);
        }
        if (TextUtils.isEmpty(channel) || versionCode == -1) {
            // The error Resp is built locally, so listeners get onCheckFailed without any request
            // being sent and checkCall is left unchanged.
            notifyCheckError(RespFactory.createResp(ERR_UNKNOWN, -1001, "版本和渠道信息获取失败"));
            return;
        }

        UpdateApiClient.getInstance();
        // The uid is sent together with the versionCode and channel; checkCall stays set until one
        // of the callbacks clears it.
        checkCall = UpdateApiClient.api.checkVersion(versionCode, channel, uid);
        checkCall.enqueue(new ApiCallback<CheckVersionResp>() {
            @Override
            public void onSuccess(Call<CheckVersionResp> call, Response<CheckVersionResp> response) {
                // Decodes and stores the answer and notifies listeners before checkCall is
                // cleared, so isUpdateStarted still reports true while listeners run.
                notifyCheckResult(response.body().version);
                checkCall = null;

                try {
                    Context context = UpdateUtil.getInstance().getContext();
                    String packageName = context.getPackageName();
                    PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
                    // Stores the installed versionCode as old_version; sendSuccessEvent reports it
                    // as old_app_version once the installed code equals the stored new_version,
                    // and -1 there means nothing to report.
                    context.getSharedPreferences(packageName + "upgradelib", Context.MODE_PRIVATE).edit().putInt("old_version", info.versionCode).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call<CheckVersionResp> call, Resp err) {
                // A request cancelled by a forced check or by destroy reports no error and leaves
                // version and checkCall as they are.
                if (call.isCanceled()) {
                    return;
                }
                // Clears any earlier answer, so the install and download methods do nothing after
                // a failed or up-to-date check.
                version = null;
                // 4055: 当前已是最新版本
                if (err.result_code == 4055) {
                    notifyNewest();
                } else {
                    notifyCheckError(err);
                }
                checkCall = null;
            }
        });
    }


    /**
     * 停止检查最新版本
     */
    public static void cancelCheckNewVersion(final NewVersionListener listener) {
        // Only unregisters the listener; a request already sent still completes and updates the
        // static state.
        removeListener(listener);
    }

    /**
     * Drops the stored answer and cancels the pending check and any download thread with its
     * timers; the listener list and Config are kept.
     */
    public static void destroy() {
        version = null;
        if (checkCall != null) {
            checkCall.cancel();
            checkCall = null;
        }
        if (ApkUpdateThread.instance != null) {
            ApkUpdateThread.instance.cancelDownload();
            ApkUpdateThread.instance.cancelTimers();
        }
    }

    /**
     * 获取升级包的信息
     */
    public static ApkVersion getApkInfo() {
        if (version == null) {
            return null;
        }
        return version.version;
    }

    /**
     * 当前网络情况
     */
    public static boolean isMobileNet(Context context) {
        return UpdateApiClient.isMobileNetwork(context);
    }

    /**
     * Delegates to canUseSUS on the last answer; returns false when no answer is stored.
     */
    public static boolean isSUSenable() {
        if (version == null) {
            return false;
        }
        return version.canUseSUS();
    }


    // 校验本地安装包的MD5
    private static boolean isLocalApkVaild(String apkPath, String md5) {
        File apkFile = new File(apkPath);
        if (!apkFile.exists() && !apkFile.isFile()) {
            return false;
        }

        // Compares the server MD5 with the file's digest; an empty value on either side counts as
        // not valid, so a missing checksum leads to a fresh download.
        String sign = DeviceUtils.getFileMd5(apkFile);
        if (TextUtils.isEmpty(md5) || TextUtils.isEmpty(sign) || !md5.equals(sign)) {
            return false;
        }
        return true;
    }

    public static boolean isLocalApkValid() {
        if (version == null) {
            return false;
        }
        // The path is apkDir, a separator and apkName; for example "/dl" with the default
        // "newVersion.apk" gives "/dl/newVersion.apk", the same path startUpdateNewVersion and
        // installLocalApk build.
        String apkFile = sInstance.config.getApkDir() + File.separator + sInstance.config.getApkName();
        return isLocalApkVaild(apkFile, version.md5);
    }

    /**
     * 下载之前需要先检查本地是否有之前下载的升级版本包
     */
    public static void startUpdateNewVersion(Context context) {
        // Does nothing until a check has stored a version. Otherwise it tries in this order: the
        // market hand-off when DeviceUtils.jumpToMarket reports it handled the update, then a
        // matching local file, then a download.
        if (null == version) return;

        if (DeviceUtils.jumpToMarket(context, version)) {
            return;
        }

        String apkFile = sInstance.config.getApkDir() + File.separator + sInstance.config.getApkName();
        if (isLocalApkVaild(apkFile, version.md5)) {
            DeviceUtils.installApk(apkFile, context);
        } else {
            startDownloadApk(version.url, version.md5, context);
        }
    }

    /**
     * Builds a JSON report of the device, the installed and announced versions and the event, then
     * posts it with no callback; any failure is only printed. old_app_version is "code-name", e.g.
     * versionCode 12 and name 1.2 give "12-1.2", or "-1-" when the package info cannot be read.
     */
    public static void updateLog(String content, String upgrade_status) {
        Context context = UpdateUtil.getInstance().getContext();
        String versionCode = "";

        int oldVersion = -1;
        String channel = "";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("SUS_CHANNEL");
            oldVersion = info.versionCode;
            versionCode = info.versionName;

        } catch (Exception e) {
            e.printStackTrace();
            Logger.t(TAG).d("版本/渠道信息获取失败 :" + oldVersion + "-" + channel);
        }
        // A separate try block, so a missing package info or channel still lets the log be sent
        // with the default values.
        try {
            String device_model = android.os.Build.MODEL;
            String device_uuid = DeviceUtils.getUniqueId(context);
            String device_version = Build.VERSION.SDK_INT + " - " + Build.VERSION.RELEASE;
            String device_name = Build.DEVICE;
            String new_app_version = "";
            // new_app_version is "code - name" from the decoded answer, or empty when no answer is
            // stored.
            if (version != null) {
                new_app_version = version.version.versionCode + " - " + version.version.versionName;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", loginUid);
            jsonObject.put("old_app_version", oldVersion + "-" + versionCode);
            jsonObject.put("new_app_version", new_app_version);
            jsonObject.put("content", content);
            jsonObject.put("upgrade_status", upgrade_status);
            jsonObject.put("device_type", "android");
            jsonObject.put("device_model", device_model);
            jsonObject.put("device_name", device_name);
            jsonObject.put("device_uuid", device_uuid);
            jsonObject.put("device_version", device_version);
            jsonObject.put("channel", channel);

            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            UpdateApiClient.getInstance();
            UpdateApiClient.api.uploadLog(body).enqueue(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Used to report a finished upgrade: old_app_version is the stored integer code rather than
     * the installed one, while the channel is still read from the manifest.
     */
    public static void updateLog(String content, String upgrade_status, int oldVersion) {
        Context context = UpdateUtil.getInstance().getContext();

        String channel = "";
        try {
            String packageName = context.getPackageName();
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("SUS_CHANNEL");

        } catch (Exception e) {
            e.printStackTrace();
            Logger.t(TAG).d("版本/渠道信息获取失败 :" + -1 + "-" + channel);
        }
        try {
            String device_model = android.os.Build.MODEL;
            String device_uuid = DeviceUtils.getUniqueId(context);
            String device_version = Build.VERSION.SDK_INT + " - " + Build.VERSION.RELEASE;
            String device_name = Build.DEVICE;
            String new_app_version = "";
            if (version != null) {
                new_app_version = version.version.versionCode + " - " + version.version.versionName;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("old_app_version", oldVersion);
            jsonObject.put("user_id", loginUid);
            jsonObject.put("new_app_version", new_app_version);
            jsonObject.put("content", content);
            jsonObject.put("upgrade_status", upgrade_status);
            jsonObject.put("device_type", "android");
            jsonObject.put("device_model", device_model);
            jsonObject.put("device_name", device_name);
            jsonObject.put("device_uuid", device_uuid);
            jsonObject.put("device_version", device_version);
            jsonObject.put("channel", channel);

            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            UpdateApiClient.getInstance();
            UpdateApiClient.api.uploadLog(body).enqueue(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports an installed upgrade once. It needs old_version, saved after a successful check, and
     * new_version, the announced code; a non-numeric new_version returns early. The log is sent
     * only when the running versionCode equals new_version, then old_version is reset to -1 so
     * later checks skip it. For example, old_version 12, new_version "13" and installed 13 send
     * one success log with old_app_version 12.
     */
    private static void sendSuccessEvent(Context context) {
        String packageName = context.getPackageName();
        SharedPreferences spf = context.getSharedPreferences(packageName + "upgradelib", Context.MODE_PRIVATE);
        int oldVersion = spf.getInt("old_version", -1);
        if (oldVersion == -1)
            return;

        int successVersion = -1;
        String newVersion = spf.getString("new_version", "");
        try {
            successVersion = Integer.valueOf(newVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (successVersion == -1)
            return;

        int currentVersion = -1;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            currentVersion = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (currentVersion == -1)
            return;

        if (currentVersion == successVersion) {
            updateLog(EVENT_UPDATE_SUCCESS, EVENT_SUCCESS, oldVersion);
            spf.edit().putInt("old_version", -1).apply();
        }

    }


    // 添加更新新版本监听器
    public static void addListener(NewVersionListener listener) {
        // Keeps a single listener, because each registration drops all earlier ones, so only the
        // latest caller of checkNewVersion gets callbacks. The listener is held weakly, so once it
        // is collected it stops receiving them.
        listeners.clear();
        listeners.add(new WeakReference<>(listener));
    }

    // 移除更新/下载监听器
    public static void removeListener(NewVersionListener listener) {
        // Walks backwards so that removals do not skip entries; it also prunes references whose
        // listener has been collected.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            WeakReference<NewVersionListener> wr = listeners.get(i);
            if (wr.get() == null || wr.get() == listener) {
                listeners.remove(wr);
            }
        }
    }


    // 设置下载监听器
    private static void startDownloadApk(final String url, String md5, final Context context) {

        // A second request for the same URL while that download runs is ignored.
        if (ApkUpdateThread.isDownloading(url)) {
            Logger.t(TAG).d("downloading: " + url);
            return;
        }

        if (downloadListener == null) {
            downloadListener = new DownloadListener() {
                @Override
                public void onDownloadError(int errCode) {
                    callBackDownloadError(errCode);
                }

                @Override
                public void onDownloadProgress(long currentPos, long total, int progress) {
                    callBackDownloadProgress(currentPos, total, progress);
                }

                @Override
                public void onDownloadSuccess() {
                    callBackDownloadSuccess();
                }
            };
        }
        // Relies on version being non-null, which startUpdateNewVersion ensures. It compares
        // against the apkSize set in notifyCheckResult: equal sizes already fail, and a size of 0
        // from unparsable text passes whenever any space is free.
        long availableSize = DeviceUtils.getAvailableStorageSize();
        if (availableSize <= version.version.apkSize) {
            downloadListener.onDownloadError(UpdateUtil.ERR_SPACE_NOT_ENOUGH);
            return;
        }
        // Progress, errors and success come back through downloadListener to the listener list.
        ApkUpdateThread.startDownload(url, sInstance.config.getApkDir(), sInstance.config.getApkName(), md5,
                downloadListener, context);
    }


    /**
     * True only when a market package is picked for the stored answer and that package is
     * installed.
     */
    public static boolean canJumpMarket(Context context) {
        String packageName = DeviceUtils.pickMarketPackage(context, version);
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return DeviceUtils.isPackageInstalled(context, packageName);
    }

    /**
     * Unlike startUpdateNewVersion, no MD5 check happens here; callers can use isLocalApkValid
     * first.
     */
    public static void installLocalApk(Context context) {
        String apkFile = sInstance.config.getApkDir() + File.separator + sInstance.config.getApkName();
        DeviceUtils.installApk(apkFile, context);
    }


    /**
     * True while a check request is pending or the download thread is alive.
     */
    public static boolean isUpdateStarted() {
        if (checkCall != null) {
            return true;
        }
        if (ApkUpdateThread.instance != null && ApkUpdateThread.instance.isAlive()) {
            return true;
        }
        return false;
    }

    // NewVersionListener
    private static List<WeakReference<NewVersionListener>> listeners = new ArrayList<>();

    // on check new version
    private static void notifyCheckResult(CheckVersionRespBody v) {
        // Changes the server body in place: size is parsed from text (0 if unparsable); md5, url,
        // versionCode and versionName are replaced by their DeviceUtils.decryptPayload results;
        // forceUpgrade copies mandatory. Only after that is it published as version.
        boolean mandatory = v.mandatory;
        ApkVersion apk = v.version;
        long size = 0;
        try {
            size = Long.valueOf(v.size);
        } catch (Exception e) {
        }
        apk.apkSize = size;
        v.md5 = DeviceUtils.decryptPayload(v.md5);
        v.url = DeviceUtils.decryptPayload(v.url);
        apk.versionCode = DeviceUtils.decryptPayload(apk.versionCode);
        apk.versionName = DeviceUtils.decryptPayload(apk.versionName);
        apk.forceUpgrade = v.mandatory;
        version = v;
        String packageName = UpdateUtil.getInstance().getContext().getPackageName();
        // The decoded versionCode string is stored as new_version, which sendSuccessEvent compares
        // on a later check.
        UpdateUtil.getInstance().getContext().getSharedPreferences(packageName + "upgradelib", Context.MODE_PRIVATE).edit().putString("new_version", apk.versionCode).apply();

        for (WeakReference<NewVersionListener> wlistener : listeners) {
            if (wlistener.get() == null) {
                continue;
            }
            NewVersionListener listener = wlistener.get();
            listener.onNewVersion(apk, mandatory);
        }
    }

    // on already is newest
    private static void notifyNewest() {
        for (WeakReference<NewVersionListener> wlistener : listeners) {
            if (wlistener.get() == null) {
                continue;
            }
            NewVersionListener listener = wlistener.get();
            listener.onNewest();
        }
    }

    // on failed
    private static void notifyCheckError(Resp err) {
        // Passes the Resp's getSafeMsg text and httpCode to each listener that is still alive.
        for (WeakReference<NewVersionListener> wlistener : listeners) {
            if (wlistener.get() == null) {
                continue;
            }
            NewVersionListener listener = wlistener.get();
            listener.onCheckFailed(err.getSafeMsg(), err.httpCode);
        }
    }

    // on download error
    private static void callBackDownloadError(int errCode) {
        // ERR_UNKNOWN failures reach the listeners but are not uploaded; every other code is
        // logged as "download apk: <code>" with status failed.
        if (errCode != UpdateUtil.ERR_UNKNOWN) {
            updateLog(EVENT_DOWNLOAD + ": " + errCode, EVENT_FAILED);
        }

        for (WeakReference<NewVersionListener> wlistener : listeners) {
            if (wlistener.get() == null) {
                continue;
            }
            NewVersionListener listener = wlistener.get();
            listener.onDownloadError(errCode);
        }
    }

    // on download progress
    private static void callBackDownloadProgress(long currLen, long totalLen, int progress) {
        for (WeakReference<NewVersionListener> wlistener : listeners) {
            if (wlistener.get() == null) {
                continue;
            }
            NewVersionListener listener = wlistener.get();
            listener.onDownloadProgress(currLen, totalLen, progress);
        }
    }

    // on download finished successfully
    private static void callBackDownloadSuccess() {
        // The success log is uploaded before the listeners hear about the finished download.
        updateLog(EVENT_DOWNLOAD, EVENT_SUCCESS);
        for (WeakReference<NewVersionListener> wlistener : listeners) {
            if (wlistener.get() == null) {
                continue;
            }
            NewVersionListener listener = wlistener.get();
            listener.onDownloadSuccess();
        }
    }

}
