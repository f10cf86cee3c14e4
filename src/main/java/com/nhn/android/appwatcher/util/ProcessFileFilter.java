/*
 * Accepts only readable files whose entire name is digits, so "1234" passes while "self" or "12a"
 * do not.
 */
package com.nhn.android.appwatcher.util;

import java.io.File;
import java.io.FileFilter;

final class ProcessFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return file.canRead() && file.getName().matches("\\d+");
    }
}
