package com.zenvafen.filepicker.entity;

/**
 * A font file (.ttf/.otf) found through MediaStore's Files table.
 */
public class FontFile extends MediaFile {
}
