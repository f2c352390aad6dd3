/*
 * Describes one photo or video with its paths, metadata, and favourite and hidden flags, and can
 * be passed between components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle fields in the same order and with the same types, since a Parcel holds no field names.
 * CREATOR is the entry point that rebuilds items from a Parcel.
 */
package com.selvedex.gallery.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class MediaItem implements Parcelable {
    public String uri;
    public String path;
    public String name;
    public long size;
    /**
     * May be null; the parcel code stores a null date as -1.
     */
    public Date dateTaken;
    public String folder;
    public String thumbnail;
    public String resolution;
    /**
     * Has a setter but no getter; the field itself is public.
     */
    public String caption;
    public String location;

    public long modifiedTime;

    public boolean favourite;
    public boolean hidden;

    public String getUri() {
        return uri;
    }



    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Date getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(Date dateTaken) {
        this.dateTaken = dateTaken;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }




    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one method but not the other shifts every later read.
     */
    protected MediaItem(Parcel in) {
        path = in.readString();
        name = in.readString();
        size = in.readLong();
        folder = in.readString();
        thumbnail = in.readString();
        resolution = in.readString();
        caption = in.readString();
        location = in.readString();
        modifiedTime = in.readLong();
        long taken = in.readLong();
        // A stored -1 means no date, so a date exactly one millisecond before the epoch would also
        // come back as null.
        dateTaken = taken == -1 ? null : new Date(taken);
        uri = in.readString();
        // Booleans travel as single bytes, and any non-zero byte reads back as true.
        favourite = in.readByte() != 0;
        hidden = in.readByte() != 0;
    }

    /**
     * No-argument constructor for building an item field by field; every field starts as null, 0
     * or false.
     */
    public MediaItem() {
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeString(folder);
        dest.writeString(thumbnail);
        dest.writeString(resolution);
        dest.writeString(caption);
        dest.writeString(location);
        dest.writeLong(modifiedTime);
        // A null date is written as -1 so the long slot is always present and the read order stays
        // fixed.
        dest.writeLong(dateTaken == null ? -1 : dateTaken.getTime());
        dest.writeString(uri);
        dest.writeByte((byte) (favourite ? 1 : 0));
        dest.writeByte((byte) (hidden ? 1 : 0));
    }

    /**
     * Parcelable requires this static field. Android calls createFromParcel to rebuild an item and
     * newArray to make typed arrays of items.
     */
    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
