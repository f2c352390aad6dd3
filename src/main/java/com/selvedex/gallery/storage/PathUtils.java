package com.selvedex.gallery.storage;

import android.content.Context;

import java.io.File;

/**
 * Size and destination checks for FileCopier.
 */
public class PathUtils {

    public PathUtils() {
    }

    // Total bytes of every file under dir, subfolders included.
    public static long getFolderSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getFolderSize(file) : file.length();
            }
        }
        return size;
    }

    /**
     * Returns 1 when the destination folder can take the copy, creating it first when it is
     * missing (such as StatusSaver on a fresh install); 0 otherwise.
     */
    public int checkDestination(String destPath, Context ctx) {
        File folder = new File(destPath);
        if (!folder.exists()) {
            FileMover.createDirectory(folder, ctx);
        }
        return folder.isDirectory() && folder.canWrite() ? 1 : 0;
    }
}
