/*
 * Orders files oldest first by last-modified time, falling back to file name so equal timestamps
 * still get a stable order.
 */
package com.parse;

import java.io.File;
import java.util.Comparator;

final class FileAgeComparator implements Comparator {
    FileAgeComparator() {
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        File file = (File) obj;
        File file2 = (File) obj2;
        int compareTo = Long.valueOf(file.lastModified()).compareTo(Long.valueOf(file2.lastModified()));
        return compareTo == 0 ? file.getName().compareTo(file2.getName()) : compareTo;
    }
}
