/*
 * Sorts OneFile entries with directories first, then by getTime() with the largest value first.
 */
package com.lenovo.tv.model.comp;

import com.lenovo.tv.model.deviceapi.bean.OneFile;

import java.util.Comparator;

public class OneFileTimeComparator implements Comparator<OneFile> {

    @Override
    public int compare(OneFile one, OneFile other) {

        if (one.isDirectory() && !other.isDirectory()) {
            return -1;
        } else if (!one.isDirectory() && other.isDirectory()) {
            return 1;
        }

        // For example, 100 against 200 returns 1, so the entry with 200 comes first.
        if (one.getTime() < other.getTime()) {
            return 1;
        } else if (one.getTime() > other.getTime()) {
            return -1;
        } else {
            return 0;
        }
    }

}
