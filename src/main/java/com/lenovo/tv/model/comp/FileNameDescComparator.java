/*
 * Sorts LocalFile entries with directories ahead of files, then by name in descending order.
 */
package com.lenovo.tv.model.comp;

import com.lenovo.tv.model.phone.LocalFile;

import java.io.File;
import java.util.Comparator;

public class FileNameDescComparator implements Comparator<LocalFile> {

    @Override
    public int compare(LocalFile one, LocalFile other) {
        File oneFile = one.getFile();
        File otherFile = other.getFile();

        if (oneFile == null || otherFile == null) return 0;

        // Directories stay first; only the name order below is reversed.
        if (oneFile.isDirectory() && otherFile.isFile()) {
            return -1;
        } else if (oneFile.isFile() && otherFile.isDirectory()) {
            return 1;
        }

        // The operands are swapped to reverse the order; the comparison stays case-sensitive.
        return otherFile.getName().compareTo(oneFile.getName());
    }

}
