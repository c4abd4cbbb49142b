package com.jalralin.baseutils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.jalralin.baseutils.utils.BitmapUtils;

/**
 * Loads images into ImageViews off the main thread through a {@link BitmapCache}: a cache hit is
 * shown at once, a miss is made by the subclass's loadBitmap on a background thread, cached, and
 * shown if the view still wants that image.
 */
public abstract class ImageLoader {

    /**
     * Handed to loadBitmap along with the request.
     */
    public interface LoadCallback {
    }

    protected Context context;
    protected BitmapCache imageCache;
    private boolean fadeIn = true;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected ImageLoader(Context context) {
        this.context = context;
    }

    public void addImageCache(Context context, BitmapCache.CacheParams params) {
        imageCache = new ImageCache(params);
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    /**
     * Makes the bitmap for data at about width x height; runs on a background thread.
     */
    protected abstract Bitmap loadBitmap(Object data, int width, int height, LoadCallback callback);

    protected String getCacheKey(Object data) {
        return String.valueOf(data);
    }

    /**
     * The cached drawable for data, or one made now (on the calling thread) and cached; null when
     * none can be made.
     */
    public BitmapDrawable loadBitmapDrawable(Object data, int width, int height) {
        String key = getCacheKey(data);
        BitmapDrawable drawable = imageCache != null ? imageCache.getBitmapFromCache(key) : null;
        if (BitmapUtils.isValid(drawable)) {
            return drawable;
        }
        Bitmap bitmap = loadBitmap(data, width, height, null);
        if (!BitmapUtils.isValid(bitmap)) {
            return null;
        }
        drawable = new BitmapDrawable(context.getResources(), bitmap);
        if (imageCache != null) {
            imageCache.addBitmapToCache(key, drawable);
        }
        return drawable;
    }

    /**
     * Shows the image for data in the view; the last request made for a view wins.
     */
    public void loadImage(final Object data, final ImageView imageView, final int width, final int height) {
        if (data == null || imageView == null) {
            return;
        }
        final String key = getCacheKey(data);
        imageView.setTag(key);
        BitmapDrawable cached = imageCache != null ? imageCache.getBitmapFromCache(key) : null;
        if (BitmapUtils.isValid(cached)) {
            imageView.setImageDrawable(cached);
            return;
        }
        imageView.setImageDrawable(null);
        TaskExecutors.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable drawable = loadBitmapDrawable(data, width, height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (drawable != null && key.equals(imageView.getTag())) {
                            setImageDrawable(imageView, drawable);
                        }
                    }
                });
            }
        });
    }

    private void setImageDrawable(ImageView imageView, Drawable drawable) {
        if (fadeIn) {
            TransitionDrawable transition = new TransitionDrawable(new Drawable[]{new ColorDrawable(Color.TRANSPARENT), drawable});
            imageView.setImageDrawable(transition);
            transition.startTransition(200);
        } else {
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Empties the memory cache.
     */
    public void clearCache() {
        if (imageCache != null) {
            imageCache.clearMemoryCache();
        }
    }
}
