package com.selvedex.gallery.storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selvedex.gallery.utils.AppController;

import java.io.File;

/**
 * Tells whether a file operation may write into a folder: 1 when the folder can be written, 0 when
 * it cannot but a document tree is stored, 2 when there is no permission. In the last case the tree
 * picker is started for request 3, which GalleryHomeScreen handles.
 */
public class FilePermissionChecker {

    public FilePermissionChecker(Context context) {
    }

    public int checkPermission(File folder, Context ctx) {
        // A missing folder counts as writable when its parent can create it.
        File parent = folder.getParentFile();
        if (folder.exists() ? folder.canWrite() : parent != null && parent.canWrite()) {
            return 1;
        }
        if (!TextUtils.isEmpty(AppController.getDocumentUri())) {
            return 0;
        }
        if (ctx instanceof Activity) {
            ((Activity) ctx).startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 3);
        }
        return 2;
    }
}
