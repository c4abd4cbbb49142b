package com.jalralin.extractVideo;

import android.graphics.Bitmap;

/**
 * A frame handed to ThumbnailCache: the bitmap, the source video's size, the path, the kind of
 * frame (1 preview, 2 timeline) and the quality the cache may keep it at.
 */
public class FrameRequest {
    public Bitmap bitmap;
    public int width;
    public int height;
    public int type;
    public int quality;
    public String path;
}
