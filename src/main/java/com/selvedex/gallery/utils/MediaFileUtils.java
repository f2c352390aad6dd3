package com.selvedex.gallery.utils;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers for saving edited images. Names come from currentTimeMillis, so two names built in
 * the same millisecond collide.
 */
public class MediaFileUtils {
    //creates a file in cache to hold edited image before saving to original.
    public static File createCacheFile(Context context, String mimeType) {

        //creates a new file "Pic_currenttime ms.jpg" in cache
        return new File(context.getCacheDir(), createImageFileName());
    }

    //checks if GalleryEdits folder exists else creates it
    public static File getEditsDirectory() {

        File directory = new File(Environment.getExternalStorageDirectory(), "/GalleryEdits");

        if (!directory.exists()) {
            directory.mkdirs();
        }

        return directory;
    }

    //builds the file name Pic_currenttime ms.jpg
    public static String createImageFileName() {
        long ts = System.currentTimeMillis();
        return "/Pic_" + ts + ".jpg";
    }
    public static String formatDate(Date date, String format) {
        if (date != null) {

            SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());
            return df.format(date);
        } else {
            return null;
        }
    }
    public static String formatTimestamp(long milliSeconds){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return formatter.format(new Date(milliSeconds));
    }
    public static String formatLongDate(Date date){
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMM dd yyyy");
        return formatter.format(date);
    }
    //copies the contents of src into dst
    public static void copyFile(File src, File dst) throws IOException {
        FileInputStream in = new FileInputStream(src);
        FileOutputStream out = new FileOutputStream(dst);

        byte[] buf = new byte[1024];
        int len;
        // Stops on a read of 0 or -1. The streams are closed even if a read or write throws.
        try {
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    //registers the saved image in the media store
    public static void addToMediaStore(Context context, File file, int imageHeight, int imageWidth) {
        ContentValues values = new ContentValues();
        // Writes the file path into the DATA column so that the media store indexes the existing
        // file.
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "edited_from_gallery");
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.ImageColumns.WIDTH, imageWidth);
        values.put(MediaStore.Images.ImageColumns.HEIGHT, imageHeight);

        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
