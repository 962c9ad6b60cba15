/*
 * Deletes local files and whole directory trees, working depth-first so that a directory's
 * contents go before the directory itself. The result is one boolean for the whole operation.
 */
package com.lenovo.tv.model.phone.api;

import com.lenovo.tv.model.phone.LocalFile;
import com.lenovo.tv.utils.filelogger.LogUtils;

import java.io.File;
import java.util.List;

public class DeleteFileApi {

    private final static String TAG = DeleteFileApi.class.getSimpleName();

    /**
     * Returns true for a null or non-existent file, since there is nothing to delete.
     */
    public boolean delete(File file) {
        boolean success = true;
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                LogUtils.i(TAG, "Is directory: " + file);
                // listFiles returns null on an I/O error; the loop is then skipped and only the
                // directory itself is tried.
                File[] children = file.listFiles();
                if (children != null) {
                    // stops deleting further children once one fails
                    for (File child : children) {
                        success = success && delete(child);
                    }
                }
            }
            // Because && short-circuits, a directory whose child failed is left in place untried.
            success = success && file.delete();
        }
        return success;
    }

    /**
     * An empty list yields true; after the first failure the remaining entries are skipped.
     */
    public boolean delete(List<LocalFile> localFiles) {
        boolean success = true;
        for (LocalFile localFile : localFiles) {
            success = success && delete(localFile.getFile());
        }
        return success;
    }

}
