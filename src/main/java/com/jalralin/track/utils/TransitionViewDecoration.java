/*
 * Draws a transition marker at each visible boundary between clips of the MediaClipManager
 * timeline and records icon positions so touches map back to boundaries. For each boundary index
 * from TrackLayoutHelper, drawTransitionAt picks one look. It draws a smaller enable icon when
 * either neighbouring clip is under 1.1 seconds, and a slanted border with both clips' thumbnails,
 * a diagonal and an add icon for a non-zero overlap. Otherwise it draws a straight line with the
 * no-transition icon. hitTestTransition reads the icon centres left by the last draw; boundaries
 * touching selectedIndex are skipped, and drawEdges outlines that clip's edges.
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
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipItemManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.widget.MediaClipItem;
import com.jalralin.instashot.widget.ClipSizeHelper;
import com.jalralin.instashot.widget.ThumbnailLoader;
import com.jalralin.instashot.widget.TimestampClip;
import com.jalralin.track.TrackItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class TransitionViewDecoration extends TrackItem {

    private Context context;
    /**
     * Replaced by the top value in setRowAndColumn; passed to the layout helpers as the top
     * offset.
     */
    private float pad;//顶部位置
    private TrackLayoutHelper transitionPositions;///记录转场相对于父容器初始位置以及索引
    private int selectedIndex; //记录当前是哪个片段拖动了 突出边框，-1表示未拖动
    private Paint linePaint;//画线
    private final RectF clipBounds;//转场边框区域
    private final RectF dstRect;//画缩略图时设置绘制的位置
    private final Rect srcRect;//缩略图的源区域
    private final Rect iconRect;//图标区域
    private Drawable addIcon;//+
    private Drawable noIcon;//-
    private Drawable enableIcon;//禁用图标
    /**
     * 20dp. The enable icon is laid out 4 gaps smaller, but hit testing uses this full size for
     * every icon.
     */
    private int iconSize;
    private float scrollX;//滚动偏移
    private Map<String, Bitmap> thumbnailBitmaps;//缩略图
    private Paint overlayPaint;//遮罩
    private ClipEdgeRenderer transitionDrawer;//主要用于绘制转场的边框，
    /**
     * Keyed by boundary index, with the icon centre x in view coordinates (scroll already
     * subtracted) as the value; cleared at the start of each drawTransitions.
     */
    private SparseArray<Float> iconCenters;
    protected MediaClipManager mediaClipManager;
    private final MediaClipItemManager clipManager;
    private ThumbnailLoader thumbnailLoader;
    /**
     * sizeOf counts bitmap bytes, so the limit is a number of bytes.
     */
    private LruCache<String, Bitmap> thumbnailCache;//缩略图缓存

    private RectF edgeRect;
    private Path edgePath;//绘制边框
    private RectF edgeBounds;
    private int trackHeight;
    private int gap;//间隔
    /**
     * 1,100,000 microseconds. A boundary next to a shorter clip gets the enable icon and hit-tests
     * as -1.
     */
    private long minDurationMicros;
    protected Handler handler;

    public TransitionViewDecoration(Context context) {
        this.linePaint = new Paint();
        this.clipBounds = new RectF();
        this.dstRect = new RectF();
        this.srcRect = new Rect();
        this.iconRect = new Rect();
        this.transitionPositions = new TrackLayoutHelper();
        this.transitionDrawer = new ClipEdgeRenderer();
        this.overlayPaint = new Paint();
        this.clipManager = MediaClipItemManager.getInstance();
        this.iconCenters = new SparseArray();
        this.thumbnailLoader = ThumbnailLoader.getInstance();
        this.thumbnailCache = newThumbnailCache(2 * 1024 * 1024);
        this.thumbnailBitmaps = new HashMap<>();
        this.edgeRect = new RectF();
        this.edgePath = new Path();
        this.edgeBounds = new RectF();
        this.trackHeight = ClipSizeHelper.getClipHeight();
        this.selectedIndex = -1;
        this.scrollX = 0;
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
        this.mediaClipManager = MediaClipManager.getInstance(context.getApplicationContext());
        this.gap = DimensionUtils.dpToPx(this.context, 1);
        //最小1.1秒
        this.minDurationMicros = TimeUnit.SECONDS.toMicros(1) +
                TimeUnit.SECONDS.toMicros(1) / 10;
        initLinePaint(context);
        initIcons(context);
        initPaint(context);
    }

    private void initPaint(Context context) {
        //覆盖背景绘制画笔
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setAntiAlias(true);
        // Semi-transparent black laid over the selected clip's edge shapes in drawEdges.
        overlayPaint.setColor(Color.parseColor("#66000000"));
    }

    private void initIcons(Context context) {
        addIcon = ContextCompat.getDrawable(context, R.mipmap.icon_add_transition);
        noIcon = ContextCompat.getDrawable(context, R.mipmap.icon_no_transition);
        enableIcon = ContextCompat.getDrawable(context, R.mipmap.icon_enable_transition);

        iconSize = DimensionUtils.dpToPx(this.context, 20);
    }

    private void initLinePaint(Context context) {
        pad = DimensionUtils.dpToPx(context, 3);

        int lineWidth = DimensionUtils.dpToPx(context.getApplicationContext(), 2);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.parseColor("#000000"));
    }

    public void setSelectedIndex(int selectedIndex) {
        // Thumbnails are recycled only when the selection actually changes; setting the same index
        // again keeps them.
        if (this.selectedIndex != selectedIndex) {
            recycleThumbnails();
        }
        this.selectedIndex = selectedIndex;
    }

    /**
     * 回收缩略图
     */
    public void recycleThumbnails() {
        //清理缩略图缓存
        thumbnailCache.evictAll();
        //释放所有缩略
        Set<Map.Entry<String, Bitmap>> entries = thumbnailBitmaps.entrySet();
        // Map entries are recycled but not removed; the isRecycled checks in drawThumbnailRow
        // reject them until a valid bitmap under the same name replaces them.
        for (Map.Entry<String, Bitmap> entry : entries) {
            Bitmap thumb = entry.getValue();
            if (thumb != null && !thumb.isRecycled()) {
                thumb.recycle();
            }
        }
    }

    @Override
    public void setStartOnRow(float x, int row) {

    }

    @Override
    public void draw(Canvas canvas) {
        // The translation stays on the canvas. initLayout is passed as true, which the icon
        // helpers read as scrolling, so this path draws lines and thumbnails but no icons and
        // leaves iconCenters empty.
        canvas.translate(-scrollX, 0);
        drawTransitions(canvas, 0, 0, true);
    }

    void drawTransitions(Canvas canvas, int scrollState, float dragX, boolean initLayout) {
        List<Integer> transitionIndices = transitionPositions.findVisibleClipsInRange(
                context,
                mediaClipManager, scrollX, scrollState,
                dragX, selectedIndex);
        final int size = mediaClipManager.getClipCount();
        // Cleared before drawing so that only boundaries drawn in this pass can be hit.
        iconCenters.clear();
        com.annimon.stream.Stream.of(transitionIndices)
                .filter(integer -> {
                    // Index size-1 is the final clip, which has no boundary after it.
                    return isNotLastIndex(size, integer);
                })
                .forEach(integer -> drawTransitionAt(scrollState, dragX, canvas, initLayout, integer));
    }

    private static boolean isNotLastIndex(int size, Integer integer) {
        return integer != size - 1;
    }

    private void drawTransitionAt(int scrollState, float dragX, Canvas canvas, boolean initLayout, Integer integer) {
        updateEdgeRect(integer, scrollState, dragX);
        //当前片段或下一个片段的时长小于1.1秒
        final MediaClip mediaClip = mediaClipManager.getMediaClip(integer);
        final MediaClip nextMediaClip = mediaClipManager.getMediaClip(integer + 1);
        // For example, a clip of 1,050,000 µs on either side makes this true, whatever the
        // overlap.
        boolean overlimit = (mediaClip != null && mediaClip.getDurationUs() < minDurationMicros) ||
                (nextMediaClip != null && nextMediaClip.getDurationUs() < minDurationMicros);
        if (overlimit) {
            drawEnableIcon(canvas, integer, initLayout);
        } else if (mediaClipManager.getMediaClip(integer).getOverlapInfo().getDuration() > 0) {
            drawTransitionEdges(canvas, integer, initLayout);
        } else {
            drawNoIcon(canvas, integer, initLayout);
        }
    }

    private void updateEdgeRect(int index, int scrollState, float dragX) {
        clipBounds.setEmpty();
        // Lays out clipBounds for this boundary from the clip positions, drag state and selection;
        // every draw helper below reads it.
        transitionDrawer.layoutTransition(clipBounds, mediaClipManager,
                clipManager, index, pad, scrollState,
                dragX, selectedIndex, trackHeight);
    }


    /**
     * 绘制转场
     */
    private void drawTransitionEdges(Canvas canvas, int index, boolean scrolling) {
        // Boundary index sits between clips index and index+1; if either is the selected clip,
        // nothing is drawn and its icon centre is dropped.
        if (selectedIndex != index && selectedIndex != index + 1) {
            //两边裁切，绘制
            canvas.save();
            // Left part: the next clip's left-side thumbnails, clipped to the shape the drawer
            // sets on the canvas.
            transitionDrawer.drawStartEdge(canvas, clipBounds, edgePath);
            drawThumbnailRow(canvas, index + 1, clipBounds, true);
            canvas.restore();

            canvas.save();
            //计算边界和绘制
            transitionDrawer.drawEndEdge(canvas, clipBounds, edgePath);
            // halfWidth holds the full width, so the right-side row starts at the border's
            // midpoint; e.g. bounds from 100 to 160 give 130.
            float halfWidth = clipBounds.right - clipBounds.left;
            edgeRect.set(clipBounds.left + (halfWidth / 2), clipBounds.top, clipBounds.right,
                    clipBounds.bottom);
            drawThumbnailRow(canvas, index, edgeRect, false);
            canvas.restore();

            //绘制分隔斜线
            canvas.drawLine(clipBounds.left, clipBounds.bottom + gap,
                    clipBounds.right, clipBounds.top - gap, linePaint);
            // The add icon and its hit-test centre are only produced when not scrolling.
            if (!scrolling) {
                drawAddIcon(canvas, index);
            }
        } else {
            iconCenters.remove(index);
        }
    }

    /**
     * 绘制缩略图
     */
    private void drawThumbnailRow(Canvas canvas, int index, RectF clipRect, boolean drawLeftEdge) {
        //选中的边框可能有缩略图
        List<TimestampClip> clips = drawLeftEdge ?
                clipManager.getClipItems().get(index).getLeftClips() :
                clipManager.getClipItems().get(index).getRightClips();

        //判断是否绘制启动边界的缩略图
        float clipLeft = drawLeftEdge ? clipRect.left + 0.5f : clipRect.left - 0.5f;
        // A single-element array carries the x position across thumbnails. The left row starts
        // half a pixel inside the border, and the right row half a pixel before its start.
        final float[] currentLeft = {clipLeft};

        for (int i = 0; i < clips.size(); i++) {
            final TimestampClip item = clips.get(i);

            final MediaClip mediaClip = mediaClipManager.getMediaClip(item.getTrackType());
            if (mediaClip == null) {
                // A missing clip ends the whole row, leaving later items undrawn.
                return;
            }
            Bitmap thumb = null;
            // A cache hit must also pass BitmapUtils.isValid. A miss is loaded with this
            // decoration passed to the loader, then cached when key and bitmap are non-null.
            final String key = thumbnailLoader.buildKey(item.getName(), item.getEndTime());
            //尝试从缓存中读取
            if (key != null && thumbnailCache.get(key) != null &&
                    BitmapUtils.isValid(thumbnailCache.get(key))) {
                thumb = thumbnailCache.get(key);
            } else {//取不到去加载
                thumb = ThumbnailLoader.getInstance()
                        .loadThumbnail(mediaClip, item, this);
                if (key != null && thumb != null) {
                    thumbnailCache.put(key, thumb);
                }
            }
            //查找缓存
            if (thumb == null) {
                // Falls back to the last valid bitmap recorded for the item name.
                thumb = thumbnailBitmaps.get(item.getName());
            }
            if (BitmapUtils.isValid(thumb) && !thumb.isRecycled()) {
                thumbnailBitmaps.put(item.getName(), thumb);

                transitionDrawer.layoutThumbnail(item, srcRect, dstRect, currentLeft[0], pad);
                // The row advances by the source width that layoutThumbnail picks; a non-positive
                // width draws nothing.
                final int clipWidth = (srcRect.right - srcRect.left);
                if (clipWidth > 0) {
                    currentLeft[0] += clipWidth;
                    canvas.drawBitmap(thumb, srcRect, dstRect, null);
                }
            }
        }
    }

    private void drawAddIcon(Canvas canvas, int index) {
        transitionDrawer.layoutIcon(iconRect, clipBounds, pad, iconSize);

        addIcon.setBounds(iconRect);
        addIcon.draw(canvas);

        // Half the icon width. Subtracting scrollX stores the centre in view coordinates, matching
        // the MotionEvent x used in hitTestTransition.
        int offset = ((iconRect.right - iconRect.left) >> 1);
        iconCenters.append(index, iconRect.left + offset - scrollX);
    }

    /**
     * 绘制无转场状态
     */
    private void drawNoIcon(Canvas canvas, int index, boolean scrolling) {
        // Same selection rule as the border case, written against selectedIndex: skip when the
        // selected clip is index or index+1.
        if (index != selectedIndex && index != selectedIndex - 1) {
            // Sets the shared line paint to twice the 1dp gap; the stroke keeps that width for
            // later lines.
            linePaint.setStrokeWidth(gap * 2);
            canvas.drawLine(clipBounds.left, clipBounds.bottom, clipBounds.left, clipBounds.top, linePaint);

            if (!scrolling) {
                transitionDrawer.layoutIcon(iconRect, clipBounds, pad, iconSize);

                noIcon.setBounds(iconRect);
                noIcon.draw(canvas);

                int offset = ((iconRect.right - iconRect.left) >> 1);
                iconCenters.append(index, iconRect.left + offset - scrollX);
            }
        } else {
            iconCenters.remove(index);
        }
    }

    public int hitTestTransition(MotionEvent e) {
        final float x = e.getX();

        // Scans centres in key order and returns on the first icon whose slop-widened box contains
        // the touch.
        for (int i = 0; i < iconCenters.size(); i++) {
            int key = iconCenters.keyAt(i);
            Float iconCenter = iconCenters.get(key);

            int touchSlop = 3 * gap;
            float minX = iconCenter - (iconSize >> 1);
            // Horizontal test: e.g. centre 500, icon 60 and gap 3 give a slop of 9 and accept 461
            // < x < 539.
            if (x > minX - touchSlop && x < iconCenter + (iconSize >> 1) + touchSlop) {
                final float y = e.getY();
                // The vertical box assumes the icon is centred in the clip height below a 3-gap
                // top offset; a clip height of 180 gives yPad 60 and top 69, and accepts 60 < y <
                // 138.
                int yPad = ((ClipSizeHelper.getClipHeight() - iconSize) / 2);
                final float top = 3 * gap + yPad;
                if (y > top - touchSlop && y < top + iconSize+ touchSlop) {
                    final MediaClip mediaClip = mediaClipManager.getMediaClip(key);
                    final MediaClip nextMediaClip = mediaClipManager.getMediaClip(key + 1);
                    boolean overlimit = (mediaClip != null && mediaClip.getDurationUs() < minDurationMicros) ||
                            (nextMediaClip != null && nextMediaClip.getDurationUs() < minDurationMicros);
                    // -1 reports a hit on a boundary with a neighbouring clip under 1.1 s;
                    // otherwise the boundary index is returned.
                    return overlimit ? -1 : key;
                }
            }
        }
        // -2 means no icon was hit.
        return -2;
    }

    private void drawEnableIcon(Canvas canvas, int index, boolean scrolling) {
        if (index != selectedIndex && index != selectedIndex - 1) {
            linePaint.setStrokeWidth(gap * 2);
            canvas.drawLine(clipBounds.left, clipBounds.bottom, clipBounds.left, clipBounds.top, linePaint);

            if (!scrolling) {
                // The enable icon is laid out 4 gaps smaller than the other icons.
                transitionDrawer.layoutIcon(iconRect, clipBounds, pad, iconSize - gap * 4);

                enableIcon.setBounds(iconRect);
                enableIcon.draw(canvas);

                int offset = ((iconRect.right - iconRect.left) >> 1);
                iconCenters.append(index, iconRect.left + offset - scrollX);
            }
        } else {
            iconCenters.remove(index);
        }
    }

    @Override
    public void setStart(float start) {
        // Adds a relative scroll delta; setDuration replaces the offset and getDuration returns
        // it.
        this.scrollX += start;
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
        // Only top is used; column and totalHeight are ignored here.
        if (pad != top) {
            pad = top;
        }
    }

    void release() {
        //释放所有缩略
        Set<Map.Entry<String, Bitmap>> entries = thumbnailBitmaps.entrySet();
        // Recycles the map's bitmaps first, then empties and nulls the cache, and finally clears
        // the map and the icon centres.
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
        iconCenters.clear();
    }

    /**
     * 绘制边框
     */
    void drawEdges(Canvas canvas, RectF clipRect, boolean drawThumbnails) {
        // Works on the clip at selectedIndex; when there is no such item, nothing is drawn.
        MediaClipItem clip = clipManager.getClipItem(selectedIndex);
        if (clip == null) {
            return;
        }
        // Edge widths are double the totals the clip item reports; e.g. a right total of 15 gives
        // a 30-pixel strip at the right end of clipRect.
        float rightEdgeWidth = clip.getRightTotalWidth() * 2;
        float leftEdgeWidth = clip.getLeftTotalWidth() * 2;
        //绘制右边界
        if (rightEdgeWidth > 0) {
            // Right-side thumbnails start at the selected clip's timeline position from
            // getDurationUpTo, not at the strip.
            int paddingLeft = clipManager.getDurationUpTo(selectedIndex);

            edgeBounds.set(clipRect.right - rightEdgeWidth, clipRect.top,
                    clipRect.right, clipRect.bottom);

            if (drawThumbnails) {
                // Local rectangle spanning from that position to the strip's right end.
                RectF clipBounds = new RectF(paddingLeft, edgeBounds.top,
                        edgeBounds.right, edgeBounds.bottom);

                drawThumbnailRow(canvas, selectedIndex, clipBounds, false);
            }
            // Clipping to clipRect keeps the edge shape and its overlay inside the clip.
            canvas.save();
            //裁剪左侧，保留右侧白边，背景
            canvas.clipRect(clipRect);
            transitionDrawer.drawStartEdge(canvas, edgeBounds, edgePath);
            // Fills the shape the drawer left in edgePath with the semi-transparent overlay.
            canvas.drawPath(edgePath, overlayPaint);
            canvas.restore();
        }

        if (leftEdgeWidth > 0) {
            //绘制左边界
            edgeBounds.set(clipRect.left, clipRect.top,
                    clipRect.left + leftEdgeWidth, clipRect.bottom);

            if (drawThumbnails) {
                // The left row uses the whole clipRect, so its thumbnails start half a pixel
                // inside the left edge.
                drawThumbnailRow(canvas, selectedIndex, clipRect, true);
            }
            canvas.save();
            //裁剪右部分,保留左侧白边，背景
            canvas.clipRect(clipRect);
            transitionDrawer.drawEndEdge(canvas, edgeBounds, edgePath);
            canvas.drawPath(edgePath, overlayPaint);
            canvas.restore();
        }
        //绘制右侧竖线
        canvas.drawLine(clipRect.right + gap, clipRect.bottom,
                clipRect.right + gap, clipRect.top, linePaint);
    }
}
