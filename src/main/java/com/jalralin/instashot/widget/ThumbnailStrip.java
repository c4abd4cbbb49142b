package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.support.v4.util.LruCache;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.track.clip.TrackTimeUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A row of square thumbnails of an audio clip's source, filling the strip from its margin to its
 * width, inset from the top and bottom: the cover picture the file carries (or, for a video source, its first frame). The picture
 * is read once per file in the background; until then, or without one, nothing is drawn.
 */
public class ThumbnailStrip implements ClipDecoration {
    private static final LruCache<String, Bitmap> COVERS = new LruCache<>(16);
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    private final String path;
    private final int inset;
    private final int gap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Context context;
    private final RectF tile = new RectF();
    private final Rect bounds = new Rect();
    private int margin;
    private int width = -1;
    private float seekOffset;

    public ThumbnailStrip(Context context, String path, int sourceType, int insetDp, int gapDp) {
        this.context = context;
        this.path = path;
        this.inset = DimensionUtils.dpToPx(context, (float) insetDp);
        this.gap = DimensionUtils.dpToPx(context, (float) gapDp);
        requestCover(path);
    }

    /**
     * Space left free before the first thumbnail, in dp.
     */
    public void setMargin(int marginDp) {
        this.margin = DimensionUtils.dpToPx(context, (float) marginDp);
    }

    /**
     * Right end of the strip, in pixels from its start.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Moves the strip left by the pixels of offsetUs of the source.
     */
    public void seekTo(long offsetUs) {
        seekOffset = TrackTimeUtils.timeUsToPixels(offsetUs);
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap cover = path != null ? COVERS.get(path) : null;
        if (cover == null || cover.isRecycled()) {
            return;
        }
        canvas.getClipBounds(bounds);
        int size = bounds.height() - inset * 2;
        int right = width >= 0 ? width : bounds.right;
        if (size <= 0) {
            return;
        }
        for (float x = margin - seekOffset; x < right; x += size + gap) {
            if (x + size < bounds.left) {
                continue;
            }
            tile.set(x, bounds.top + inset, Math.min(x + size, right), bounds.top + inset + size);
            canvas.save();
            canvas.clipRect(tile);
            tile.right = x + size;
            canvas.drawBitmap(cover, null, tile, paint);
            canvas.restore();
        }
    }

    private static void requestCover(final String path) {
        if (path == null || COVERS.get(path) != null) {
            return;
        }
        LOADER.execute(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                byte[] picture = retriever.getEmbeddedPicture();
                Bitmap bitmap = picture != null ? BitmapFactory.decodeByteArray(picture, 0, picture.length)
                        : retriever.getFrameAtTime(0);
                if (bitmap != null) {
                    COVERS.put(path, bitmap);
                }
            } catch (Exception e) {
                // an unreadable file has no thumbnails
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        });
    }
}
