/*
 * Probes write access to public external storage using a marker file inside Downloads/Android. It
 * returns true when storage is not mounted or Downloads does not exist, since there is nothing to
 * test then. It returns false only when the directory cannot be prepared or the marker cannot be
 * toggled.
 */
package net.valnerel.cmapi.permission;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * Check external storage
 */
public final class ExternalStorageChecker {

    public boolean checkExternalStorage() throws IOException {
        String state = Environment.getExternalStorageState();
        if (!TextUtils.equals(Environment.MEDIA_MOUNTED, state)) {
            return true;
        }
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!downloads.exists()) {
            return true;
        }
        File android = new File(downloads, "Android");
        // A plain file named "Android" would block `mkdirs`, so it is deleted first.
        if (android.exists() && android.isFile()) {
            if (!android.delete())
                return false;
        }
        if (!android.exists() && !android.mkdirs())
            return false;
        File androidTest = new File(android, "ANDROID.PERMISSION.TEST");
        // The marker is deleted if present and created if absent, so successive calls alternate,
        // and either outcome shows write access.
        if (androidTest.exists())
            return androidTest.delete();
        else
            return androidTest.createNewFile();
    }
}
