/*
 * Supplies clip thumbnails to ImageViews through a single, lazily created ImageLoader. The loader
 * is backed by a disk-enabled bitmap cache with a 0.25 memory-cache setting. loadThumbnail hands
 * the clip to the inherited loadImage, which asks getCacheKey for a key and, on a cache miss,
 * calls loadBitmap. loadBitmap reads a still-image thumbnail for image clips, or a video frame at
 * the clip's start time otherwise, and falls back to a placeholder bitmap. Keys combine the file
 * path with the start time, so two trims of one file are cached separately.
 */
package com.jalralin.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.jalralin.baseutils.cache.BitmapCache;
import com.jalralin.baseutils.cache.ImageLoader;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.gallery.thumbnail.ThumbnailHelper;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.data.MediaItem;
import com.jalralin.instashot.videoengine.VideoClip;

public class VideoThumbnailCache extends ImageLoader {

    private static VideoThumbnailCache instance;
    private final BitmapDrawable placeholderDrawable;

    /**
     * The first call builds the instance with the application context, and later calls return that
     * same object.
     */
    public static VideoThumbnailCache getInstance() {
        if (instance == null) {
            instance = new VideoThumbnailCache();
        }
        return instance;
    }

    private VideoThumbnailCache() {
        super(InstashotApplication.getAppContext());
        BitmapCache.CacheParams diskCache;
        // Both branches name the cache ".videoThumbnailDiskCache". They differ only in how
        // CacheParams is built: from an explicit directory path from AppUtils when
        // isVersionSuffixValid is false, and from the context otherwise.
        if (!AppUtils.isVersionSuffixValid(context)) {
            final String directoryPath = AppUtils.getNamedCacheDirectory(context, ".videoThumbnailDiskCache");
            diskCache = new BitmapCache.CacheParams(directoryPath);
        } else {
            diskCache = new BitmapCache.CacheParams(context, ".videoThumbnailDiskCache");
        }
        diskCache.diskCacheEnabled = true;
        diskCache.setMemoryCachePercent(0.25f);

        addImageCache(context, diskCache);
        // Fading is turned off, so a thumbnail appears in one step when it is set.
        setFadeIn(false);

        // setup placeholder drawable
        placeholderDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.picmissing);
    }

    /**
     * Shows the clip's thumbnail in the view, loading it off the main thread.
     */
    public void loadThumbnail(VideoClip clip, ImageView imageView, int width, int height) {
        // Only the base loader's behaviour is used here; the clip object itself becomes the
        // request passed to getCacheKey and loadBitmap.
        loadImage(clip, imageView, width, height);
    }

    /**
     * The gallery screens' names for clearCache.
     */
    public void clear() {
        // clear and release do the same thing: both empty the cache through clearCache.
        clearCache();
    }

    public void release() {
        clearCache();
    }

    @Override
    protected Bitmap loadBitmap(Object object, int reqWidth, int reqHeight,
                                ImageLoader.LoadCallback callback) {
        Bitmap bitmap;
        // Every object reaching this method must be a VideoClip, because anything that is not an
        // image clip is cast to VideoClip in the else branch.
        if (object instanceof VideoClip && ((VideoClip) object).isImage()) {
            VideoClip clip = (VideoClip) object;
            bitmap = ThumbnailHelper.loadImageThumbnail(context, imageCache, clip, reqWidth, reqHeight);
        } else {
            VideoClip videoClip = (VideoClip) object;
            // A video thumbnail is read at getStartTime, matching the start time that
            // getKeyForVideo puts into the key.
            bitmap = ThumbnailHelper.loadVideoThumbnail(videoClip.getFileInfo().getPath(), videoClip.getStartTime(),
                    reqWidth, reqHeight, false);
        }

        // If decoding returns null, the placeholder's bitmap is returned instead, as long as
        // BitmapUtils reports that drawable as valid.
        if (bitmap == null && BitmapUtils.isValid(placeholderDrawable)) {
            bitmap = placeholderDrawable.getBitmap();
        }

        return bitmap;
    }

    @Override
    protected String getCacheKey(Object object) {
        // The first matching type wins. MediaClip and VideoClip keys have the same
        // "path/startTime" form, for example "/x/a.mp4/0", while a MediaItem uses "name/addTime".
        if (object != null && object instanceof MediaClip) {
            return getKeyForClip((MediaClip) object);
        } else if (object != null && object instanceof MediaItem) {
            return getKeyForItem((MediaItem) object);
        } else if (object != null && object instanceof VideoClip) {
            return getKeyForVideo((VideoClip) object);
        }
        return super.getCacheKey(object);
    }

    private String getKeyForClip(MediaClip clip) {
        return clip.getFileInfo().getPath() + "/" + clip.getStartTime();
    }

    private String getKeyForItem(MediaItem item) {
        return item.getName() + "/" + item.getAddTime();
    }

    private String getKeyForVideo(VideoClip video) {
        return video.getFileInfo().getPath() + "/" + video.getStartTime();
    }
}
