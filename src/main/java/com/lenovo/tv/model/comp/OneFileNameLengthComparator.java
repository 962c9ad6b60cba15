package com.lenovo.tv.model.comp;

import com.lenovo.tv.model.deviceapi.bean.OneFile;

import java.util.Comparator;

/**
 * Sorts OneFile entries with directories first, then by name length with the longest name first.
 */
public class OneFileNameLengthComparator implements Comparator<OneFile> {

    @Override
    public int compare(OneFile one, OneFile other) {

        if (one.isDirectory() && !other.isDirectory()) {
            return -1;
        } else if (!one.isDirectory() && other.isDirectory()) {
            return 1;
        }

        // For example, "ab" against "abc" returns 1, so "abc" comes first; names of equal length
        // compare as 0.
        if (one.getName().length() < other.getName().length()) {
            return 1;
        } else if (one.getName().length() > other.getName().length()) {
            return -1;
        } else {
            return 0;
        }
    }

}
