package com.torlevel.eldanex.core;

import java.io.File;
import java.util.Comparator;

final class FilesFirstComparator implements Comparator {
    FilesFirstComparator() {

    }

    /**
     * Plain files come before directories. Within the same kind, names compare after lowercasing,
     * so "b.txt" comes before "C.txt".
     */
    @Override
    public final int compare(Object p1, Object p2) {
        File first = ((File) p1);
        File second = ((File) p2);
        if ((first.isDirectory()) && !(second.isDirectory())) {
            return 1;
        }

        if (!(first.isDirectory()) && (second.isDirectory())) {
            return -1;
        }

        return first.getName().toLowerCase().compareTo(second.getName().toLowerCase());
    }
}
