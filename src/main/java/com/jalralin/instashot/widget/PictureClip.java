package com.jalralin.instashot.widget;

/**
 * A blank tile of the clip strip: the space before the first clip and after the last one. It has
 * no frame of its own.
 */
public class PictureClip extends TimestampClip {
}
