/*
 * Orders LocalFile entries by getDate() in descending order, so the largest date comes first.
 */
package com.lenovo.tv.model.comp;

import com.lenovo.tv.model.phone.LocalFile;

import java.util.Comparator;

public class FileDateComparator implements Comparator<LocalFile> {

    @Override
    public int compare(LocalFile one, LocalFile other) {
        if (one == other) {
            return 0;
        }

        // A smaller date returns 1 and sorts later; for example, 5 against 9 puts 9 first.
        if (one.getDate() < other.getDate()) {
            return 1;
        } else if (one.getDate() > other.getDate()) {
            return -1;
        } else {
            return 0;
        }
    }

}
