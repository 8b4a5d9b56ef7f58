package com.eldanex.email;

import java.util.Comparator;

/**
 * Orders String arrays by the int value of their first element, so "9" sorts before "10".
 */
final class FirstFieldComparator implements Comparator {
    FirstFieldComparator() {
    }

    @Override
    public final int compare(Object o1, Object o2) {
        String[] str1 = (String[]) o1;
        String[] str2 = (String[]) o2;
        return (Integer.parseInt(str1[0])) - (Integer.parseInt(str2[0]));
    }
}
