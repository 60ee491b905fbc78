/*
 * Accepts directory entries whose name ends with the given suffix; the match is case-sensitive and
 * the directory is ignored.
 */
package com.parse;

import java.io.File;
import java.io.FilenameFilter;

final class SuffixFilter implements FilenameFilter {
    final String suffix;

    SuffixFilter(String str) {
        this.suffix = str;
    }

    @Override
    public final boolean accept(File file, String str) {
        return str.endsWith(this.suffix);
    }
}
