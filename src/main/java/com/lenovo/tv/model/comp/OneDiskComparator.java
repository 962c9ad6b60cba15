/*
 * Orders hard disks by slot number with the lowest first; a null disk compares as equal to
 * anything.
 */
package com.lenovo.tv.model.comp;

import com.lenovo.tv.model.OneHardDisk;

import java.util.Comparator;

public class OneDiskComparator implements Comparator<OneHardDisk> {

    @Override
    public int compare(OneHardDisk one, OneHardDisk other) {

        if (one == null || other == null) return 0;

        // For example, slot 2 against slot 1 returns 1, which places slot 1 first.
        if (one.getSlot() > other.getSlot()) {
            return 1;
        } else if (one.getSlot() < other.getSlot()) {
            return -1;
        } else {
            return 0;
        }
    }
}
