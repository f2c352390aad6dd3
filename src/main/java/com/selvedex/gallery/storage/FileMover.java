package com.selvedex.gallery.storage;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * File system helpers for copying and renaming media.
 */
public class FileMover {

    /**
     * Opens the target for writing. The copy writes the whole source, so any existing content
     * (existingLength bytes) is replaced rather than appended to.
     */
    public static OutputStream getOutputStream(File target, Context ctx, long existingLength) throws IOException {
        return new FileOutputStream(target);
    }

    public static boolean createDirectory(File dir, Context ctx) {
        return dir.mkdirs();
    }

    /**
     * Renames src to dest and points the file's MediaStore entry at the new path and name, so the
     * entry follows the file. An existing file at dest is never replaced.
     */
    public static boolean renameFile(File src, File dest, String folder, Activity activity) {
        if (dest.exists() || !src.renameTo(dest)) {
            return false;
        }
        String name = dest.getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, dest.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        activity.getContentResolver().update(MediaStore.Files.getContentUri("external"), values,
                MediaStore.MediaColumns.DATA + "=?", new String[]{src.getPath()});
        return true;
    }
}
