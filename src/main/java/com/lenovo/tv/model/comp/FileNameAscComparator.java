/*
 * Sorts LocalFile entries with directories ahead of files, then by name in ascending order.
 */
package com.lenovo.tv.model.comp;

import com.lenovo.tv.model.phone.LocalFile;

import java.io.File;
import java.util.Comparator;

public class FileNameAscComparator implements Comparator<LocalFile> {

    @Override
    public int compare(LocalFile one, LocalFile other) {
        File oneFile = one.getFile();
        File otherFile = other.getFile();

        // If either entry has no File, the pair compares as equal.
        if (oneFile == null || otherFile == null) return 0;

        if (oneFile.isDirectory() && otherFile.isFile()) {
            return -1;
        } else if (oneFile.isFile() && otherFile.isDirectory()) {
            return 1;
        }

        // String.compareTo is case-sensitive, so "Zoo" sorts before "apple".
        return oneFile.getName().compareTo(otherFile.getName());
    }

}
