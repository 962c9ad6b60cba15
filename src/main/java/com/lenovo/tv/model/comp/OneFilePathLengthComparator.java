package com.lenovo.tv.model.comp;

import com.lenovo.tv.model.deviceapi.bean.OneFile;

import java.util.Comparator;

/**
 * Sorts OneFile entries with directories first, then by path length with the longest path first.
 */
public class OneFilePathLengthComparator implements Comparator<OneFile> {

    @Override
    public int compare(OneFile one, OneFile other) {

        if (one.isDirectory() && !other.isDirectory()) {
            return -1;
        } else if (!one.isDirectory() && other.isDirectory()) {
            return 1;
        }

        // For example, a 5-character path against an 8-character one returns 1, so the longer path
        // comes first; equal lengths compare as 0.
        if (one.getPath().length() < other.getPath().length()) {
            return 1;
        } else if (one.getPath().length() > other.getPath().length()) {
            return -1;
        } else {
            return 0;
        }
    }

}
