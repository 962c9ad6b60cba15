/*
 * Sorts LocalFile entries with directories ahead of files, then by File.lastModified() with the
 * oldest first; a pair with a null File compares as equal.
 */
package com.lenovo.tv.model.comp;

import com.lenovo.tv.model.phone.LocalFile;

import java.io.File;
import java.util.Comparator;

public class FileTimeAscComparator implements Comparator<LocalFile> {

    @Override
    public int compare(LocalFile one, LocalFile other) {
        File oneFile = one.getFile();
        File otherFile = other.getFile();

        if (oneFile == null || otherFile == null) return 0;

        if (oneFile.isFile() && otherFile.isDirectory()) {
            return 1;
        } else if (oneFile.isDirectory() && otherFile.isFile()) {
            return -1;
        }

        // lastModified() is in milliseconds since the epoch and is 0 for a missing path, so such
        // an entry compares as the oldest time.
        if (oneFile.lastModified() < otherFile.lastModified()) {
            return -1;
        } else if (oneFile.lastModified() > otherFile.lastModified()) {
            return 1;
        } else {
            return 0;
        }
    }

}
