/*
 * Plain holder for one album: its bucket id, name, cover and thumbnail paths, and item count, set
 * through setters and read through getters.
 */
package com.selvedex.gallery.models;

public class AlbumItem {
    /**
     * Read by AlbumsFragment when an album is tapped, then sent on as the bucketId extra.
     */
    private long bucketId;
    private String bucketName;
    private String coverPath;
    private  String thumbPath;
    private boolean selected;
    /**
     * Number of items in the album; it stays 0 until setCount is called.
     */
    private int count;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getBucketId() {
        return bucketId;
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}
