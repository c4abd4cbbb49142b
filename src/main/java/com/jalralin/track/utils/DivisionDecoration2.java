/*
 * Draws the boundaries between consecutive clips of the MediaClipItemManager2 timeline, limited to
 * the indices ClipLayoutHelper reports for the current scroll position. A boundary whose clip has
 * a zero overlap duration gets a straight black line. Any other boundary becomes a slanted border:
 * ClipEdgeRenderer clips the canvas to each side, the neighbouring clips' thumbnails are painted
 * inside, and a diagonal separates them. Each thumbnail is taken from an LRU cache keyed by
 * ThumbnailLoader, else loaded, else taken from a per-name map of the last good bitmap.
 */
package com.jalralin.track.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.util.LruCache;

import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipItemManager2;
import com.jalralin.instashot.widget.ClipSizeHelper;
import com.jalralin.instashot.widget.ThumbnailHelper2;
import com.jalralin.instashot.widget.ThumbnailLoader;
import com.jalralin.instashot.widget.TimestampClip;
import com.jalralin.track.TrackItem;
import com.jalralin.utils.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DivisionDecoration2 extends TrackItem {
    private Context context;
    private float lineTop;
    private float scrollX = 0;
    private Paint linePaint;
    /**
     * Half of AppUtils.getMinScreenSize; added to timeline positions so position zero sits that
     * far from the left edge.
     */
    private int halfScreenWidth;
    /**
     * Reused holder for the slanted border of the boundary being drawn; updateClipRect refills it
     * for each index.
     */
    private RectF clipBounds;
    private Path clipPath;
    private final MediaClipItemManager2 timeline;
    private final RectF thumbDest;

    private ClipLayoutHelper clipLayout;
    /**
     * 间隔
     */
    private int gap;

    private ThumbnailLoader thumbnailKeyBuilder;
    private LruCache<String, Bitmap> thumbnailCache;
    private ClipEdgeRenderer edgeRenderer;
    /**
     * Last valid bitmap seen for each item name, used when the cache misses and loading returns
     * null.
     */
    private Map<String, Bitmap> thumbnailBitmaps;
    private final Rect srcRect;
    private RectF halfRect;
    /**
     * Passed to ClipLayoutHelper when sizing the border; it starts as the track height and is
     * recomputed in setRowAndColumn.
     */
    private int trackPadding;


    public DivisionDecoration2(Context context) {
        this.linePaint = new Paint();
        this.clipBounds = new RectF();
        this.context = context;
        this.clipPath = new Path();
        this.gap = DimensionUtils.dpToPx(this.context, 1);
        this.thumbDest = new RectF();
        this.srcRect = new Rect();
        this.clipLayout = new ClipLayoutHelper();
        this.timeline = MediaClipItemManager2.getInstance();
        this.thumbnailKeyBuilder = ThumbnailLoader.getInstance();
        // sizeOf counts each entry by its byte size, so this limit is in bytes.
        this.thumbnailCache = newThumbnailCache(2 * 1024 * 1024);
        this.edgeRenderer = new ClipEdgeRenderer();
        this.thumbnailBitmaps = new HashMap<>();
        this.halfRect = new RectF();
        this.trackPadding = ThumbnailHelper2.getTrackHeight();
        this.halfScreenWidth = AppUtils.getMinScreenSize(context) / 2;
        initPaint(context);
    }

    private void initPaint(Context context) {
        lineTop = DimensionUtils.dpToPx(context, 3f);

        int lineWidth = DimensionUtils.dpToPx(context.getApplicationContext(), 2);

        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.parseColor("#000000"));
    }

    @Override
    public void draw(Canvas canvas) {
        // The shift is left on the canvas, so every position drawn below is in unscrolled timeline
        // coordinates.
        canvas.translate(-scrollX, 0);
        // 绘制分割线
        List<Integer> indexes = clipLayout.findOverlappingClips(halfScreenWidth, timeline, scrollX);
        if (indexes != null && indexes.size() > 0) {
            drawDivisions(canvas, indexes);
        }
    }

    private void drawDivisions(Canvas canvas, List<Integer> indexes) {
        // The last clip has no following clip, so its index is dropped before drawing.
        com.annimon.stream.Stream.of(indexes)
                .filter(this::isBeforeLastClip)
                .forEach(integer -> drawDivision(canvas, integer));
    }

    private boolean isBeforeLastClip(Integer index) {
        return index < timeline.getClipItems().size() - 1;
    }

    private void drawDivision(Canvas canvas, Integer index) {
        final MediaClip mediaClip = timeline.getMediaClip(index);

        // Zero overlap means the clips meet edge to edge, so a vertical line at the boundary is
        // enough; e.g. getDurationUpTo of 300 with a half width of 540 puts it at x = 840.
        if (mediaClip.getOverlapInfo().getDuration() == 0) {
            final float x = timeline.getDurationUpTo(index) + halfScreenWidth;
            final float startY = lineTop;
            final float stopY = startY + ThumbnailHelper2.getTrackHeight();
            canvas.drawLine(x, startY, x, stopY, linePaint);
        } else {
            updateClipRect(index);
            drawClipEdges(canvas, index);
        }
    }

    private void drawClipEdges(Canvas canvas, int i) {
        //绘制左边界外的边框、缩略图
        canvas.save();
        // The left part shows the next clip's left-side thumbnails, clipped to the shape the
        // renderer sets on the canvas; save and restore drop that clip before the right part is
        // drawn.
        edgeRenderer.drawStartEdge(canvas, clipBounds, clipPath);
        drawThumbnailRow(canvas, i + 1, clipBounds, true);
        canvas.restore();

        canvas.save();
        //绘制右边界外的边框、缩略图
        edgeRenderer.drawEndEdge(canvas, clipBounds, clipPath);
        // halfWidth holds the full border width, and adding half of it starts the right-side row
        // at the midpoint; e.g. bounds from 100 to 160 give a row starting at 130.
        float halfWidth = clipBounds.right - clipBounds.left;
        halfRect.set(clipBounds.left + (halfWidth / 2), clipBounds.top, clipBounds.right, clipBounds.bottom);
        drawThumbnailRow(canvas, i, halfRect, false);
        canvas.restore();

        // The diagonal runs from bottom-left to top-right and reaches gap pixels past the bottom
        // and the top of the border.
        canvas.drawLine(clipBounds.left, clipBounds.bottom + gap,
                clipBounds.right, clipBounds.top - gap, linePaint);
    }

    private void updateClipRect(int index) {
        // Cleared before the helper refills it for this index.
        clipBounds.setEmpty();
        clipLayout.updateBorderRect(clipBounds, timeline, index, lineTop,
                halfScreenWidth, trackPadding);
    }

    @Override
    public void setStartOnRow(float x, int row) {

    }

    @Override
    public void setStart(float x) {
        this.scrollX += x;
    }

    @Override
    public void setDuration(float duration) {
        this.scrollX = duration;
    }

    @Override
    public float getDuration() {
        return scrollX;
    }

    @Override
    public void setRowAndColumn(int top, int column, int totalHeight) {
        // top becomes the start of the straight lines and the top used to place thumbnails.
        if (lineTop != top)
            lineTop = top;

        // The padding is what remains of totalHeight; e.g. totalHeight 60, top 3 and column 5 give
        // 52.
        int newPadding = totalHeight - top - column;
        if (trackPadding != newPadding)
            trackPadding = newPadding;
    }

    private void drawThumbnailRow(Canvas canvas, int index, RectF clipRect, boolean drawLeftEdge) {
        List<TimestampClip> clips = drawLeftEdge ?
                timeline.getClipItems()
                        .get(index).getLeftClips() :
                timeline.getClipItems()
                        .get(index).getRightClips();

        //判断是否绘制启动边界的缩略图
        float clipLeft = drawLeftEdge ? clipRect.left + 0.5f : clipRect.left - 0.5f;
        // A single-element array lets the lambda advance the x position from one thumbnail to the
        // next. The left row starts half a pixel right of the border and the right row half a
        // pixel left of its start.
        final float[] currentLeft = {clipLeft};
        com.annimon.stream.Stream.of(clips)
                .forEach(item -> {
                    drawThumbnail(currentLeft, canvas, item);
                });
    }

    private void drawThumbnail(float[] currentLeft, Canvas canvas, TimestampClip item) {
        final MediaClip mediaClip = timeline.getMediaClip(item.getTrackType());
        // An item whose clip the timeline can't find is skipped, and the rest of the row still
        // draws.
        if (mediaClip == null) {
            return;
        }
        Bitmap thumb = null;
        final String key = thumbnailKeyBuilder.buildKey(item.getName(), item.getEndTime());

        // A cached bitmap is used only if it is present and not recycled; otherwise one is loaded
        // and, when both key and bitmap are non-null, stored under the key.
        if (key != null && thumbnailCache.get(key) != null &&
                !thumbnailCache.get(key).isRecycled()) {
            thumb = thumbnailCache.get(key);
        } else {
            ThumbnailLoader thumbnailLoader = ThumbnailLoader.getInstance();
            thumb = thumbnailLoader.loadThumbnail(mediaClip,
                    item,
                    null);
            if (key != null && thumb != null) {
                thumbnailCache.put(key, thumb);
            }
        }
        //查找缓存
        if (thumb == null) {
            // A failed load falls back to the last valid bitmap recorded under the item name.
            thumb = thumbnailBitmaps.get(item.getName());
        }
        if (BitmapUtils.isValid(thumb) && !thumb.isRecycled()) {
            // Records this bitmap for the name so a later miss can reuse it.
            thumbnailBitmaps.put(item.getName(), thumb);
            edgeRenderer.layoutThumbnail(
                    item, srcRect, thumbDest,
                    currentLeft[0], lineTop);

            // The row advances by the source rectangle width that layoutThumbnail chose; a zero or
            // negative width draws nothing and leaves the position unchanged.
            final int clipWidth = (srcRect.right - srcRect.left);
            if (clipWidth > 0) {
                currentLeft[0] += clipWidth;
                canvas.drawBitmap(thumb, srcRect, thumbDest, null);
            }
        }

    }

    public void release() {
        // Bitmaps in the name map are recycled before the cache is emptied; afterwards the cache
        // field is null and the map is empty.
        Set<Map.Entry<String, Bitmap>> entries = thumbnailBitmaps.entrySet();
        for (Map.Entry<String, Bitmap> entry : entries) {
            Bitmap thumb = entry.getValue();
            if (thumb != null && !thumb.isRecycled()) {
                thumb.recycle();
            }
        }
        //清理缩略图缓存
        thumbnailCache.evictAll();
        thumbnailCache = null;
        thumbnailBitmaps.clear();
    }
}
