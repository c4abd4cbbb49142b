/*
 * A picker file's identity rests on its path alone. Because equals and hashCode use only path, a
 * VideoFile, an ImageFile and a file rebuilt from saved state with the same path are all equal.
 * This is how DirectoryManager finds and removes selected files in its folder lists, and how
 * Directory.indexOfFile finds a file.
 */
package com.zenvafen.filepicker.entity;

import android.text.TextUtils;

/**
 * A file the picker lists, as read from MediaStore: id, title, path, size, folder (bucket) and
 * dates, plus whether the user has it selected. Two files are the same file when their paths are
 * equal, whatever their kind.
 */
public class MediaFile {
    private long id;
    private String name;
    private String path;
    private long size;
    private String bucketId;
    private String bucketName;
    private long date;
    /**
     * Package-private with no getter, so Directory.sortList reads it directly; setLastModified
     * fills it.
     */
    long lastModified;
    private boolean selected;
    private String mimeType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * DirectoryManager sets this when it adds a file to the selection or removes it.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaFile)) {
            return false;
        }
        // TextUtils.equals counts two null paths as equal, which matches hashCode giving 0 for a
        // null path.
        return TextUtils.equals(path, ((MediaFile) o).getPath());
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
}
