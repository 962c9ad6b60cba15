/*
 * Sorts OneFile entries with directories first, then by name in ascending order.
 */
package com.lenovo.tv.model.comp;

import com.lenovo.tv.model.deviceapi.bean.OneFile;

import java.util.Comparator;

public class OneFileNameComparator implements Comparator<OneFile> {

    @Override
    public int compare(OneFile one, OneFile other) {

        if (one.isDirectory() && !other.isDirectory()) {
            return -1;
        } else if (!one.isDirectory() && other.isDirectory()) {
            return 1;
        }

        // The comparison is case-sensitive, so "Zoo" precedes "apple".
        return one.getName().compareTo(other.getName());
    }

}
