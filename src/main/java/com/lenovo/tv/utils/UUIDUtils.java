package com.lenovo.tv.utils;

import com.lenovo.tv.constant.Constants;
import com.lenovo.tv.db.SharedPreferencesHelper;
import com.lenovo.tv.utils.filelogger.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Identifiers of this TV for the cloud and the tunnel.
 */
public class UUIDUtils {
    private static final String TAG = UUIDUtils.class.getSimpleName();
    private static final String SP_KEY = "device_uuid";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static String sUuid;

    /**
     * The device's lasting id. It is made once and kept both in Constants.UUID_FILE_PATH on
     * external storage, so it outlives a reinstall, and in the preferences, for when storage is
     * not writable.
     */
    public static synchronized String getUuid() {
        if (sUuid == null) {
            File file = new File(Constants.UUID_FILE_PATH);
            String uuid = readFile(file);
            if (EmptyUtils.isEmpty(uuid)) {
                uuid = SharedPreferencesHelper.get(SP_KEY, "");
            }
            if (EmptyUtils.isEmpty(uuid)) {
                uuid = getNewUuid();
            }
            SharedPreferencesHelper.put(SP_KEY, uuid);
            writeFile(file, uuid);
            sUuid = uuid;
        }
        return sUuid;
    }

    /**
     * A new random id on every call.
     */
    public static String getNewUuid() {
        return UUID.randomUUID().toString();
    }

    private static String readFile(File file) {
        if (!file.isFile()) {
            return null;
        }
        byte[] buf = new byte[(int) Math.min(file.length(), 128)];
        try (FileInputStream in = new FileInputStream(file)) {
            int n = in.read(buf);
            return n > 0 ? new String(buf, 0, n, UTF_8).trim() : null;
        } catch (IOException e) {
            LogUtils.e(TAG, "read uuid failed: " + e);
            return null;
        }
    }

    private static void writeFile(File file, String uuid) {
        if (uuid.equals(readFile(file))) {
            return;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(uuid.getBytes(UTF_8));
        } catch (IOException e) {
            LogUtils.e(TAG, "write uuid failed: " + e);
        }
    }
}
