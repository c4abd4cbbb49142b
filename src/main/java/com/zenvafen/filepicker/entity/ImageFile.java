package com.zenvafen.filepicker.entity;

/**
 * A picture from MediaStore, with the rotation (degrees) its ORIENTATION column gives.
 */
public class ImageFile extends MediaFile {
    private int orientation;

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
