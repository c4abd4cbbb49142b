package com.zenvafen.filepicker.entity;

/**
 * A video or a picture in the combined wall. It is built from the VideoFile or ImageFile the
 * loaders made and shares that file's selected flag, so a file checked on one wall is checked on
 * every wall.
 */
public class VideoOrImageFile extends MediaFile {
    private final MediaFile source;
    private final boolean image;
    private final long duration;

    public VideoOrImageFile(MediaFile source) {
        this.source = source;
        this.image = source instanceof ImageFile;
        this.duration = source instanceof VideoFile ? ((VideoFile) source).getDuration() : 0;
        setId(source.getId());
        setName(source.getName());
        setPath(source.getPath());
        setSize(source.getSize());
        setBucketId(source.getBucketId());
        setBucketName(source.getBucketName());
        setDate(source.getDate());
        setLastModified(source.lastModified);
        setMimeType(source.getMimeType());
    }

    public boolean isImage() {
        return image;
    }

    /**
     * In milliseconds; 0 for a picture.
     */
    public long getDuration() {
        return duration;
    }

    @Override
    public boolean isSelected() {
        return source.isSelected();
    }

    @Override
    public void setSelected(boolean selected) {
        source.setSelected(selected);
    }
}
