/*
 * Deletes a list of files and folders one top-level path at a time and counts only the files
 * removed. deleteAll walks the paths in order and hands each to deleteRecursive, which goes
 * depth-first through folders; before any file is deleted, deleteMediaEntry clears it from the
 * app's recent and favourite lists and from MediaStore. Each file that is gone afterwards bumps
 * deletedCount and is reported through notifyDeleted and notifyListener. totalCount holds the
 * number of top-level paths while deletedCount holds files, so a single folder path can report
 * deletedCount greater than totalCount.
 */
package com.selvedex.gallery.storage;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.selvedex.gallery.utils.AppController;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Deletes files and folders on the calling thread, removing each file's MediaStore row and its
 * recent and favourite entries first. The listener may be null.
 */
class RecursiveDeleter {

    /**
     * Set from the number of top-level paths passed to deleteAll, not from the number of files
     * inside them.
     */
    int totalCount = 0;
    /**
     * Counts files only; folders that are removed are reported but never counted.
     */
    int deletedCount = 0;
    boolean active = true;
    ArrayList<File> pendingFiles;
    ArrayList<String> pendingPaths;
    private FileDeleter.DeleteProgressListener listener;
    private boolean cancelled;


    public RecursiveDeleter(FileDeleter.DeleteProgressListener listener) {
        this.listener = listener;
        pendingFiles = new ArrayList<>();
        pendingPaths = new ArrayList<>();
    }

    public void deleteAll(ArrayList<String> paths) {
        totalCount = paths.size();
        for (int i = 0; i < paths.size(); i++) {

            // A cancelled run sends one report with finished true and the counts reached so far,
            // then stops.
            if (cancelled) {
                notifyListener(null,totalCount,deletedCount,true);
                return;
            }

            File file = new File(paths.get(i));

            try {
                // An exception stops the remaining paths without a finished report; FileDeleter
                // sends its own finish from onPostExecute.
                deleteRecursive(file);
            } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Delete", "Got exception checkout :- "+e.getMessage());
                return;
            }

        }
    }

    public void deleteRecursive(File file) {
        if (file.exists() && file.isFile()) {
            deleteMediaEntry(file);
            file.delete();
            if (!file.exists()) {
                deletedCount++;
                notifyDeleted(file, deletedCount);
            }
        } else if (file.exists() && file.isDirectory()) {
            String[] children = file.list();
            // An empty folder is removed without any report.
            if (children != null && children.length == 0) {
                file.delete();
            } else if (children != null && children.length > 0) {
                for (int i = 0; i < children.length; i++) {
                    File childFile = new File(file.getAbsolutePath() + "/" + children[i]);
                    if (childFile.isDirectory()) {
                        deleteRecursive(childFile);
                    } else if (childFile.isFile()) {
                        // Only a file that is gone is counted and reported; the store's delete of
                        // its row may already have taken it.
                        deleteMediaEntry(childFile);
                        childFile.delete(); //deletion complete...
                        if (!childFile.exists()) {
                            deletedCount++;
                            notifyDeleted(childFile, deletedCount);
                        }
                    }
                }
            }
            // A folder that still holds something can't be deleted, so nothing is reported for it;
            // a removed folder is reported with deletedCount unchanged.
            if (file.exists() && file.delete()) {
                notifyDeleted(file, deletedCount);

            }
        }
    }

    void notifyDeleted(File file, int deletedCount) {
        notifyListener(file,totalCount,deletedCount,false);
    }


    public void deleteMediaEntry(final File file) {
        ContentResolver cr = AppController.getInstance().getApplicationContext().getContentResolver();
        try {
            // Failures to update the recent and favourite lists are logged and ignored, so the
            // file is still deleted.
            AppController.removeRecentImage(file.getPath());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            AppController.removeFavImage(file.getPath());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (Exception e) {
            canonicalPath = file.getAbsolutePath();
            e.printStackTrace();
        }

        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = cr.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        // If no row matched the canonical path and the absolute path differs, for example through
        // a symbolic link, the row is searched for again by the absolute path.
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                cr.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * The parameter named cancelled fills the listener's finished flag.
     */
    private void notifyListener(File file, int totalCount, int deletedCount, boolean cancelled) {
        System.out.println(">>>>> deleting 00::::" + file);
        if (listener != null) {
                listener.onProgress(file, totalCount, deletedCount,cancelled);
        }
    }


}
