/*
 * Draws the white selection border around the selected clip on a horizontally scrolled track and
 * lets the user trim that clip by dragging its left or right handle. draw() translates the canvas
 * by -scrollX and then paints thumbnails, transitions, the duration, speed and volume labels, the
 * rounded border and both handles. onTouchDown picks a handle and wraps a copy of the clip in
 * movingClip through beginDrag, onTouchUp applies each drag step to that copy, and onTouchMove
 * ends the drag through finishDrag, which reports the final range to the SelectionCallback. Near
 * the screen edges, handleEdgeDrag starts a delayed scrollClipBy step through DelayHelper that
 * trims the stored clip and shifts scrollX. scrollX, dragMode, movingClip, selectionRect and the
 * dragged, autoScrolling and scrollEnabled flags are shared by all these paths, and the flags make
 * setStart and setDuration ignore outside scroll updates while a drag or auto-scroll is running.
 */
package com.jalralin.track.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.ScreenUtils;
import com.jalralin.exception.MediaClipNullException;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.MediaClipItemManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.widget.MediaClipItem;
import com.jalralin.instashot.widget.ClipSizeHelper;
import com.jalralin.instashot.widget.ThumbnailLoader;
import com.jalralin.instashot.widget.TimestampClip;
import com.jalralin.track.TrackItem;
import com.jalralin.track.clip.TrackTimeUtils;
import com.jalralin.utils.DelayHelper;
import com.jalralin.utils.TimeFormatter;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Overrides the TrackItem scroll, row and touch hooks; touches that do not start or continue a
 * handle drag fall through to the superclass.
 */
public class SelectBorderDecoration extends TrackItem {
    /**
     * Finds the visible clips and lays out their thumbnails for drawThumbnails, and its isTooShort
     * check stops an auto-scroll run in scrollClipBy.
     */
    private final TrackLayoutHelper layoutCalculator = new TrackLayoutHelper();
    /**
     * Runs the delayed auto-scroll step; startAutoScroll posts only while it reports disposed, so
     * a step that is still pending is never posted twice.
     */
    private final DelayHelper delayedRunner = new DelayHelper();
    private final Paint borderPaint = new Paint();
    /**
     * Keeps the last usable bitmap drawn for each frame name so a frame still draws when the
     * loader returns null; release() recycles every bitmap in it.
     */
    private final Map<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Holds the selected clip's bounds in content coordinates, before the -scrollX translation;
     * when empty, draw() paints only transitions and onTouchDown starts no drag.
     */
    private final RectF selectionRect = new RectF();
    private final RectF drawRect = new RectF();
    private final Rect srcRect = new Rect();
    private Paint textPaint = new Paint();
    private Paint labelPaint = new Paint();
    private Paint labelBackgroundPaint = new Paint();
    /**
     * Shared by both labels: drawNameLabel fills it each frame, and drawSpeedLabel then moves it
     * to the left of that box, so the name label must be drawn first.
     */
    private RectF speedRect = new RectF();
    /**
     * Reused for both handles in turn; drawHandles keeps the top and bottom and moves only left
     * and right for the second handle.
     */
    private final Rect handleRect = new Rect();
    private final Rect iconRect = new Rect();
    private SelectionCallback callback;
    private ShockListener shockListener;
    private MediaClipItemManager timeline;
    private SnapController edgeScroller;
    private TransitionViewDecoration transitionDecoration;
    protected MediaClipManager clipManager;
    /**
     * Wraps the copy() of the selected clip that a drag edits; applyTime changes the trim range of
     * this item's clip, and while it is non-null onTouchDown refuses a new drag.
     */
    private MediaClipItem movingClip;
    private Drawable leftHandle;
    private Drawable rightHandle;
    private Drawable volumeIcon;
    private Context context;
    /**
     * Set when the edge scroller snaps the dragged edge to the screen centre; while set, onTouchUp
     * hands events to the superclass until the finger is more than 4dp from lastTouchX.
     */
    private boolean edgeReached;
    /**
     * Set once a drag step has changed the clip; while set, setStart and setDuration ignore
     * outside scroll updates.
     */
    private boolean dragged;
    /**
     * True while an auto-scroll step is pending or running; it blocks outside scrolling and turns
     * off the edge correction in computeNewTime.
     */
    private boolean autoScrolling;
    /**
     * Cleared on touch-down and set again in onTouchMove, so the track cannot be scrolled from
     * outside while a finger is down.
     */
    private boolean scrollEnabled;
    private int strokeWidth;
    private int selectedIndex;
    /**
     * Width of the auto-scroll zone at each screen edge, 15.3% of the screen; on a 1080px screen
     * it is (int) 165.24 = 165px.
     */
    private int edgeThreshold;
    // 0: no drag, 1: left handle, 2: right handle
    private int dragMode;
    /**
     * Pixel shift added during left-handle auto-scroll; applyPendingScroll takes it off scrollX
     * when the drag ends.
     */
    private int pendingScroll;
    private int screenWidth;
    /**
     * Horizontal scroll in pixels; a content x of 900 with scrollX 300 shows at screen x 600,
     * which is how the hit tests and edge checks convert selectionRect.
     */
    private float scrollX;
    private float dpMargin;
    private float touchDownX;
    private float lastTouchX;
    /**
     * Distance between the touch and the dragged edge at drag start, used to move lastTouchX along
     * with the edge when auto-scroll begins.
     */
    private float touchOffset;
    private int cornerRadius;
    private float padding;
    private float labelPadding;
    private int textSpacing;
    private int strokeGap;
    private int handleWidth;
    private int handleInset;
    /**
     * Base trim times that computeNewTime adds each pixel delta to; beginDrag and every
     * scrollClipBy step set them again from the current clip.
     */
    private long originalStart;
    private long originalEnd;
    private long prevClipTime;
    private long nextClipTime;
    private LruCache<String, Bitmap> bitmapLruCache;
    private ThumbnailLoader thumbnailLoader;

    public SelectBorderDecoration(Context context) {
        this.scrollX = 0F;
        selectedIndex = -1;

        dragMode = 0;

        originalStart = 0;
        originalEnd = 0;
        lastTouchX = 0;

        dragged = false;
        autoScrolling = false;
        scrollEnabled = true;
        edgeReached = false;

        this.bitmapLruCache = newThumbnailCache(2 * 1024 * 1024);
        this.context = context;
        clipManager = MediaClipManager.getInstance(context);
        timeline = MediaClipItemManager.getInstance();
        thumbnailLoader = ThumbnailLoader.getInstance();
        transitionDecoration = new TransitionViewDecoration(context);

        prevClipTime = 0;
        nextClipTime = 0;
        // Starting top margin only; setRowAndColumn replaces it with its row argument.
        dpMargin = com.jalralin.baseutils.utils.DimensionUtils.dpToPx(context, 3);
        screenWidth = ScreenUtils.getScreenWidth(this.context);
        // Computed after screenWidth because it is a share of it.
        edgeThreshold = (int) (screenWidth * 0.153f);
        padding = com.jalralin.baseutils.utils.DimensionUtils.dpToPx(this.context, 4);
        labelPadding = com.jalralin.baseutils.utils.DimensionUtils.dpToPx(this.context, 4);
        cornerRadius = com.jalralin.baseutils.utils.DimensionUtils.dpToPx(this.context, 2);
        textSpacing = com.jalralin.baseutils.utils.DimensionUtils.dpToPx(this.context, 2);
        strokeGap = com.jalralin.baseutils.utils.DimensionUtils.dpToPx(this.context, 1);
        strokeWidth = com.jalralin.baseutils.utils.DimensionUtils.dpToPx(this.context, 2);
        handleWidth = com.jalralin.baseutils.utils.DimensionUtils.dpToPx(this.context, 21);
        handleInset = strokeGap * 3;
        // Runs after the dimensions above because initBorderPaint and initTextPaints read
        // strokeWidth.
        initEdgeScroller();
        initBorderPaint();
        initTextPaints();
        loadDrawables();
        initLabelPaint();
    }

    /**
     * Always forwards the index to the transition decoration, but clears drag state only when the
     * index changes, so selecting the same clip again keeps a running drag; a negative index
     * leaves selectionRect untouched, and after a change reset() has already emptied it.
     */
    public void selectIndex(int index) {
        transitionDecoration.setSelectedIndex(index);
        if (selectedIndex != index) {
            reset();
        }
        selectedIndex = index;
        if (selectedIndex > -1) {
            updateSelectionRect();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Clears all drag state and the selection bounds and evicts the LRU thumbnails; scrollX and
     * the per-name bitmapCache are kept.
     */
    public void reset() {
        pendingScroll = 0;
        selectionRect.setEmpty();
        handleRect.setEmpty();
        movingClip = null;
        dragged = false;
        autoScrolling = false;
        scrollEnabled = true;
        edgeReached = false;
        dragMode = 0;
        bitmapLruCache.evictAll();
    }

    private void initBorderPaint() {
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.parseColor("#FFFFFF"));
    }

    /**
     * Builds the edge scroller with 10dp and 15dp values; its listener goes through notifyShock,
     * which does nothing until a ShockListener is set.
     */
    private void initEdgeScroller() {
        edgeScroller = new SnapController(com.jalralin.baseutils.utils.DimensionUtils.dpToPx(this.context, 10),
                com.jalralin.baseutils.utils.DimensionUtils.dpToPx(this.context, 15), this.context);
        edgeScroller.setListener(() -> notifyShock());
    }

    private void notifyShock() {
        if (shockListener != null) {
            shockListener.shock();
        }
    }

    /**
     * The same bitmap can sit in both caches because drawThumbnails puts it in each, so the LRU is
     * only evicted here after bitmapCache has recycled it.
     */
    public void release() {
        for (Map.Entry<String, Bitmap> entry : bitmapCache.entrySet()) {
            Bitmap bitmap = entry.getValue();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmapCache.clear();
        transitionDecoration.release();
        bitmapLruCache.evictAll();
        // From here on bitmapLruCache is null, so the instance must not be reset or draw
        // thumbnails again.
        bitmapLruCache = null;
    }

    public boolean hasMovingClip() {
        return movingClip != null;
    }

    /**
     * If loading fails, the exception is logged and the handles and icon stay null.
     */
    private void loadDrawables() {
        try {
            leftHandle = ContextCompat.getDrawable(this.context, R.mipmap.icon_video_drap_left);
            rightHandle = ContextCompat.getDrawable(this.context, R.mipmap.icon_video_drap_right);
            volumeIcon = ContextCompat.getDrawable(this.context, R.drawable.icon_video_volume);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * textPaint draws the duration and speed labels in 8dp bold, centred on x;
     * labelBackgroundPaint fills their boxes with translucent black.
     */
    private void initTextPaints() {
        labelBackgroundPaint.setStyle(Paint.Style.FILL);
        labelBackgroundPaint.setColor(Color.parseColor("#66000000"));
        textPaint.setTextSize(com.jalralin.baseutils.utils.DimensionUtils.dpToPx(this.context, 8));
        textPaint.setStrokeWidth(strokeWidth);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private void initLabelPaint() {
        labelPaint.setTextSize(com.jalralin.baseutils.utils.DimensionUtils.dpToPx(this.context, 10));
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setAntiAlias(true);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void setStartOnRow(float startPixels, int row) {
        transitionDecoration.setStartOnRow(startPixels, row);
    }

    /**
     * Layer order matters: thumbnails go under transitions and labels, and the border, handles and
     * volume label are drawn last so they sit on top.
     */
    @Override
    public void draw(Canvas canvas) {
        // From here on everything is drawn in content coordinates, so selectionRect and the
        // thumbnail x keys need no scroll correction.
        canvas.translate(-scrollX, 0f);
        if (selectionRect.isEmpty() || selectedIndex <= -1) {
            transitionDecoration.drawTransitions(canvas, dragMode, getOffsetPixels(), false);
            return;
        }
        drawThumbnails(canvas);
        transitionDecoration.drawTransitions(canvas, dragMode, getOffsetPixels(), false);
        transitionDecoration.drawEdges(canvas, selectionRect, timeline.getEnabled());
        drawNameLabel(canvas);
        drawSpeedLabel(canvas);
        canvas.drawRoundRect(
                selectionRect,
                com.jalralin.baseutils.utils.DimensionUtils.dpToPx(this.context, 3),
                com.jalralin.baseutils.utils.DimensionUtils.dpToPx(this.context, 3),
                borderPaint);
        drawHandles(canvas);
        drawVolumeLabel(canvas);
    }

    /**
     * Shows the volume of the working copy during a drag and of the stored clip otherwise, and
     * skips images; a volume of 0.75 prints as "75%".
     */
    private void drawVolumeLabel(Canvas canvas) {
        MediaClip currentClip = clipManager.getClip(selectedIndex);
        if (movingClip != null) {
            currentClip = movingClip.getClip();
        }
        if (currentClip == null) {
            return;
        }
        if (currentClip.isImage()) {
            return;
        }
        // Clipping to selectionRect keeps the icon and text inside the selected clip when it is
        // narrow.
        canvas.save();
        canvas.clipRect(selectionRect);
        int iconSize = com.jalralin.baseutils.utils.DimensionUtils.dpToPx(this.context, 18);
        // The 18dp icon sits at the bottom of the item height, inset three stroke gaps from the
        // clip's left edge.
        iconRect.top = ClipSizeHelper.getItemHeight() - iconSize;
        iconRect.left = (int) (selectionRect.left + strokeGap * 3);
        iconRect.right = iconRect.left + iconSize;
        iconRect.bottom = iconRect.top + iconSize;
        volumeIcon.setBounds(iconRect);
        volumeIcon.draw(canvas);
        String label = String.format(Locale.ENGLISH, "%d", (int) (currentClip.getVolume() * 100));
        label += "%";
        // The icon rect is reused to place the text: its bottom becomes the baseline, raised a
        // third of the icon height plus one stroke gap, and because labelPaint centres text, the
        // text is centred 4 * dpMargin to the right of the icon's right edge.
        iconRect.bottom -= (iconRect.bottom - iconRect.top) / 3 + strokeGap;
        iconRect.right += (int)dpMargin * 4;
        canvas.drawText(label, iconRect.right, iconRect.bottom, labelPaint);
        canvas.restore();
    }

    /**
     * Paints only while MediaClipItemManager reports disabled; onTouchDown enables it and
     * onTouchUp disables it once the copy's length differs from the stored clip, so trimmed
     * thumbnails are drawn here during such a drag.
     */
    private void drawThumbnails(Canvas canvas) {
        if (timeline.getEnabled()) {
            return;
        }
        List<Integer> positions = layoutCalculator.findVisibleClips(context, clipManager,
                selectedIndex, scrollX, movingClip, dragMode);
        // Map keys are the left x of each thumbnail in content coordinates; a left-handle drag
        // uses the reversed layout so frames line up from the fixed right edge.
        Map<Float, TimestampClip> thumbnails = (dragMode == 1)
                ? layoutCalculator.buildThumbnailMapReversed(positions, timeline, scrollX, screenWidth, selectedIndex, movingClip, dragMode)
                : layoutCalculator.buildThumbnailMap(positions, timeline, scrollX, screenWidth, selectedIndex, movingClip);

        for (Map.Entry<Float, TimestampClip> entry : thumbnails.entrySet()) {
            float drawLeft = entry.getKey();
            TimestampClip frame = entry.getValue();
            // A frame whose clip is missing ends the whole pass, not just this frame.
            MediaClip frameClip = clipManager.getClip(frame.getTrackType());
            if (frameClip == null) {
                return;
            }
            String cacheKey = thumbnailLoader.buildKey(frame.getName(), frame.getEndTime());
            Bitmap bitmap = null;
            // Uses the LRU bitmap only if it exists and BitmapUtils accepts it; otherwise it asks
            // the loader and stores a non-null result under the same key.
            if (cacheKey == null || bitmapLruCache.get(cacheKey) == null || !BitmapUtils.isAvailable(bitmapLruCache.get(cacheKey))) {
                bitmap = ThumbnailLoader.getInstance()
                        .loadThumbnail(frameClip, frame, this);
                if (cacheKey != null && bitmap != null) {
                    bitmapLruCache.put(cacheKey, bitmap);
                }
            } else {
                bitmap = bitmapLruCache.get(cacheKey);
            }
            if (bitmap == null) {
                bitmap = bitmapCache.get(frame.getName());
            }
            if (!BitmapUtils.isAvailable(bitmap) || bitmap.isRecycled()) {
                continue;
            }
            // Recording the bitmap by frame name lets a later null from the loader fall back to
            // it.
            bitmapCache.put(frame.getName(), bitmap);
            srcRect.top = 0;

            // During a left-handle drag, frames not marked selected take their source from the
            // right end of the panel; with a panel of 200, trimEnd 30 and width 120, the source
            // runs from 50 to 170.
            if (dragMode == 1 && !frame.isSelected()) {
                srcRect.right = ClipSizeHelper.getPanelWidth() - (int) frame.getTrimEnd();
                srcRect.left = srcRect.right - (int) frame.getWidth();
            } else {
                srcRect.left = frame.getTrackIndex();
                srcRect.right = srcRect.left + (int) frame.getWidth() - (int) frame.getTrimEnd();
            }
            // Clamps negative source offsets, such as a track index below zero, to the bitmap's
            // first column.
            if (srcRect.left < 0) {
                srcRect.left = 0;
            }
            srcRect.bottom = (int) frame.getHeight();
            drawRect.left = drawLeft;
            // The destination keeps the visible width, frame width minus trimEnd, at the same
            // height as the source.
            drawRect.right = drawRect.left + (int) (frame.getWidth() - (int) frame.getTrimEnd());
            drawRect.top = dpMargin;
            drawRect.bottom = drawRect.top + frame.getHeight();
            // When a frame of the clip at selectedIndex + 1 starts left of the selection, source
            // and destination are both cut by the overlap; with selection left 300 and frame left
            // 280, both move 20px right, and the next branch cuts a frame of selectedIndex - 1 on
            // the right in the same way.
            if (frame.getTrackType() - 1 == selectedIndex && selectionRect.left > drawRect.left) {
                float offsetLeft = selectionRect.left - drawRect.left;
                srcRect.left = (int) (srcRect.left + offsetLeft);
                drawRect.left += offsetLeft;
            }else if (frame.getTrackType() + 1 == selectedIndex && selectionRect.right < drawRect.right) {
                float offsetLeft = drawRect.right - selectionRect.right;
                srcRect.right = (int) (srcRect.right - offsetLeft);
                drawRect.right = selectionRect.right;
            }
            // Cutting can leave no width, and such frames are skipped.
            int thumbWidth = srcRect.right - srcRect.left;
            if (!timeline.getEnabled() && thumbWidth > 0) {
                canvas.drawBitmap(bitmap, srcRect, drawRect, null);
            }
        }
    }

    /**
     * With handleWidth 63, handleInset 9 and strokeWidth 6, the left handle spans L - 57 to L + 6
     * and the right one R - 6 to R + 57 around the selection edges L and R, each overlapping the
     * border.
     */
    private void drawHandles(Canvas canvas) {
        handleRect.left = (int) (selectionRect.left - handleWidth + handleInset - strokeWidth / 2);
        int verticalOffset = com.jalralin.baseutils.utils.DimensionUtils.dpToPx(this.context, 6);
        handleRect.top = strokeWidth + verticalOffset;
        handleRect.right = handleRect.left + handleWidth;
        // strokeWidth / 4 * 3 is integer maths, so a 6px stroke adds 3px, not 4.5px.
        handleRect.bottom = (int) (selectionRect.bottom + strokeWidth / 4 * 3 - verticalOffset);
        leftHandle.setBounds(handleRect);
        leftHandle.draw(canvas);

        handleRect.left = (int) selectionRect.right - handleInset + strokeWidth / 2;
        handleRect.right = handleRect.left + handleWidth;
        rightHandle.setBounds(handleRect);
        rightHandle.draw(canvas);
    }

    /**
     * Adds a relative scroll; getDuration here returns scrollX, so the transition decoration's
     * value is set again when it has drifted from this one.
     */
    @Override
    public void setStart(float scrollDelta) {
        if (dragged || autoScrolling || !scrollEnabled) {
            return;
        }
        scrollX += scrollDelta;
        transitionDecoration.setStart(scrollDelta);
        if (transitionDecoration.getDuration() != getDuration()) {
            transitionDecoration.setDuration(getDuration());
        }
    }

    /**
     * Sets the absolute scroll position under the same drag and touch guards as setStart.
     */
    @Override
    public void setDuration(float newScrollX) {
        if (dragged || autoScrolling || !scrollEnabled) {
            return;
        }
        scrollX = newScrollX;
        this.transitionDecoration.setDuration(newScrollX);
    }

    @Override
    public float getDuration() {
        return scrollX;
    }

    /**
     * Stores the row argument as dpMargin, which then becomes the top offset of the selection
     * rect, thumbnails and labels.
     */
    @Override
    public void setRowAndColumn(int row, int rowHeight, int dpMarginValue) {
        transitionDecoration.setRowAndColumn(row, rowHeight, dpMarginValue);
        if (dpMargin != row) {
            dpMargin = row;
        }
    }

    /**
     * Left is the pixel width of the clips before the selected one minus this item's left total
     * width, and the width is the copy's length during a drag, since the stored duration minus
     * getClipOffset equals the copy's duration.
     */
    public void updateSelectionRect() {
        try {
            MediaClip selectedClip = clipManager.getClip(selectedIndex);
            if (selectedClip == null) {
                return;
            }
            int positionStart = (int) (timeline.getDurationBefore(selectedIndex) - timeline.getClipItems().get(selectedIndex).getLeftTotalWidth());
            int pixelWidth = (int) TrackTimeUtils.toPixels(selectedClip.getDuration() - getClipOffset());
            // Every clip except the last loses two stroke gaps on the right, leaving a visible gap
            // before the next clip.
            boolean isLastClip = selectedIndex == clipManager.getClipCount() - 1;
            // While a left-handle drag is running with the finger down and no auto-scroll, the
            // right edge stays where it is and only the left edge moves; with right 900, width 300
            // and strokeGap 3, left becomes 606 for a clip that is not last.
            if (!autoScrolling && !scrollEnabled && movingClip != null && dragMode == 1) {
                selectionRect.left = isLastClip
                        ? (selectionRect.right - pixelWidth)
                        : (selectionRect.right - pixelWidth + strokeGap * 2);
            } else {
                selectionRect.left = positionStart;
                selectionRect.right = isLastClip
                        ? (selectionRect.left + pixelWidth)
                        : (selectionRect.left + pixelWidth - strokeGap * 2);
            }
            selectionRect.top = (int) dpMargin;
            selectionRect.bottom = (int) dpMargin + ClipSizeHelper.getItemHeight();
        } catch (Exception e) {
            // Any failure, such as an index missing from getClipItems, empties the rect, which
            // turns off the border and dragging until the next update.
            Crashlytics.logException(e);
            e.printStackTrace();
            selectionRect.setEmpty();
        }
    }

    /**
     * Draws the clip's formatted duration in a box at the top right of the selection, and also
     * sets speedRect for drawSpeedLabel.
     */
    private void drawNameLabel(Canvas canvas) {
        try {
            String labelText = getClipName();
            float textWidth = textPaint.measureText(labelText);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float textHeight = fontMetrics.bottom - fontMetrics.top;
            float boxHeight = textHeight + textSpacing;
            // When the clip runs past the right of the screen, the box stays at the screen's right
            // edge, screenWidth + scrollX in content coordinates, so it stays visible while
            // scrolling.
            float rightEdge = (selectionRect.right - scrollX > screenWidth) ? screenWidth + scrollX : selectionRect.right;
            // The box holds the text width plus labelPadding on each side, and the text is centred
            // in it.
            speedRect.left = (int) (rightEdge - textWidth - labelPadding * 2 - padding);
            speedRect.top = (int) (padding + dpMargin);
            speedRect.bottom = (int) (padding + boxHeight + dpMargin);
            speedRect.right = (int) (rightEdge - padding / 4f + 1 - dpMargin);
            canvas.save();
            canvas.clipRect(selectionRect);
            canvas.drawRoundRect(speedRect, cornerRadius, cornerRadius, labelBackgroundPaint);
            canvas.drawText(labelText, speedRect.left + (speedRect.right - speedRect.left) / 2f,
                    padding / 4 + (boxHeight + textHeight) / 2f + dpMargin, textPaint);
            canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the speed in a second box left of the duration box, and is skipped at speed 1.0 or
     * when the duration box starts exactly at the selection's left edge.
     */
    private void drawSpeedLabel(Canvas canvas) {
        MediaClip mediaClip = clipManager.getClip(selectedIndex);
        if (mediaClip == null) {
            AppLog.logError("SelectBorderDecoration", "drawSpeed: mediaClip == null");
            Crashlytics.logException(new MediaClipNullException("mediaClip == null"));
            return;
        }
        if (mediaClip.getSpeed() == 1.0f || speedRect.left == selectionRect.left) {
            return;
        }
        String speedText = mediaClip.getSpeed() + "x";
        float textWidth = textPaint.measureText(speedText);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        float boxHeight = textHeight + textSpacing;
        // Moves the box left of the duration box with a dpMargin gap; with a left of 500, dpMargin
        // 9, labelPadding 12 and text width 30, it spans 437 to 491, and a speed of 2 reads
        // "2.0x".
        speedRect.right = (int) (speedRect.left - dpMargin);
        speedRect.left = (int) (speedRect.left - dpMargin - labelPadding * 2 - textWidth);
        canvas.save();
        canvas.clipRect(selectionRect);
        canvas.drawRoundRect(speedRect, cornerRadius, cornerRadius, labelBackgroundPaint);
        canvas.drawText(speedText, speedRect.left + (speedRect.right - speedRect.left) / 2f,
                padding / 4 + (boxHeight + textHeight) / 2f + dpMargin, textPaint);
        canvas.restore();
    }

    /**
     * Returns the copy's duration during a drag and the stored clip's duration otherwise,
     * formatted with tenths, or an empty string when neither clip exists.
     */
    private String getClipName() {
        MediaClip clip = movingClip != null ? movingClip.getClip() : clipManager.getClip(selectedIndex);
        return clip != null ? TimeFormatter.formatWithTenths(clip.getDuration()) : "";
    }

    /**
     * An active drag mode counts as a hit wherever the finger is, so a drag keeps its events after
     * leaving the handle.
     */
    public boolean isTouchOnSelection(MotionEvent motionEvent) {
        boolean onLeftHandle = isNearLeftHandle(motionEvent.getX());
        boolean onRightHandle = isNearRightHandle(motionEvent.getX());
        return (selectedIndex >= 0 && (onLeftHandle || onRightHandle)) || dragMode != 0;
    }

    public int getTouchedPosition(MotionEvent motionEvent) {
        return transitionDecoration.hitTestTransition(motionEvent);
    }

    /**
     * Returns true only when a handle is hit; the left handle is tested first, so it wins when
     * both hit bands overlap.
     */
    @Override
    public boolean onTouchDown(MotionEvent motionEvent, RecyclerView.ViewHolder viewHolder, int position) {
        // A drag whose copy has not been confirmed by finishDrag blocks a new one.
        if (hasMovingClip()) {
            return false;
        }
        // These resets run before the empty-selection check, so scrollEnabled stays false after
        // such a touch until onTouchMove.
        MediaClipItemManager.getInstance().setEnabled(true);
        scrollEnabled = false;
        dragged = false;
        edgeScroller.reset();
        edgeScroller.setFree(false);
        touchDownX = motionEvent.getX();
        if (selectionRect.isEmpty()) {
            return false;
        }
        delayedRunner.cancel();
        dragMode = 0;
        MediaClip selectedClip = clipManager.getClip(selectedIndex);
        if (isNearLeftHandle(motionEvent.getX())) {
            dragMode = 1;
            beginDrag(motionEvent.getX(), selectedClip);
            saveAdjacentTimes();
            return true;
        } else if (isNearRightHandle(motionEvent.getX())) {
            dragMode = 2;
            beginDrag(motionEvent.getX(), selectedClip);
            saveAdjacentTimes();
            return true;
        } else {
            return super.onTouchDown(motionEvent, viewHolder, position);
        }
    }

    private void saveAdjacentTimes() {
        MediaClip previousClip = clipManager.getClip(selectedIndex - 1);
        if (previousClip != null) {
            prevClipTime = previousClip.getEndTime();
        }
        MediaClip currentClip = clipManager.getClip(selectedIndex);
        if (currentClip != null) {
            nextClipTime = currentClip.getEndTime();
        }
    }

    /**
     * Hit band in screen x from |edge - handleWidth - 5dp| to |edge|; with edge 300, handleWidth
     * 63 and 5dp = 15, it is 222 < x < 300, and an edge at -10 gives 88 < x < 10, which never
     * hits.
     */
    private boolean isNearLeftHandle(float touchX) {
        int snapThreshold = com.jalralin.baseutils.utils.DimensionUtils.dpToPx(this.context, 5);
        float leftEdge = selectionRect.left - scrollX;
        return Math.abs(leftEdge - handleWidth - snapThreshold) < touchX && touchX < Math.abs(leftEdge);
    }

    /**
     * Hit band in screen x from the right edge to the edge plus handleWidth plus 5dp; with edge
     * 700 it is 700 < x < 778.
     */
    private boolean isNearRightHandle(float touchX) {
        int snapThreshold = com.jalralin.baseutils.utils.DimensionUtils.dpToPx(this.context, 5);
        float rightEdge = selectionRect.right - scrollX;
        return Math.abs(rightEdge) < touchX && touchX < Math.abs(rightEdge + handleWidth + snapThreshold);
    }

    /**
     * Applies one step of a handle drag and returns true, or defers to the superclass when no drag
     * is active or the edge snap is holding.
     */
    @Override
    public boolean onTouchUp(MotionEvent motionEvent, RecyclerView.ViewHolder viewHolder, int position) {
        if (edgeReached && Math.abs(motionEvent.getX() - lastTouchX) > com.jalralin.baseutils.utils.DimensionUtils.dpToPx(context, 4)) {
            edgeReached = false;
        }

        if (dragMode == 0 || movingClip == null || edgeReached) {
            return super.onTouchUp(motionEvent, viewHolder, position);
        }

        // The delta is measured from lastTouchX, which beginDrag sets, so the new time is absolute
        // from originalStart or originalEnd rather than added to the last step.
        float edgeScrollDelta = calculateEdgeScroll(motionEvent.getX());
        float touchDelta = motionEvent.getX() - lastTouchX;
        if (edgeScrollDelta != 0) {
            touchDelta += edgeScrollDelta;
        }
        // When auto-scroll starts, the step is left to scrollClipBy and the direct update is
        // skipped.
        if (handleEdgeDrag(touchDelta)) {
            return true;
        }

        long newTime = computeNewTime(touchDelta);
        dragged = true;
        // A copy whose length differs from the stored clip disables MediaClipItemManager, which
        // lets drawThumbnails paint the trimmed frames.
        if (getClipOffset() != 0) {
            MediaClipItemManager.getInstance().setEnabled(false);
        }
        applyTime(newTime);
        if (edgeScrollDelta != 0) {
            MediaClip currentClip = movingClip.getClip();
            // After a snap jump, the drag is re-based on the copy and the current touch so the
            // jump is not added again on the next step.
            beginDrag(motionEvent.getX(), currentClip);
        }
        // Stores the touch so calculateEdgeScroll can tell the direction of the next step.
        touchDownX = motionEvent.getX();
        return true;
    }

    /**
     * Re-enables outside scrolling and ends an active handle drag.
     */
    @Override
    public boolean onTouchMove(MotionEvent motionEvent, RecyclerView.ViewHolder viewHolder, int position) {
        scrollEnabled = true;
        if (dragMode != 0 && movingClip != null) {
            finishDrag();
            return true;
        }
        return false;
    }

    /**
     * Confirms the copy's range and leaves movingClip null only when a callback is set; dragMode
     * returns to 0 even after an exception.
     */
    public void finishDrag() {
        try {
            if (movingClip == null) {
                return;
            }
            // Must run before movingClip is cleared, because it reads the copy's times.
            applyPendingScroll();
            delayedRunner.cancel();
            autoScrolling = false;
            // The times are read before movingClip is cleared and then passed to
            // onClipRangeConfirmed.
            if (callback != null && movingClip != null) {
                long startTime = movingClip.getClip().getStartTime();
                long endTime = movingClip.getClip().getEndTime();
                movingClip = null;
                callback.onClipRangeConfirmed(selectedIndex, startTime, endTime, dragMode);
            }
        } catch (Exception e) {
            autoScrolling = false;
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        dragMode = 0;
    }

    /**
     * Only a left-handle drag with no auto-scroll running gives back the pending shift, and not
     * when the copy already starts at its minimum start time.
     */
    private void applyPendingScroll() {
        if (Math.abs(pendingScroll) > 0 && !autoScrolling && dragMode == 1) {
            long oneSecondInMicros = TimeUnit.SECONDS.toMicros(1);
            if (movingClip.getClip().getMinStartTime() == movingClip.getClip().getStartTime()) {
                return;
            }
            // Applies the shift for the first or last clip, or for a copy longer than one second
            // (1,000,000 µs).
            if (selectedIndex == 0 || selectedIndex == clipManager.getClipCount() - 1 || movingClip.getClip().getDuration() > oneSecondInMicros) {
                scrollX -= pendingScroll;
                pendingScroll = 0;
            }
        }
    }

    /**
     * Clears drag flags and the pending shift but keeps dragMode and the selection rect.
     */
    public void resetState() {
        movingClip = null;
        scrollEnabled = true;
        dragged = false;
        autoScrolling = false;
        pendingScroll = 0;
        prevClipTime = 0;
        transitionDecoration.recycleThumbnails();
    }

    public int getPendingScroll() {
        return pendingScroll;
    }

    /**
     * Returns extra pixels to add to the touch delta when the edge scroller snaps the dragged
     * edge, and 0 for moves under 1px or with no snap.
     */
    private float calculateEdgeScroll(float touchX) {
        if (Math.abs(touchX - touchDownX) < 1) {
            return 0;
        }
        float halfScreenWidth = screenWidth >> 1;
        float clipEdgePosition = (dragMode == 1 ? selectionRect.left : selectionRect.right) - scrollX;
        // Moving the edge toward the screen centre can snap it there; on a 1080px screen the
        // centre is 540, so an edge at 520 moving right returns 20 and sets edgeReached.
        if ((touchX > touchDownX && clipEdgePosition < halfScreenWidth) ||
                (touchX < touchDownX && clipEdgePosition > halfScreenWidth)) {
            if (edgeScroller.snapDelta(clipEdgePosition, -halfScreenWidth) == halfScreenWidth) {
                edgeReached = true;
                return halfScreenWidth - clipEdgePosition;
            }
        }
        // A left drag moving left can snap to the screen x of the minimum start time, and the
        // result equals minus the pixel width of startTime - minStartTime; the next branch does
        // the same on the right with the maximum end time.
        if (dragMode == 1 && touchX < touchDownX) {
            long leftBoundTime = movingClip.getClip().getStartTime() - movingClip.getClip().getMinStartTime();
            float leftBoundPixels = selectionRect.left - scrollX - TrackTimeUtils.toPixels(leftBoundTime);
            if (edgeScroller.snapDelta(selectionRect.left - scrollX, -leftBoundPixels) == leftBoundPixels) {
                return leftBoundPixels - (selectionRect.left - scrollX);
            }
        }
        if (dragMode == 2 && touchX > touchDownX) {
            long rightBoundTime = movingClip.getClip().getMaxEndTime() - movingClip.getClip().getEndTime();
            float rightBoundPixels = selectionRect.right - scrollX + TrackTimeUtils.toPixels(rightBoundTime);
            if (edgeScroller.snapDelta(selectionRect.right - scrollX, -rightBoundPixels) == rightBoundPixels) {
                return rightBoundPixels - (selectionRect.right - scrollX);
            }
        }
        return 0;
    }

    /**
     * Records the clip's times as the new drag base, wraps its copy and notifies onSelected; a
     * null clip leaves all state unchanged.
     */
    private void beginDrag(float touchX, MediaClip mediaClip) {
        if (mediaClip == null) {
            return;
        }
        originalStart = mediaClip.getStartTime();
        originalEnd = mediaClip.getEndTime();
        MediaClip clonedClip = mediaClip.copy();
        movingClip = new MediaClipItem(clonedClip);
        movingClip.buildTimestampClips(selectedIndex, clipManager.getClipCount());
        lastTouchX = touchX;
        // touchOffset is the screen distance from the touch to the dragged edge; a touch at 280
        // with selection left 600 and scrollX 300 gives 20.
        touchOffset = Math.abs(
                dragMode == 1
                        ? (lastTouchX - selectionRect.left + scrollX)
                        : (lastTouchX - selectionRect.right + scrollX)
        );
        if (callback != null) {
            callback.onSelected(selectedIndex);
        }
    }

    /**
     * Converts the pixel delta to timeline time and multiplies by speed to get source time, so at
     * speed 2 the one-second minimum is 2,000,000 µs of source, which is one second on the track.
     */
    private long computeNewTime(float pixelDelta) {
        MediaClip originalClip = clipManager.getClip(selectedIndex);
        MediaClip movingClipData = movingClip.getClip();
        long timeDelta = TrackTimeUtils.toTime(pixelDelta);
        float speedFactor = originalClip.getSpeed();
        long oneSecond = (long) (TimeUnit.SECONDS.toMicros(1) * speedFactor);
        boolean reachedMinDuration = false;
        long newTimestamp;
        if (dragMode == 1) {
            newTimestamp = (long) (originalStart + timeDelta * speedFactor);
            // The minimum length wins over the minimum start time because it is checked first.
            if (originalEnd - newTimestamp < oneSecond) {
                reachedMinDuration = true;
                newTimestamp = originalEnd - oneSecond;
            } else if (newTimestamp < originalClip.getMinStartTime()) {
                newTimestamp = originalClip.getMinStartTime();
            }
            try {
                long clipDuration = (long) ((newTimestamp - originalClip.getStartTime()) / speedFactor);
                float clipOffset = MediaClipItemManager.getInstance().getClipItems().get(selectedIndex).getLeftTotalWidth();
                int visibleStart = (int) (MediaClipItemManager.getInstance().getDurationBefore(selectedIndex) + TrackTimeUtils.toPixels(clipDuration) - scrollX - clipOffset);
                int visibleEdge = screenWidth - edgeThreshold;
                // Without auto-scroll, a left edge more than strokeGap past screenWidth -
                // edgeThreshold is pulled back onto that line; on 1080px with a 165px zone the
                // line is 915, so an edge at 950 moves the start back by 35px of time times speed.
                if (!autoScrolling && visibleStart - visibleEdge > strokeGap && !reachedMinDuration) {
                    newTimestamp = (long) (newTimestamp - TrackTimeUtils.toTime((float) (visibleStart - visibleEdge)) * speedFactor);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.log(e.getMessage());
            }
        } else {
            // For the right handle, the end time moves by the delta and is kept at least one
            // second past the start.
            newTimestamp = (long) (originalEnd + timeDelta * speedFactor);
            boolean reachedMaxDuration = false;
            if (newTimestamp - originalStart < oneSecond) {
                reachedMaxDuration = true;
                newTimestamp = originalStart + oneSecond;
            }
            // Video ends stop at the clip's maximum end time, and images at 30 seconds (30,000,000
            // µs).
            if (!movingClipData.isImage() && newTimestamp > movingClipData.getMaxEndTime()) {
                newTimestamp = movingClipData.getMaxEndTime();
            } else if (movingClipData.isImage() && newTimestamp > TimeUnit.SECONDS.toMicros(30)) {
                newTimestamp = TimeUnit.SECONDS.toMicros(30);
            }
            try {
                float rightEdgePosition = TrackTimeUtils.toPixels((long) (clipManager.getClipStartTime(selectedIndex)
                        + (newTimestamp - originalClip.getStartTime()) / speedFactor)) - scrollX;
                int screenPadding = edgeThreshold - strokeGap;
                // Without auto-scroll, a right edge left of edgeThreshold - strokeGap is pushed
                // back out, unless the one-second clamp above set the flag.
                if (!autoScrolling && rightEdgePosition < screenPadding && !reachedMaxDuration) {
                    newTimestamp = (long) (newTimestamp + TrackTimeUtils.toTime(screenPadding - rightEdgePosition) * speedFactor);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.log(e.getMessage());
            }
        }
        return newTimestamp;
    }

    /**
     * Starts or stops auto-scroll when the dragged edge is inside an edge zone, and returns true
     * only when it asks for a step, so onTouchUp then skips the direct update.
     */
    private boolean handleEdgeDrag(float pixelDelta) {
        int scrollSpeed = com.jalralin.baseutils.utils.DimensionUtils.dpToPx(this.context, 20);
        MediaClip currentClip = movingClip.getClip();

        // A right edge in the right zone scrolls forward while the clip can still grow; a right
        // edge in the left zone scrolls backward while the clip is longer than one second, and a
        // move the other way cancels.
        if (dragMode == 2) {
            if (selectionRect.right - scrollX + edgeThreshold > screenWidth &&
                    ((!currentClip.isImage() && currentClip.getEndTime() < currentClip.getMaxEndTime())
                            || (currentClip.isImage() && currentClip.getEndTime() < TimeUnit.SECONDS.toMicros(30)))) {
                if (pixelDelta > 0) {
                    lastTouchX = selectionRect.right - scrollX + touchOffset;
                    startAutoScroll(scrollSpeed);
                    return true;
                } else if (pixelDelta < 0) {
                    cancelAutoScroll();
                }
            } else if (selectionRect.right - scrollX < edgeThreshold && currentClip.getDuration() > TimeUnit.SECONDS.toMicros(1)) {
                if (pixelDelta < 0) {
                    lastTouchX = selectionRect.right - scrollX + touchOffset;
                    startAutoScroll(-scrollSpeed);
                    return true;
                } else if (pixelDelta > 0) {
                    cancelAutoScroll();
                }
            }
        }
        if (dragMode == 1) {
            // A left edge in the right zone scrolls forward while the clip is longer than one
            // second; a left edge, less half a handle, in the left zone scrolls backward while the
            // start is above 0.
            if (selectionRect.left - scrollX + edgeThreshold >= screenWidth && currentClip.getDuration() > TimeUnit.SECONDS.toMicros(1)) {
                if (pixelDelta > 0) {
                    lastTouchX = selectionRect.left - scrollX - touchOffset;
                    startAutoScroll(scrollSpeed);
                    return true;
                } else if (pixelDelta < 0) {
                    cancelAutoScroll();
                }
            } else if (selectionRect.left - scrollX - (handleWidth >> 1) < edgeThreshold && currentClip.getStartTime() > 0) {
                if (pixelDelta < 0) {
                    lastTouchX = selectionRect.left - scrollX - touchOffset;
                    startAutoScroll(-scrollSpeed);
                    return true;
                } else if (pixelDelta > 0) {
                    cancelAutoScroll();
                }
            }
        }
        return false;
    }

    /**
     * Stopping auto-scroll re-bases the drag on the current working copy. Without this, the next
     * touch delta would be applied to stale original times. A drag with no auto-scroll running
     * keeps its base: lastTouchX is still the touch-down point.
     */
    private void cancelAutoScroll() {
        if (!autoScrolling) {
            return;
        }
        delayedRunner.cancel();
        autoScrolling = false;
        // Clearing dragged lets outside scroll through again until the next drag step sets it.
        dragged = false;
        beginDrag(lastTouchX, movingClip.getClip());
    }

    /**
     * Posts one scrollClipBy step after 50ms with a fixed direction of plus or minus 20dp;
     * consumedTime is passed along but not used by that step.
     */
    private void startAutoScroll(int scrollDirection) {
        if (delayedRunner.isDisposed()) {
            autoScrolling = true;
            delayedRunner.postDelayed(50L, consumedTime -> {
                scrollClipBy(scrollDirection, consumedTime);
            });
        }
    }

    /**
     * Each step re-bases on the copy, moves it by pixelDelta, trims the stored clip to the copy's
     * range and shifts scrollX to follow the edge.
     */
    private void scrollClipBy(int pixelDelta, long consumedTime) {
        try {
            // A clip that layoutCalculator reports too short stops the run; dragged is cleared
            // only when the copy is still longer than one second.
            if (layoutCalculator.isTooShort(movingClip, dragMode)) {
                autoScrolling = false;
                if (movingClip.getClip().getDuration() > TimeUnit.SECONDS.toMicros(1)) {
                    dragged = false;
                }
                delayedRunner.cancel();
                return;
            }

            // Re-basing here makes each step add pixelDelta to the copy's current times rather
            // than to the times from touch-down.
            originalStart = movingClip.getClip().getStartTime();
            originalEnd = movingClip.getClip().getEndTime();

            long newTime = computeNewTime(pixelDelta);
            applyTime(newTime);

            MediaClip originalClip = clipManager.getClip(selectedIndex);
            if (originalClip != null) {
                long durationChange = originalClip.getDuration() - movingClip.getClip().getDuration();
                // Unlike a manual drag step, auto-scroll writes the new range to the stored clip
                // in clipManager at once.
                clipManager.trimClip(
                        originalClip,
                        movingClip.getClip().getStartTime(),
                        movingClip.getClip().getEndTime()
                );

                float pixelChange = TrackTimeUtils.toPixels(durationChange);
                // Rounds half away from zero, so 12.4px gives 12 and -12.6px gives -13.
                int roundedPixelChange = (int) (pixelChange > 0 ? pixelChange + 0.5f : pixelChange - 0.5f);

                // For the right handle the scroll follows the real change when it is no larger
                // than the step, so a 60px step that grows the clip by 45px scrolls 45px; a left
                // drag scrolls only by the part of the change beyond the step, and otherwise
                // nothing.
                if (dragMode == 2) {
                    if (Math.abs(roundedPixelChange) <= Math.abs(pixelDelta)) {
                        scrollX += -roundedPixelChange;
                        pixelDelta = -roundedPixelChange;
                    } else {
                        scrollX += pixelDelta;
                    }
                } else if (dragMode == 1 && Math.abs(roundedPixelChange) > Math.abs(pixelDelta)) {
                    scrollX = scrollX - roundedPixelChange + pixelDelta;
                    pixelDelta += -roundedPixelChange;
                } else {
                    pixelDelta = 0;
                }

                // Reports the scroll actually applied, and left-handle shifts add to pendingScroll
                // so finishDrag can take them back.
                callback.onPositionMoved(pixelDelta, false);
                if (dragMode == 1) {
                    pendingScroll += pixelDelta;
                }
                transitionDecoration.setDuration(scrollX);
            }
            callback.onClipRangeChanged(
                    selectedIndex,
                    movingClip.getClip().getStartTime(),
                    movingClip.getClip().getEndTime(),
                    dragMode
            );
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(e.getMessage());
        }
    }

    /**
     * Moves only the dragged end of the copy and reports the stored clip's other end; negative
     * times and a missing callback, copy or stored clip are ignored.
     */
    private void applyTime(long newTime) {
        if (newTime < 0) {
            return;
        }
        MediaClip originalClip = clipManager.getClip(selectedIndex);
        if (callback == null || movingClip == null || originalClip == null) {
            return;
        }
        if (dragMode == 1) {
            movingClip.getClip().setTrimRange(newTime, movingClip.getClip().getEndTime());
            refreshClipView();
            callback.onClipRangeChanged(selectedIndex, newTime, originalClip.getEndTime(), dragMode);
        } else {
            movingClip.getClip().setTrimRange(movingClip.getClip().getStartTime(), newTime);
            refreshClipView();
            callback.onClipRangeChanged(selectedIndex, originalClip.getStartTime(), newTime, dragMode);
        }
    }

    /**
     * Rebuilding the timestamp clips lets the next drawThumbnails show the new trim.
     */
    private void refreshClipView() {
        movingClip.updateClipInfo();
        movingClip.buildTimestampClips(selectedIndex, clipManager.getClipCount());
    }

    /**
     * Stored duration minus copy duration: positive when trimmed shorter, negative when extended,
     * and 0 with no drag; 5,000,000 µs stored and 3,500,000 µs copied give 1,500,000.
     */
    private long getClipOffset() {
        MediaClip currentClip = clipManager.getClip(selectedIndex);
        if (movingClip != null && currentClip != null) {
            return currentClip.getDuration() - movingClip.getClip().getDuration();
        }
        return 0;
    }

    private float getOffsetPixels() {
        return TrackTimeUtils.toPixels(getClipOffset());
    }

    public void setCallback(SelectionCallback callback) {
        this.callback = callback;
    }

    public void setShockListener(ShockListener listener) {
        this.shockListener = listener;
    }

    /**
     * onSelected fires at drag start, onClipRangeChanged on each step, onClipRangeConfirmed at
     * finishDrag, and onPositionMoved with the pixels each auto-scroll step scrolled, always with
     * physicalMove false here.
     */
    public interface SelectionCallback {
        void onClipRangeChanged(int clipIndex, long startTime, long endTime, int dragMode);

        void onClipRangeConfirmed(int clipIndex, long startTime, long endTime, int dragMode);

        void onSelected(int clipIndex);

        void onPositionMoved(int pixelDelta, boolean physicalMove);
    }

    /**
     * Called through notifyShock whenever the edge scroller's listener fires.
     */
    public interface ShockListener {
        void shock();
    }
}
