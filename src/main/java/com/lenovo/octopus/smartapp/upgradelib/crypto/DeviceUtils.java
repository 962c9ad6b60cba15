package com.lenovo.octopus.smartapp.upgradelib.crypto;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.lenovo.octopus.smartapp.upgradelib.bean.CheckVersionRespBody;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.List;

public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    /** The key the upgrade service encrypts its fields with; the same one as the base URL's. */
    private static final byte[] PAYLOAD_KEY = "YOUR_DECRYPTION_KEY".getBytes();

    public static String getDownloadDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    public static long getAvailableStorageSize() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    /**
     * Reads one encrypted field of the upgrade service: Base64, then XXTEA with the payload key.
     * Returns null when it does not decrypt.
     */
    public static String decryptPayload(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return payload;
        }
        try {
            byte[] plain = XxteaCipher.decrypt(Base64.decode(payload, Base64.DEFAULT), PAYLOAD_KEY);
            return plain == null ? null : new String(plain, Charset.forName("UTF-8"));
        } catch (IllegalArgumentException e) {
            Logger.t(TAG).e("bad payload: " + payload);
            return null;
        }
    }

    /** Lower-case hex MD5 of the file, or null when it can't be read. */
    public static String getFileMd5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static String getUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The system installer's intent for the APK, shared through the app's file provider. */
    public static Intent buildInstallIntent(String apkPath, Context context) {
        File apk = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

    public static void installApk(String apkPath, Context context) {
        context.startActivity(buildInstallIntent(apkPath, context));
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static Intent marketIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
    }

    /** The first app store on the device that can show this app, or null. */
    public static String pickMarketPackage(Context context, CheckVersionRespBody version) {
        List<ResolveInfo> stores = context.getPackageManager().queryIntentActivities(marketIntent(context), 0);
        if (stores == null || stores.isEmpty()) {
            return null;
        }
        return stores.get(0).activityInfo.packageName;
    }

    /**
     * When the service gives no download of its own, the update goes through an app store.
     * Returns true when the store was opened.
     */
    public static boolean jumpToMarket(Context context, CheckVersionRespBody version) {
        if (version == null || version.canUseSUS()) {
            return false;
        }
        String store = pickMarketPackage(context, version);
        if (TextUtils.isEmpty(store) || !isPackageInstalled(context, store)) {
            return false;
        }
        Intent intent = marketIntent(context);
        intent.setPackage(store);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
