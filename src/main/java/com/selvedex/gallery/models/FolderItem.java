/*
 * Plain holder for one folder: its name, path, thumbnail and cover paths, and item count, each
 * with a getter and setter and no other logic.
 */
package com.selvedex.gallery.models;

public class FolderItem {
    private String folderName;
    private String folderPath;
    private String thumbnailPath;
    private String coverPath;
    /**
     * Starts at 0. Nothing in this class keeps it in step with the folder's contents.
     */
    private int itemCount;

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
}
