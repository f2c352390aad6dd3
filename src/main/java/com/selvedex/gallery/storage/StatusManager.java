/*
 * Reads the status folder under external storage into MediaItem lists and copies chosen entries
 * into a StatusSaver folder under the same root. loadStatuses keeps only image and video files and
 * stores each file's name in path, its absolute path in name and its last-modified time as the
 * date. For a video it also puts a formatted duration in the resolution field, then sorts the list
 * newest first. saveStatus copies the file named by an item's name into the saver folder under the
 * item's path, registers it, and publishes the item on savedFiles once every step succeeds.
 */
package com.selvedex.gallery.storage;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.selvedex.gallery.models.MediaItem;
import com.selvedex.gallery.utils.MediaFileUtils;
import com.selvedex.gallery.utils.MediaLoader;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import io.reactivex.subjects.PublishSubject;

public class StatusManager {
    private static final String TAG = "h";
    private Context context;

    /**
     * getInstance creates this on its first call and keeps the first Context it is given; the
     * public constructor can still make separate instances, each with its own subject.
     */
    public static StatusManager instance = null;
    /**
     * As a PublishSubject, it delivers each saved item only to observers subscribed at that
     * moment.
     */
    private PublishSubject<MediaItem> savedFiles;


    public static StatusManager getInstance(Context context)
    {
        if (instance == null)
            instance = new StatusManager(context);
        return instance;
    }

    public StatusManager(Context context) {
        this.savedFiles = PublishSubject.create();
        this.context = context;
    }

    public String getSaverDirectory() {
        return Environment.getExternalStorageDirectory().toString() + "/StatusSaver";
    }

    public String getWhatsAppStatusDirectory() {
        return Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses";
    }


    private boolean whatsAppDirExists() {
        String waStatusPath = getWhatsAppStatusDirectory();
        File waStatusFolder = new File(waStatusPath);
        if (waStatusFolder.exists()) {
            return true;
        } else {
            return false;
        }
    }
    private List<MediaItem> sortByDateDesc(List<MediaItem> images) {
        // Sorts the given list in place and returns that same list.
        Collections.sort(images, (a, b) -> compareByDate(a, b));
        return images;
    }
    private static int compareByDate(MediaItem a, MediaItem b) {
        long v1 = a.getDateTaken().getTime();
        long v2 = b.getDateTaken().getTime();
        // Compares rather than subtracting, so a large gap between times cannot overflow; a taken
        // at 2000 ms and b at 1000 ms gives -1, which puts a first.
        return v1 > v2 ? -1 : v1 < v2 ? 1 : 0;
    }
    private boolean ensureSaverDirectory() {
        String statusSaverPath = getSaverDirectory();
        File statusSaverDirectory = new File(statusSaverPath);
        if (statusSaverDirectory.exists()) {
            return true;
        } else {
            // mkdir creates only the last folder, so it fails when the storage root is missing or
            // not writable, and the save is then refused.
            boolean success = statusSaverDirectory.mkdir();
            if (success) {
                return true;
            } else {
                Log.d(TAG, "setupStatusSaverDirectory: Error creating directory");
                return false;
            }
        }
    }
    public boolean existsInSaverDir(String filename) {
        return new File(getSaverDirectory(), filename).exists();
    }

    /**
     * Returns an empty list when the status folder is absent. Only pictures and videos are listed:
     * directories, other files and any path containing "nomedia" in any letter case are skipped.
     */
    public List<MediaItem> loadStatuses() {

        List<MediaItem> items = new ArrayList<>();

        if (whatsAppDirExists())
        {
        File[] list = new File(getWhatsAppStatusDirectory()).listFiles();

        // listFiles gives null for a folder that cannot be listed, which lists nothing.
        for (int i=0; list != null && i<list.length; i++)
        {
            if (!list[i].isDirectory() && list[i].exists() && (list[i].getAbsolutePath() == null ||
                    !list[i].getAbsolutePath().toLowerCase().contains("nomedia")) && isPictureOrVideo(list[i].getName()))
            {
                MediaItem item = new MediaItem();
                // path holds the bare file name and name the full path; the grid loads name as the
                // image and shows path as the label, and saveStatus relies on the same split.
                item.setPath(list[i].getName());
                item.setName(list[i].getAbsolutePath());
                item.setDateTaken(new Date(list[i].lastModified()));

                if (MediaLoader.isVideoFile(list[i].getAbsolutePath()))
                {
                    // The duration string is stored in the resolution field, and the grid shows it
                    // as the video length. A video whose length cannot be read is listed without it.
                    try {
                        item.setResolution(extractVideoDuration(list[i]));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                items.add(item);
            }
        }
        }
        return sortByDateDesc(items);
    }
    private static boolean isPictureOrVideo(String fileName) {
        // guessContentTypeFromName looks only at the extension and returns null for an unknown
        // one, which fails the test; "a.jpg" maps to "image/jpeg" and passes.
        String type = URLConnection.guessContentTypeFromName(fileName);
        return type != null && (type.startsWith("image") || type.startsWith("video"));
    }
    private String extractVideoDuration(File videoFile) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(context, Uri.fromFile(videoFile));
        // The duration metadata is in milliseconds and is cut to whole seconds. If it is absent,
        // parseLong throws and loadStatuses catches it, leaving the item without a duration.
        long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000L;

        int sec = (int)(duration % 60L);
        long min = duration / 60L;
        long hour = min / 60L;

        String formattedTime = "";

        // A length of an hour or more gets an hours field: 3,725,000 ms is 3725 s, giving 1 hour,
        // 62 minutes and 5 seconds, shown as "01:02:05". A shorter one shows minutes and seconds,
        // so 95,400 ms is 95 s, shown as "01:35".
        if (hour>0)
        {
            formattedTime = String.format("%02d", hour) + ":"+ String.format("%02d", min % 60L)+":"+String.format("%02d", sec);
        }
        else
        {
            formattedTime = String.format("%02d", min) + ":"+String.format("%02d", sec);
        }
        retriever.release();
        return formattedTime;
    }


    /**
     * Returns false when the saver folder cannot be created or the copy or scan fails; only a
     * saved item is recorded.
     */
    public boolean saveStatus(MediaItem item) {

        boolean success = true;
        if (!ensureSaverDirectory())
        {
            return false;
        }

        String sourcePath = item.getName();  // source file path
        String destName  = item.getPath(); // file name inside the saver directory
        File sourceFile = new File(sourcePath);
        File destFile = new File(getSaverDirectory(), destName);

        try {
            // Any exception from the copy, the MediaStore entry or the scan is caught below and
            // makes the result false.
            MediaFileUtils.copyFile(sourceFile, destFile);
            // tell the media scanner about the new file so that it is
            // immediately available to the user.
            MediaFileUtils.addToMediaStore(context, destFile, 0, 0);
            MediaScannerConnection.scanFile(context, new String[] {sourcePath}, null, null);
        } catch (Exception e) {
            Log.e(TAG, "saveMediaToLocalDir: Media scanner error for new file");
            e.printStackTrace();
            success = false;
        }
        // Observers hear of the item only after every step above has succeeded.
        if (success) savedFiles.onNext(item);

        return success;
    }

}
