// Stand-in for Android's media provider (authority "media"), the host part Robolectric lacks: an SQLite
// index of the pictures and videos under external storage, brought up to date with the files before each query.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaProvider extends ContentProvider {
    // Even codes are single rows (the URI ends in the row id).
    private static final int IMAGES = 1, IMAGE_ID = 2, VIDEO = 3, VIDEO_ID = 4, FILES = 5, FILE_ID = 6;
    private static final int MEDIA_TYPE_IMAGE = 1, MEDIA_TYPE_VIDEO = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        // Only the external volume is matched, so an "internal" URI throws in where() here, while
        // Android's provider also serves the internal volume.
        MATCHER.addURI("media", "external/images/media", IMAGES);
        MATCHER.addURI("media", "external/images/media/#", IMAGE_ID);
        MATCHER.addURI("media", "external/video/media", VIDEO);
        MATCHER.addURI("media", "external/video/media/#", VIDEO_ID);
        MATCHER.addURI("media", "external/file", FILES);
        MATCHER.addURI("media", "external/file/#", FILE_ID);
        String[] types = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "webp", "image/webp", "bmp", "image/x-ms-bmp", "mp4", "video/mp4", "3gp", "video/3gpp",
                "mkv", "video/x-matroska", "webm", "video/webm", "avi", "video/avi", "mov", "video/quicktime"};
        for (int i = 0; i < types.length; i += 2) {
            MIME_TYPES.put(types[i], types[i + 1]);
        }
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                        + " _display_name TEXT, title TEXT, _size INTEGER, mime_type TEXT, description TEXT,"
                        + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, bucket_id INTEGER,"
                        + " bucket_display_name TEXT, width INTEGER, height INTEGER, duration INTEGER,"
                        + " resolution TEXT, media_type INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Files are rescanned from disk before every query, so a file written straight to storage
        // shows up at once; on Android, such a file enters the index only once the media scanner
        // reaches it.
        sync(db);
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        // The caller's selection is the last term of the WHERE clause, so a selection such as
        // "1) GROUP BY 1,(2" becomes "(1) GROUP BY 1,(2)" and groups the rows, as on Android.
        String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection)) + " FROM files"
                + (where == null ? "" : " WHERE " + where) + (sortOrder == null ? "" : " ORDER BY " + sortOrder);
        return db.rawQuery(sql, args.toArray(new String[0]));
    }

    /** Indexes the file named by _data; a file already indexed has its row updated instead. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match != IMAGES && match != VIDEO && match != FILES) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        ContentValues row = describe(new File(values.getAsString("_data")));
        row.put("date_added", System.currentTimeMillis() / 1000);
        if (match != FILES) {
            row.put("media_type", match == IMAGES ? MEDIA_TYPE_IMAGE : MEDIA_TYPE_VIDEO);
        }
        row.putAll(values);
        SQLiteDatabase db = helper.getWritableDatabase();
        long id;
        try (Cursor c = db.rawQuery("SELECT _id FROM files WHERE _data = ?", new String[]{row.getAsString("_data")})) {
            id = c.moveToFirst() ? c.getLong(0) : -1;
        }
        if (id == -1) {
            id = db.insert("files", null, row);
        } else {
            row.remove("date_added");
            db.update("files", row, "_id = ?", new String[]{String.valueOf(id)});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    /** A new _data moves the row to that file's folder (bucket). */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        ContentValues row = new ContentValues(values);
        if (values.containsKey("_data")) {
            File folder = new File(values.getAsString("_data")).getParentFile();
            row.put("bucket_id", folder.getPath().toLowerCase().hashCode());
            row.put("bucket_display_name", folder.getName());
        }
        return helper.getWritableDatabase().update("files", row, where, args.toArray(new String[0]));
    }

    /** As on Android, deleting a row deletes its file too. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] whereArgs = args.toArray(new String[0]);
        try (Cursor c = db.query("files", new String[]{"_data"}, where, whereArgs, null, null, null)) {
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
            }
        }
        return db.delete("files", where, whereArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas Android's provider gives a MIME type for media URIs.
        return null;
    }

    /** The WHERE clause for the URI (media type, row id) and the caller's selection, in parentheses. */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        List<String> terms = new ArrayList<>();
        if (match == IMAGES || match == IMAGE_ID) {
            terms.add("media_type = " + MEDIA_TYPE_IMAGE);
        } else if (match == VIDEO || match == VIDEO_ID) {
            terms.add("media_type = " + MEDIA_TYPE_VIDEO);
        }
        if (match % 2 == 0) {
            terms.add("_id = ?");
            args.add(uri.getLastPathSegment());
        }
        if (!TextUtils.isEmpty(selection)) {
            terms.add("(" + selection + ")");
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return terms.isEmpty() ? null : TextUtils.join(" AND ", terms);
    }

    /** Adds the media files not yet indexed, re-reads changed ones and drops rows whose file is gone. */
    private void sync(SQLiteDatabase db) {
        Map<String, long[]> indexed = new HashMap<>();
        try (Cursor c = db.rawQuery("SELECT _data, _size, date_modified FROM files", null)) {
            while (c.moveToNext()) {
                indexed.put(c.getString(0), new long[]{c.getLong(1), c.getLong(2)});
            }
        }
        List<File> found = new ArrayList<>();
        walk(Environment.getExternalStorageDirectory(), found);
        for (File file : found) {
            long[] known = indexed.remove(file.getPath());
            if (known == null) {
                ContentValues row = describe(file);
                row.put("date_added", System.currentTimeMillis() / 1000);
                db.insert("files", null, row);
            } else if (known[0] != file.length() || known[1] != file.lastModified() / 1000) {
                db.update("files", describe(file), "_data = ?", new String[]{file.getPath()});
            }
        }
        for (String path : indexed.keySet()) {
            if (!new File(path).exists()) {
                db.delete("files", "_data = ?", new String[]{path});
            }
        }
    }

    /** Collects the pictures and videos under dir, skipping hidden entries and folders holding .nomedia. */
    private static void walk(File dir, List<File> found) {
        File[] files = dir.listFiles();
        if (files == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                walk(file, found);
            } else if (MIME_TYPES.containsKey(extension(file.getName()))) {
                found.add(file);
            }
        }
    }

    private static String extension(String name) {
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    /** The columns read off the file itself. */
    private static ContentValues describe(File file) {
        String name = file.getName();
        String mimeType = MIME_TYPES.get(extension(name));
        File folder = file.getParentFile();
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("_display_name", name);
        row.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        row.put("_size", file.length());
        row.put("mime_type", mimeType);
        row.put("date_modified", file.lastModified() / 1000);
        row.put("datetaken", file.lastModified());
        row.put("bucket_id", folder.getPath().toLowerCase().hashCode());
        row.put("bucket_display_name", folder.getName());
        if (mimeType == null) {
            row.put("media_type", 0);
        } else if (mimeType.startsWith("image/")) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            row.put("media_type", MEDIA_TYPE_IMAGE);
            row.put("width", Math.max(bounds.outWidth, 0));
            row.put("height", Math.max(bounds.outHeight, 0));
        } else {
            long width = 0, height = 0, duration = 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getPath());
                width = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                duration = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                retriever.release();
            } catch (Exception e) {
                // Not a video the device can read: no size or duration.
            }
            row.put("media_type", MEDIA_TYPE_VIDEO);
            row.put("width", width);
            row.put("height", height);
            row.put("duration", duration);
            row.put("resolution", width + "x" + height);
        }
        return row;
    }

    private static long number(String value) {
        return value == null ? 0 : Long.parseLong(value);
    }
}
