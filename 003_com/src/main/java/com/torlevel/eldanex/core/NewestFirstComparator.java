package com.torlevel.eldanex.core;

import java.io.File;
import java.util.Comparator;

final class NewestFirstComparator implements Comparator {
    NewestFirstComparator() {

    }

    /**
     * This is the reverse of oldest-first: a later lastModified sorts first. A missing file
     * reports 0, so it sorts last.
     */
    @Override
    public final int compare(Object p1, Object p2) {
        File first = ((File) p1);
        File second = ((File) p2);
        if (first.lastModified() == (second.lastModified())) {
            return 0;
        }

        if (first.lastModified() < (second.lastModified())) {
            return 1;
        }

        return -1;
    }
}
