/*
 * One static helper for creating folders.
 */
package com.qx.wz.utils;

import java.io.File;

public final class FileUtil {

    private FileUtil() {
        throw new IllegalStateException("No instance!");
    }

    /**
     * Creates the folder and its parents; true when it exists afterwards.
     */
    public static boolean createFolder(String path) {
        if (StringUtil.isBlank(path)) {
            return false;
        }
        File folder = new File(path);
        // isDirectory comes first, so an existing folder returns true without calling mkdirs.
        // mkdirs returns false when it made nothing, so an ordinary file at the path gives false.
        return folder.isDirectory() || folder.mkdirs();
    }
}
