package com.zenvafen.filepicker.entity;

/**
 * A file known only by its path and MIME type ("video/..." or "image/..."), e.g. a draft's cover.
 */
public class NormalFile extends MediaFile {
}
