/*
 * Queries the Android MediaStore for images and videos and turns each row into a MediaItem or
 * AlbumItem for the gallery screens. getAlbums combines the image buckets and the video buckets.
 * It drops video buckets whose id already came from the image side, sorts by newest date taken and
 * records the album count. The media loaders each read one image cursor and one video cursor, map
 * every row into a MediaItem whose setters carry reused meanings, then sort by the AppController
 * preferences. The photo, video and album counts are static fields shared by every instance and
 * are updated only as side effects of those loads. The remaining helpers format durations, file
 * sizes and day headers, and group or sort lists that callers have already loaded.
 */
package com.selvedex.gallery.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.selvedex.gallery.models.AlbumItem;
import com.selvedex.gallery.models.MediaItem;

import java.io.File;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Load media files from storage.
 * This class is used for get various important info
 */
public class MediaLoader {
    /**
     * Supplies the content resolver for every instance query; the static getAlbumInfo takes its
     * own context instead.
     */
    private final Context context;
    /**
     * Static, so the value is shared by all instances; loadAlbumMedia sets it only when
     * isOpenAlbumList is true and its cursor is non-null, otherwise the previous value stays.
     */
    private static int photoCount;
    private static int videoCount;
    /**
     * Written by getAlbums after duplicates are removed; it stays 0 until getAlbums has run once
     * in the process.
     */
    private static int albumCount;
    
    /**
     * Retrieves photo count from cursor result
     */
    public int getPhotoCount()
    {
        // Returns whatever the last qualifying loadAlbumMedia call stored, from any instance, or 0
        // if none has run.
        return photoCount;
    }
    
    /**
     * Retrieves video count from cursor result
     */
    public int getVideoCount()
    {
        return videoCount;
    }
    
    /**
     * Retrieves total albums count from cursor result
     */
    public int getAlbumCount()
    {
        return albumCount;
    }
    
    /**
     * Only stores the context; no query runs until a load method is called.
     */
    public MediaLoader(Context context) {
        this.context = context;
    }

    /**
     * <p>Load MediaItem list for a particular album</p>
     * @param albumBucketId BucketId of the album, empty for all media, null for none
     * @param isOpenAlbumList applies the photo filter, the excluded folders and updates the counts
     * @return MediaItem list for album
     */
    public ArrayList<MediaItem> loadAlbumMedia(final String albumBucketId, boolean isOpenAlbumList) {
        // Images are read first and videos appended, so the list is fully re-sorted at the end and
        // the query's own ordering only decides the order of ties.
        long lStartTime = 0L;
        final ArrayList<MediaItem> arrMediaTemp = new ArrayList<>();
        Cursor images = null;
        Cursor videos = null;

        System.out.println(">>>> bucket id for album::::" + albumBucketId);

        try {
            lStartTime = System.currentTimeMillis();
            Log.d("FileUtils","StartTime : " + MediaFileUtils.formatTimestamp(lStartTime));
            // A null selection clause means no WHERE filter, which is how the empty bucket id
            // reaches every row.
            String selectionClause = null;
            // A null bucket id loads nothing
            if(albumBucketId != null){
                // An empty string takes the else branch and queries every image and video instead
                // of one bucket.
                if (!albumBucketId.equalsIgnoreCase("")) {
                    // The bucket id is bound through the ? placeholder, and the same clause and
                    // args are reused for the video query.
                    selectionClause = MediaStore.Images.Media.BUCKET_ID + " = ?";
                    String[] args = new String[]{albumBucketId};
                    
                    //Query to find all the photos that are inside the album ID
                    if (!AppController.getFilterPhotos().equals("all") && !AppController.getFilterPhotos().equals("photos") && isOpenAlbumList){
                        
                    }
                    else{
                        // Images are skipped only when the album list is being opened and the
                        // photo filter is neither all nor photos; with isOpenAlbumList false they
                        // are always queried. Videos need the filter to be all or videos
                        // regardless of isOpenAlbumList.
                        images = context.getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selectionClause, args, "LOWER(" + MediaStore.Images.Media.DATE_MODIFIED + ") DESC");
                    }
                    
                    //Query to find all videos that are inside the album ID
                    if (AppController.getFilterPhotos().equals("all") || AppController.getFilterPhotos().equals("videos"))
                        videos = context.getContentResolver().query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selectionClause, args, "LOWER(" + MediaStore.Video.Media.DATE_MODIFIED + ") DESC");
                }
                else{
                    // Failures while loading all media are ignored silently
                    try {
                        // Same filter rules as the single-bucket branch, minus the selection; an
                        // exception here can leave images set and videos null.
                        if (!AppController.getFilterPhotos().equals("all") && !AppController.getFilterPhotos().equals("photos") && isOpenAlbumList){
                            
                        }
                        else{
                            images = context.getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "LOWER(" + MediaStore.Images.Media.DATE_MODIFIED + ") DESC");
                        }
                        
                        if (AppController.getFilterPhotos().equals("all") || AppController.getFilterPhotos().equals("videos"))
                            videos = context.getContentResolver().query(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, "LOWER(" + MediaStore.Video.Media.DATE_MODIFIED + ") DESC");
                    } catch (Exception ignored) {
                    }
                }
            }

        } catch (Exception e) {
            // Any cursor opened before the failure is still read and closed below, so a partial
            // result is returned rather than nothing.
            e.printStackTrace();
        }

        // For example, 40 image rows set photoCount to 40 before the exclusion filter runs, so the
        // count can exceed the items actually returned.
        if(images != null && isOpenAlbumList){
            photoCount = images.getCount();
        }
        
        if(videos != null && isOpenAlbumList){
            videoCount = videos.getCount();
        }

        // Holds bucket ids as strings and is compared with "" + bucketId, so a null bucket id is
        // looked up as the text null.
        final ArrayList<String> excludedFolders = AppController.getExcludedFolders();

        if (images != null) {
            if (images.moveToFirst()) {
                do {
                    final String data;
                    try {
                        // continue inside a do-while jumps to the moveToNext condition, so a row
                        // whose DATA column is missing is skipped rather than looping forever.
                        data = images.getString(images.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        continue;
                    }
                    final String name = images.getString(images.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                    final long size = images.getLong(images.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                    // DATE_MODIFIED is stored in seconds; multiplying gives the milliseconds Date
                    // expects, e.g. 1700 becomes 1700000.
                    final long modifiedDate = images.getLong(images.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000;
                    // Width and height are joined as text, e.g. 4000 and 3000 give "4000 * 3000";
                    // a null column shows up as null in the string.
                    final String resolution = images.getString(images.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH)) + " * " + images.getString(images.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT));
                    final String mimeType = images.getString(images.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                    final String bucketId = images.getString(images.getColumnIndex("bucket_id"));
                    final String bucketName = images.getString(images.getColumnIndex("bucket_display_name"));

                    // The excluded-folder check applies only when isOpenAlbumList is true; other
                    // callers get rows from excluded buckets too.
                    if (data != null && (!isOpenAlbumList || !excludedFolders.contains("" + bucketId))) {
                        // The last segment of the path becomes the item's path, and the full path
                        // becomes its name, e.g. /a/b/c.jpg gives path c.jpg and name /a/b/c.jpg.
                        String fileName = new File(data).getName();
                        fileName = fileName == null ? "" : fileName;

                        MediaItem mdItem = new MediaItem();
                        mdItem.setPath(fileName);
                        mdItem.setName(data);
                        mdItem.setDateTaken(new Date(modifiedDate));
                        mdItem.setSize(size);
                        mdItem.setFolder(resolution); //folder is reused to set resolution
                        // Thumbnail holds the MIME type, caption the bucket id and location the
                        // bucket name; readers of MediaItem must use these same reused meanings.
                        mdItem.setThumbnail(mimeType);
                        mdItem.setCaption(bucketId);
                        mdItem.setLocation(bucketName);
                        arrMediaTemp.add(mdItem);
                    }
                } while (images.moveToNext());
            }
            images.close();
        }

        if (videos != null) {
            if (videos.moveToFirst()) {
                do {
                    // Unlike the image loop, this read has no guard, so a missing DATA column
                    // throws out of the method.
                    final String data = videos.getString(videos.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    final String name = videos.getString(videos.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                    final long size = videos.getLong(videos.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                    final long modifiedDate = videos.getLong(videos.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000;
                    final String resolution = videos.getString(videos.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH)) + " * " + videos.getString(videos.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT));
                    final String mimeType = videos.getString(videos.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                    final String duration = videos.getString(videos.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION));
                    final String bucketId = videos.getString(videos.getColumnIndex("bucket_id"));
                    final String bucketName = videos.getString(videos.getColumnIndex("bucket_display_name"));

                    if (data != null && (!isOpenAlbumList || !excludedFolders.contains("" + bucketId))) {
                        String fileName = new File(data).getName();
                        fileName = fileName == null ? "" : fileName;

                        MediaItem mdItem = new MediaItem();
                        mdItem.setPath(fileName);
                        mdItem.setName(data);
                        mdItem.setDateTaken(new Date(modifiedDate));
                        mdItem.setSize(size);
                        mdItem.setFolder(resolution); //resolution
                        mdItem.setThumbnail(mimeType);
                        // The resolution setter receives the raw duration in milliseconds as text,
                        // which formatDuration later turns into m:ss.
                        mdItem.setResolution(duration);
                        mdItem.setCaption(bucketId);
                        mdItem.setLocation(bucketName);
                        arrMediaTemp.add(mdItem);
                    }

                } while (videos.moveToNext());
            }
            videos.close();
        }        
        
        // Any sort setting other than date falls back to name order; desc is matched
        // case-insensitively.
        if(AppController.getSortPhotos().equals("date")){
            sortByDate(arrMediaTemp, AppController.getSortPhotosOrder().equalsIgnoreCase("desc"));
        }else{
            sortByName(arrMediaTemp, AppController.getSortPhotosOrder().equalsIgnoreCase("desc"));
        }
        
        long lEndTime = System.currentTimeMillis();
        Log.d("FileUtils","EndTime : " + MediaFileUtils.formatTimestamp(lEndTime));

        // Whole seconds only, so a load that takes 2999 ms is logged as 2 seconds.
        long difference = elapsedSeconds(lStartTime, lEndTime);
        Log.d("FileUtils","Elapsed Time : " + difference + " seconds");
        
        Log.d("FileUtils","Photos : " + photoCount + " | Video : " + videoCount);
        return arrMediaTemp;
    }

    /**
     * <p>Load MediaItem list for status saver</p>
     * @return MediaItem list for status saver.
     */
    public ArrayList<MediaItem> loadStatusSaverMedia() {
        // Reads every image and video whose file path contains the StatusSaver folder, with no
        // bucket filter, no excluded folders and no count updates.
        long lStartTime = 0L;
        final ArrayList<MediaItem> arrMediaTemp = new ArrayList<>();
        Cursor images = null;
        Cursor videos = null;

        try {
            
            lStartTime = System.currentTimeMillis();
            Log.d("FileUtils","StartTime : " + MediaFileUtils.formatTimestamp(lStartTime));
        	
			// this is to set the base path of our data storage and adding the status saver folder to this path
			// afterwards we add % signs to the beginning and end of the path for the query function 
			final String selectionClause = MediaStore.Images.Media.DATA + " like ?";
			// Built from the primary external storage root, so a copy of the folder on other
			// storage is matched only if its path also contains this text.
			final String strLocation = Environment.getExternalStorageDirectory().toString()+"/StatusSaver";
			// Wrapping in % makes LIKE match the folder anywhere in the path, which includes
			// subfolders and any longer folder name starting with StatusSaver. The same _data
			// column name serves both the image and the video table.
			final String[] args = new String[]{"%" + strLocation +"%"};
            // this is the query that retrieves the images matching our selectionClause
            images = context.getContentResolver().query(
            			MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selectionClause, args, "LOWER(" + MediaStore.Images.Media.DATE_MODIFIED + ") DESC");
           
            
            // this is the query that retrieves the videos matching our selectionClause
            videos = context.getContentResolver().query(
        			MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selectionClause, args, "LOWER(" + MediaStore.Video.Media.DATE_MODIFIED + ") DESC");
            
        } catch (Exception e) {
            // A failed query leaves its cursor null and that media type is simply absent from the
            // result.
            e.printStackTrace();
        }

        // Same row mapping as loadAlbumMedia, so the fields carry the same reused meanings.
        if (images != null) {
            if (images.moveToFirst()) {
                do {
                    final String data;
                    try {
                        data = images.getString(images.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        continue;
                    }
                    final String name = images.getString(images.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                    final long size = images.getLong(images.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                    final long modifiedDate = images.getLong(images.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000;
                    final String resolution = images.getString(images.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH)) + " * " + images.getString(images.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT));
                    final String mimeType = images.getString(images.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                    final String bucketId = images.getString(images.getColumnIndex("bucket_id"));
                    final String bucketName = images.getString(images.getColumnIndex("bucket_display_name"));

                    if (data != null) {
                        String fileName = new File(data).getName();
                        fileName = fileName == null ? "" : fileName;

                        MediaItem mdItem = new MediaItem();
                        mdItem.setPath(fileName);
                        mdItem.setName(data);
                        mdItem.setDateTaken(new Date(modifiedDate));
                        mdItem.setSize(size);
                        mdItem.setFolder(resolution); //folder is reused to set resolution
                        mdItem.setThumbnail(mimeType);
                        mdItem.setCaption(bucketId);
                        mdItem.setLocation(bucketName);
                        arrMediaTemp.add(mdItem);
                    }
                } while (images.moveToNext());
            }
            images.close();
        }

        if (videos != null) {
            if (videos.moveToFirst()) {
                do {
                    // Unguarded like the album video loop; a missing DATA column throws to the
                    // caller.
                    final String data = videos.getString(videos.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    final String name = videos.getString(videos.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                    final long size = videos.getLong(videos.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                    final long modifiedDate = videos.getLong(videos.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000;
                    final String resolution = videos.getString(videos.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH)) + " * " + videos.getString(videos.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT));
                    final String mimeType = videos.getString(videos.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                    final String duration = videos.getString(videos.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION));
                    final String bucketId = videos.getString(videos.getColumnIndex("bucket_id"));
                    final String bucketName = videos.getString(videos.getColumnIndex("bucket_display_name"));

                    if (data != null) {
                        String fileName = new File(data).getName();
                        fileName = fileName == null ? "" : fileName;

                        MediaItem mdItem = new MediaItem();
                        mdItem.setPath(fileName);
                        mdItem.setName(data);
                        mdItem.setDateTaken(new Date(modifiedDate));
                        mdItem.setSize(size);
                        mdItem.setFolder(resolution); //resolution
                        mdItem.setThumbnail(mimeType);
                        mdItem.setResolution(duration);
                        mdItem.setCaption(bucketId);
                        mdItem.setLocation(bucketName);
                        arrMediaTemp.add(mdItem);
                    }

                } while (videos.moveToNext());
            }
            videos.close();
        }
        
        // Uses the same sort preference as album media, so the query's date order matters only for
        // ties.
        if(AppController.getSortPhotos().equals("date")){
            sortByDate(arrMediaTemp, AppController.getSortPhotosOrder().equalsIgnoreCase("desc"));
        }else{
            sortByName(arrMediaTemp, AppController.getSortPhotosOrder().equalsIgnoreCase("desc"));
        }

        long lEndTime = System.currentTimeMillis();
        Log.d("FileUtils","EndTime : " + MediaFileUtils.formatTimestamp(lEndTime));

        long difference = elapsedSeconds(lStartTime, lEndTime);
        Log.d("FileUtils","Elapsed Time : " + difference + " seconds");

        return arrMediaTemp;
    }
    
    /**
     * Retrieves the latest image available on device
     * @return MediaItem binded to the latest Image
     */
    public MediaItem getLatestImage() {
    	// Stays null when the photo filter excludes photos, when the query fails to return a
    	// cursor, or when there are no images.
    	MediaItem mdItem = null;
    	if (AppController.getFilterPhotos().equals("all") || AppController.getFilterPhotos().equals("photos")){
	        // Only the first row is read, and with date-modified descending it is the most
	        // recently modified image on the device.
	        Cursor images = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "LOWER(" + MediaStore.Images.Media.DATE_MODIFIED + ") DESC");
	
	        if (images != null && images.moveToFirst()) {
	                final String data = images.getString(images.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
	                final String name = images.getString(images.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
	                final long size = images.getLong(images.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
	                final long modifiedDate = images.getLong(images.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000;
	                final String resolution = images.getString(images.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH)) + " * " + images.getString(images.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT));
	                final String mimeType = images.getString(images.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
	                final String bucketId = images.getString(images.getColumnIndex("bucket_id"));
	                final String bucketName = images.getString(images.getColumnIndex("bucket_display_name"));
	
	                Log.d("FileUtils","Image Name : "+name+" size : "+size+" modifiedDate : "+modifiedDate+" Resolution : "+resolution+" Ext : "+mimeType+" BucketID : "+bucketId+" BucketName : "+bucketName);
	                String fileName = new File(data).getName();
	                fileName = fileName == null ? "" : fileName;
	
	
	                // Mapped with the same field reuse as the album loaders, so callers can treat
	                // it like any other image item.
	                mdItem = new MediaItem();
	                mdItem.setPath(fileName);
	                mdItem.setName(data);
	                mdItem.setDateTaken(new Date(modifiedDate));
	                mdItem.setSize(size);
	                mdItem.setFolder(resolution); //folder is reused to set resolution
	                mdItem.setThumbnail(mimeType);
	                mdItem.setCaption(bucketId);
	                mdItem.setLocation(bucketName);
	        }
	        // Closed even when empty; a cursor is never left open on the early paths.
	        if (images != null) images.close();
    	}
        return mdItem;
    }
    
    /**
     * <p>Load image and video buckets from database</p>
     * @return {@link AlbumItem} list
     */
    public ArrayList<AlbumItem> getAlbums() {
        // Image buckets go in first so that a bucket holding both types keeps its image entry,
        // whose count covers images and videos together.
        ArrayList<AlbumItem> albums = new ArrayList<>();
        ArrayList<AlbumItem> imageAlbum = loadImageBuckets();
        ArrayList<AlbumItem> videoAlbum = loadVideoBuckets();
        
        albums.addAll(imageAlbum);
        // Drops from the video list only, so video-only buckets survive with a count of their
        // videos alone.
        removeDuplicateBuckets(albums, videoAlbum);
        albums.addAll(videoAlbum);
        
        // false keeps the comparator's own newest-first order instead of reversing it.
        albums = sortAlbums(albums, false);
        
        // Counted after duplicates are removed, so each shared bucket counts once.
        albumCount = albums.size();
        System.out.println(">>>> album size ::::" + albumCount);

        return albums;
    }
    
    /**
     * Removes from buckets2 every bucket whose id is already in buckets1
     */
    private void removeDuplicateBuckets(ArrayList<AlbumItem> buckets1, ArrayList<AlbumItem> buckets2){
    	// Walking backwards means removing index i never shifts an entry that is still to be
    	// checked.
    	for (int i=buckets2.size()-1; i >= 0; i--) {
    		for (int j=0; j < buckets1.size(); j++) {
    			if(buckets1.get(j).getBucketId() == buckets2.get(i).getBucketId()){
    				buckets2.remove(i);
    				break;
    			}
    		}
    	}
    }

    /**
     * <p>Retrieve image buckets from database</p>
     * @return List with retrieved image buckets
     *
     */
    public ArrayList<AlbumItem> loadImageBuckets() {
        
    	// The GROUP BY 1,2 below refers to these positions, so bucket id and bucket name must stay
    	// first and second.
    	String[] projection = { MediaStore.Images.ImageColumns.BUCKET_ID,
    		MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
    		MediaStore.Images.ImageColumns.DATE_TAKEN,
    		MediaStore.Images.ImageColumns.DATA
    	};

    	// The selection text closes and reopens the parentheses the provider puts around it,
    	// turning the WHERE clause into (1) GROUP BY 1,(2). That yields one row per bucket id and
    	// name, and MAX of date taken orders the buckets newest first.
    	Uri selectedImagesExternalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    	// Make the query.
    	Cursor cursor = context.getContentResolver().query(
    		selectedImagesExternalUri,      // The content URI of the images table
    		projection,                     // The columns to return for each row
    		"1) GROUP BY 1,(2",             // Groups the rows by bucket
    		null,                           // No selection arguments
    		"MAX(" + MediaStore.Images.Media.DATE_TAKEN + ") DESC"    // Newest bucket first
    	);
    	
    	ArrayList<AlbumItem> albums = new ArrayList<>();
    	// Excluded bucket ids are compared as text against bucketId + "".
    	final ArrayList<String> excludedFolders = AppController.getExcludedFolders();

    	if (cursor != null) {
    		if (cursor.moveToFirst()) {
    			String bucket;
    			String date;
    			String path;
    			long bucketId;

    			// Column indices are looked up once, before the loop, because every row has the
    			// same layout.
    			int bucketColumn = cursor.getColumnIndex(
    				MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

    			int dateColumn = cursor.getColumnIndex(
    				MediaStore.Images.Media.DATE_TAKEN);

    			int pathColumn =
    				cursor.getColumnIndex(MediaStore.Images.Media.DATA);

    			int bucketIdColumn = cursor.getColumnIndex(
    				MediaStore.Images.ImageColumns.BUCKET_ID);

    			do {
    				// Get the field values
    				bucket = cursor.getString(bucketColumn);
    				date = cursor.getString(dateColumn);
    				path = cursor.getString(pathColumn);
    				bucketId = cursor.getInt(bucketIdColumn);
                    
                    // Buckets with a null or empty display name are dropped even when they are not
                    // excluded.
                    if(!excludedFolders.contains(bucketId+"") && bucket != null && bucket.length() > 0){
                    	AlbumItem alItem = new AlbumItem();
        				alItem.setBucketId(bucketId);
        				alItem.setBucketName(bucket);
        				// The cover path holds the date-taken text, not a path; sortAlbums parses
        				// it as a long to order albums.
        				alItem.setCoverPath(date);
        				alItem.setThumbPath(path);
        				alItem.setSelected(false);
        				// Two extra queries run for each kept bucket, so the count includes videos
        				// that share the bucket id.
        				int imgCount = countImagesInBucket(bucketId+"");
        				int vidCount = countVideosInBucket(bucketId+"");
        				alItem.setCount(imgCount+vidCount);
        				albums.add(alItem);
        				Log.v("ListingImages", " bucket=" + bucket
        					+ "  date_taken=" + date + "  _data=" + path + " bucket_id=" + bucketId);
                    }
    			} while (cursor.moveToNext());
    		}
    		cursor.close();
    	}
    	
    	return albums;
	}
    
    /**
     * Counts image rows in one bucket by running a full query and taking the cursor size.
     */
    private int countImagesInBucket(String bucketid)
	{
		try {
			// The id is written into the clause inside double quotes rather than bound as an
			// argument.
			String selection = MediaStore.Images.Media.BUCKET_ID+" = "+"\""+bucketid+"\"";
						Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
					null, selection , null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
			// A null cursor throws here and is caught, so a failed query reports 0 instead of
			// failing the album load.
			int count = c.getCount();
			c.close();
			return count;
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		return 0;
	}
    
    /**
     * Same approach as countImagesInBucket, against the video table.
     */
    private int countVideosInBucket(String bucketid)
	{
		try {
			String selection = MediaStore.Video.Media.BUCKET_ID+" = "+"\""+bucketid+"\"";
						Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
					null, selection , null, MediaStore.Video.Media.DATE_TAKEN+ " DESC");
			int count = c.getCount();
			c.close();
			return count;
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		return 0;
	}
    

	/**
	 * Retrieve video buckets
	 * @return Video buckets
	 */
	public ArrayList<AlbumItem> loadVideoBuckets()
{
    	
    	// Same layout as the image projection, so the positional GROUP BY 1,2 trick works here
    	// too.
    	String[] projection = { MediaStore.Video.VideoColumns.BUCKET_ID,
            		MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
            		MediaStore.Video.VideoColumns.DATE_TAKEN,
            		MediaStore.Video.VideoColumns.DATA
            	};

           // Grouping and ordering are the same as in loadImageBuckets: one row per bucket, newest
           // date taken first.
           Uri selectedVideosExternalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    	// Make the query.
    	Cursor cursor = context.getContentResolver().query(
    		selectedVideosExternalUri,      // The content URI of the videos table
    		projection,                     // The columns to return for each row
    		"1) GROUP BY 1,(2",             // Groups the rows by bucket
    		null,                           // No selection arguments
    		"MAX(" + MediaStore.Video.Media.DATE_TAKEN + ") DESC"    // Newest bucket first
    	);
    	
    	ArrayList<AlbumItem> albums = new ArrayList<>();
    	if (cursor != null)
        {
            // An empty result skips the loop but the cursor is still closed below.
            if (cursor.getCount() > 0)
            {
                 //It means some files are there
            	Log.v("ListingImages", " query count=" + cursor.getCount());
                
                final ArrayList<String> excludedFolders = AppController.getExcludedFolders();
            	String bucket;
    			String date;
    			String path;
    			long bucketId;
    			if (cursor.moveToFirst()) {
    				int bucketColumn = cursor.getColumnIndex(
    		    			MediaStore.Video.Media.BUCKET_DISPLAY_NAME);

    		    		int dateColumn = cursor.getColumnIndex(
    		    			MediaStore.Video.Media.DATE_TAKEN);

    		    		int pathColumn =
    		    			cursor.getColumnIndex(MediaStore.Video.Media.DATA);

    		    		int bucketIdColumn = cursor.getColumnIndex(
    		    			MediaStore.Video.VideoColumns.BUCKET_ID);

    		    		do {
    		    			// Get the field values
    		    			bucket = cursor.getString(bucketColumn);
    		    			date = cursor.getString(dateColumn);
    		    			path = cursor.getString(pathColumn);
    		    			bucketId = cursor.getInt(bucketIdColumn);

    		    			// Same exclusion and empty-name rules as the image buckets.
    		    			if(!excludedFolders.contains(bucketId+"") && bucket != null && bucket.length() > 0){
    		    				AlbumItem alItem = new AlbumItem();
    		    				alItem.setBucketId(bucketId);
    		    				alItem.setBucketName(bucket);
    		    				alItem.setCoverPath(date);
    		    				alItem.setThumbPath(path);
    		    				// Unlike image buckets, video buckets are marked selected here.
    		    				alItem.setSelected(true);
    		    				// Only videos are counted here, since buckets that also have
    		    				// images are removed in getAlbums.
    		    				int vidCount = countVideosInBucket(bucketId+"");
    		    				alItem.setCount(vidCount);
    		    				albums.add(alItem);
    		    				Log.v("ListingImages", " bucket=" + bucket
    		    					+ "  date_taken=" + date + "  _data=" + path + " bucket_id=" + bucketId);
    		    			}
    		    		} while (cursor.moveToNext());
    			}
            }           
    			cursor.close();
        }
    	
    	return albums;
	}

	/**
	 * Calculates time elapsed
	 * @param start_time start time in milliseconds
	 * @param stop_time stop time in milliseconds
	 * @return {@link Long} holding the elapsed value in seconds
	 */
    public long elapsedSeconds(final long start_time, final long stop_time) {
        // Whole seconds by integer division, e.g. start 1000 and stop 4500 give 3.
        long diff;
        if (stop_time > start_time) {
            diff = (stop_time - start_time) / 1000;
        } else {
            // When stop is not after start, the elapsed time is taken from start to now instead,
            // e.g. equal times measure against the current clock.
            diff = (System.currentTimeMillis() - start_time) / 1000;
        }
        return diff;
    }

	/**
	 * Returns String formatted duration of media
	 * @param context not used
	 * @param value Value is the duration in milliseconds
	 * @return String value of duration
	 */
    public static String formatDuration(Context context, String value) {
        // Any parse failure, including null text or a value above the int range, yields 0:00.
        try {
            int duration = Integer.parseInt(value);

            // Whole minutes, then the remaining seconds padded to two digits, e.g. 125000 ms gives
            // 2 minutes and 125 - 120 = 5 seconds, printed as 2:05 with a trailing space.
            return String.format("%s:%s ",
                    TimeUnit.MILLISECONDS.toMinutes(duration),
                    padTwoDigits(TimeUnit.MILLISECONDS.toSeconds(duration) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))));
        } catch (Exception e) {
            return "0:00";
        }
    }

    /**
     * Returns double digit value if value is only one digit
     * @param value value to pad
     * @return value with a leading zero when it has a single digit
     */
    public static String padTwoDigits(long value) {
        // Pads by text length, e.g. 7 becomes 07 and 42 stays 42; -5 is already two characters and
        // is left as is.
        String str = String.valueOf(value);
        return str.length() < 2 ? "0" + str : str;
    }

   
    /**
    * <p>Used for sorting by date</p>
    * @param mediaItems list containing images
    * @param isDesc set to {@code true} if the order is descending
    * @return {@link MediaItem} sorted by date
    */
    public ArrayList<MediaItem> sortByDate(ArrayList<MediaItem> mediaItems, boolean isDesc){
        // Sorts the given list in place and returns that same list; the returned value is ignored
        // by the loaders.
        Collections.sort(mediaItems, (image1, image2) -> compareByDate(image1, image2));

        // Descending order comes from reversing the ascending sort, so items with equal dates also
        // end up in reversed relative order.
        if(isDesc)
            Collections.reverse(mediaItems);

        return mediaItems;
    }
    
    private static int compareByDate(MediaItem image1, MediaItem image2) {
        // An item with no date compares equal to everything, which can leave it anywhere in the
        // sorted list.
        if(image1.getDateTaken()!=null && image2.getDateTaken()!=null)
            return image1.getDateTaken().compareTo(image2.getDateTaken());
        else
            return 0;
    }
    
    /**
     * <p>Used for sorting by name</p>
     * @param mediaItems list containing images
     * @param isDesc set to {@code true} if the order is descending
     * @return {@link MediaItem} sorted by name
     */
    public ArrayList<MediaItem> sortByName(ArrayList<MediaItem> mediaItems, boolean isDesc){
        // Orders by the path field, which the loaders fill with the file name, so this is a
        // file-name order that is case-sensitive.
        Collections.sort(mediaItems, (image1, image2) -> compareByName(image1, image2));

        if(isDesc)
            Collections.reverse(mediaItems);

        return mediaItems;
    }
    
    private static int compareByName(MediaItem image1, MediaItem image2) {
        // Nulls compare equal, as in compareByDate.
        if(image1.getPath()!=null && image2.getPath()!=null)
            return image1.getPath().compareTo(image2.getPath());
        else
            return 0;
    }
    
    /**
     * <p>Used for sorting Album by the date taken that the cover path holds, newest first</p>
     * @param albums list containing albums
     * @param isDesc set to {@code true} if the order is descending
     * @return {@link AlbumItem} sorted by date taken
     */
    public ArrayList<AlbumItem> sortAlbums(ArrayList<AlbumItem> albums, boolean isDesc){
        // Sorts in place; compareAlbumsByDate already gives newest first, so isDesc true yields
        // oldest first.
        Collections.sort(albums, (album1, album2) -> compareAlbumsByDate(album1, album2));

        if(isDesc)
            Collections.reverse(albums);

        return albums;
    }
    
    private static int compareAlbumsByDate(AlbumItem album1, AlbumItem album2) {
        if(album1.getCoverPath()!=null && album2.getCoverPath()!=null)
        {
        	// Equal text returns 0 without parsing; otherwise album2 is compared to album1 so the
        	// larger time sorts first. For example, "2000" is placed before "1000". Text that is
        	// not a number throws NumberFormatException out of the sort.
        	if (!album1.getCoverPath().equalsIgnoreCase(album2.getCoverPath()))
        		return Long.compare(Long.parseLong(album2.getCoverPath()), Long.parseLong(album1.getCoverPath()));
        }
        
        return 0;
    }

    /**
     * <p>Formats the date into a conventional form</p>
     * @param date date is formatted using this 
     * @return {@link String} formatted date
     */
    private String formatDateHeader(Date date) {

		// Day-level text in the device's default locale; two items get the same header exactly
		// when their dates format to the same day.
		SimpleDateFormat format = new SimpleDateFormat("EEEE, MMM dd yyyy");
		return format.format(date);
	}

    /**
     * Adds header which is the date to the {@link MediaItem}
     * @param imageList list where the headers are binded to.
     * @return list that is binded with a header
     */
    /* This method inserts only header */
    public ArrayList<MediaItem> insertDateHeaders(ArrayList<MediaItem> imageList){
        // Mutates the given list in place and returns it; any exception leaves the list as far as
        // it was modified and returns it anyway.
        try{
			// Null is returned as null and an empty list unchanged.
			if (imageList == null || imageList.size() == 0) return imageList;

			if(!AppController.isShowLabelPhotos()){
				return imageList;
			}

			// A null first date makes formatDateHeader throw before anything is inserted, so the
			// list comes back untouched.
			int pos = 0;
			String currentHeader = formatDateHeader(imageList.get(pos).getDateTaken());
			MediaItem firstHeader = new MediaItem();
			// Header rows are MediaItems with the favourite flag set and the header text in uri;
			// every other item also gets its header text in uri.
			firstHeader.setFavourite(true);
			firstHeader.setUri(currentHeader);
			imageList.add(pos, firstHeader);
			// Dates A, A, B become header A, A, A, header B, B.
			while (pos < imageList.size()) {
				// Any item whose favourite flag is already set is treated like a header and
				// skipped; items with no date get no header and no uri.
				if(imageList.get(pos).isFavourite() || imageList.get(pos).getDateTaken() == null){
					pos++;
					continue;
				}
				String header = formatDateHeader(imageList.get(pos).getDateTaken());

				// Headers are compared case-insensitively.
				if (!currentHeader.equalsIgnoreCase(header)) {
					currentHeader = header;
					MediaItem headerItem = new MediaItem();
					headerItem.setFavourite(true);
					headerItem.setUri(header);
					// The header goes in at pos and pos then points at the same item, which the
					// next pass finds equal to the new header and gives its uri.
					imageList.add(pos++, headerItem);
				} else {
					imageList.get(pos++).setUri(currentHeader);
				}
			}
		}catch (Exception e){
        	e.printStackTrace();
		}

        return imageList;
    }

    /**
     * Groups arrylist by date
     * @param arrImage arrayList containing images
     * @return map from the formatted modified date to its images
     */
	public LinkedHashMap<String, ArrayList<MediaItem>> groupByDate(ArrayList<MediaItem> arrImage) {
		// Keys are formatted day texts kept in first-insertion order; the modified time is used
		// here, not the date taken.
		LinkedHashMap<String, ArrayList<MediaItem>> hashMapImages = new LinkedHashMap<>();

		// Null or empty input gives an empty map, never null.
		if (arrImage == null || arrImage.size() == 0) return hashMapImages;

		int pos = 0;
		String currentHeader;
		currentHeader = formatDateHeader(new Date(arrImage.get(pos).getModifiedTime()));
		// The first item lands in this empty list through the else branch on the first pass.
		hashMapImages.put(currentHeader, new ArrayList<>());
		while (pos < arrImage.size()) {
			String header = formatDateHeader(new Date(arrImage.get(pos).getModifiedTime()));

			// A day that comes back after a different one starts a new list, and put then replaces
			// the earlier list under that key while the key keeps its first position.
			if (!currentHeader.equalsIgnoreCase(header)) {
				currentHeader = header;
				ArrayList<MediaItem> arrTemp = new ArrayList<>();
				arrTemp.add(arrImage.get(pos++));
				hashMapImages.put(currentHeader, arrTemp);
			} else {
				ArrayList<MediaItem> arrTemp = hashMapImages.get(currentHeader);
				// Each item is inserted at the front, so the order inside a day is the reverse of
				// the input order.
				arrTemp.add(0, arrImage.get(pos++));
			}
		}

		return hashMapImages;
	}

	/**
	 * File extension identifier
	 * @param fileName name or path of the file to identify
	 * @return {@code true} if the type is a video file
	 */
	public static boolean isVideoFile(String fileName) {
		try {
			// The guess uses only the name's extension; a name with an unknown extension gives
			// null and so false.
			final String mimetype = URLConnection.guessContentTypeFromName(fileName);
			return mimetype != null && mimetype.startsWith("video");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}


	/**
	 * Bytes conversion to different unit
	 * @param size Value before byte conversion
	 * @return String of that unit
	 */
	public static String formatFileSize(long size) {
		// Zero and negative sizes both print as 0 B.
		if(size <= 0) return "0 B";
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		// The whole part of log base 1024 picks the unit, e.g. 1536 gives 1.06, so 1 and KB,
		// printed as 1.5 KB with at most two decimals.
		int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
		return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}


	/**
	 * Find album information using bucketid
	 * @param context context is needed to get content resolver
	 * @param bucketId Id of the bucket, the basic info is retrieved using the id.
	 * @return Hash map containing the basic info of album
	 */
	public static HashMap<String, String> getAlbumInfo(final Context context, final String bucketId) {
		// Keys are path (the parent folder of the first file found), name (the bucket display
		// name) and bid (the bucket id as read back).
		final HashMap<String, String> hMap = new HashMap<>();
		// A null id returns an empty map without querying; an id with no matching rows also ends
		// with an empty map.
		if (bucketId == null) {
			System.out.println(">>>>getAlbumNameAndPathFromBucketId null bucket id::: ");
			return hMap;
		}

		System.out.println(">>>>getAlbumNameAndPathFromBucketId ::: "+bucketId);

		{
			final String selectionClause = MediaStore.Images.Media.BUCKET_ID + " = ?";
			final String[] args = new String[]{bucketId};
			// With date-modified descending, the first row is the most recently modified image in
			// the bucket.
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selectionClause, args, "LOWER(" + MediaStore.Images.Media.DATE_MODIFIED + ") DESC");

			if (cursor != null && cursor.moveToFirst()) {
				final String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
				final String rowBucketId = cursor.getString(cursor.getColumnIndex("bucket_id"));
				final String name = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
				// Only the parent directory is kept, e.g. /a/b/c.jpg gives /a/b.
				hMap.put("path", new File(data).getParent());
				hMap.put("name", name);
				hMap.put("bid", rowBucketId);
			}
			if (cursor != null) cursor.close();
		}

		// Videos are searched only when no image matched, so a mixed bucket always reports from
		// its images.
		if (hMap.size() == 0) {
			final String selectionClause = MediaStore.Video.Media.BUCKET_ID + " = ?";
			final String[] args = new String[]{bucketId};
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selectionClause, args, "LOWER(" + MediaStore.Video.Media.DATE_MODIFIED + ") DESC");

			if (cursor != null && cursor.moveToFirst()) {
				final String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
				final String rowBucketId = cursor.getString(cursor.getColumnIndex("bucket_id"));
				final String name = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
				hMap.put("path", new File(data).getParent());
				hMap.put("name", name);
				hMap.put("bid", rowBucketId);
			}
			if (cursor != null) cursor.close();
		}

		return hMap;
	}
}
