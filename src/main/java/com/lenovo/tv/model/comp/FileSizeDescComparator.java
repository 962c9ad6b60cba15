/*
 * Sorts LocalFile entries with directories ahead of files, then by byte length with the largest
 * first; a pair with a null File compares as equal.
 */
package com.lenovo.tv.model.comp;

import com.lenovo.tv.model.phone.LocalFile;

import java.io.File;
import java.util.Comparator;

public class FileSizeDescComparator implements Comparator<LocalFile> {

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

        // For example, 10 bytes against 2048 returns 1, so the 2048-byte file comes first;
        // File.length() is 0 for a path that no longer exists.
        if (oneFile.length() < otherFile.length()) {
            return 1;
        } else if (oneFile.length() > otherFile.length()) {
            return -1;
        } else {
            return 0;
        }
    }

}
