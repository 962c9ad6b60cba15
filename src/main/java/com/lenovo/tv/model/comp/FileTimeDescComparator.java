/*
 * Sorts LocalFile entries with directories ahead of files, then by File.lastModified() with the
 * newest first; a pair with a null File compares as equal.
 */
package com.lenovo.tv.model.comp;

import com.lenovo.tv.model.phone.LocalFile;

import java.io.File;
import java.util.Comparator;

public class FileTimeDescComparator implements Comparator<LocalFile> {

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

        // An earlier time returns 1 and sorts later; for example, 1000 against 5000 puts the 5000
        // entry first.
        if (oneFile.lastModified() < otherFile.lastModified()) {
            return 1;
        } else if (oneFile.lastModified() > otherFile.lastModified()) {
            return -1;
        } else {
            return 0;
        }
    }

}
