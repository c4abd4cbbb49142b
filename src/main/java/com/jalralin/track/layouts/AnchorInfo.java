/*
 * Captures where a gesture landed on a track panel: the row holder, the clip holder inside that
 * row, their layout positions, the clip item they map to, and the rectangles and pixel bounds
 * derived from them. Each constructor first resolves holders and rects, then looks up the item by
 * (row, column), and only then runs updateDragRect, updateTargetRect and updateOffsets, because
 * those read the rects and item set before them. The fields are public and read directly by panel
 * code. refresh recomputes rects and offsets without re-resolving holders.
 */
package com.jalralin.track.layouts;

import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.instashot.R;
import com.jalralin.track.clip.BaseClipItem;
import com.jalralin.track.clip.TrackTimeUtils;
import com.jalralin.track.utils.TrackViewUtils;

class AnchorInfo {
    public RecyclerView.ViewHolder startHolder;
    public RecyclerView.ViewHolder endHolder;
    public RecyclerView lineList;
    /**
     * Row index in the panel; stays -1 when the positional constructor finds no row holder.
     */
    public int startPosition = -1;
    /**
     * Column of the clip inside the row: the inner holder's layout position, or the clip's column
     * on the fallback path; -1 when nothing is found, and findItem is still called with it.
     */
    public int endPosition = -1;
    public BaseClipItem anchorItem;

    // 控制拖放的最大范围，不允许挤占前后item空间
    public float dragStartBoundOffset = 0f;
    public float dragEndBoundOffset = 0f;
    /**
     * Set to the same value as dragStartBoundOffset on every updateOffsets call; startActiveOffset
     * is measured from it.
     */
    public float dragStartBoundOffsetRef = 0f;
    /**
     * Hard limit for the clip's end; unlike dragEndBoundOffset it never adds the clip width.
     */
    public float dragEndBoundLimit = 0f;

    public float startPositionOffset = 0f;
    public float endPositionOffset = 0f;

    /**
     * Free space in pixels before the clip's start and after its end, measured against the drag
     * bounds.
     */
    public float dragStartActiveOffset = 0f;
    public float dragEndActiveOffset = 0f;
    public float startActiveOffset = 0f;

    /**
     * How far in pixels the end can still move right before reaching dragEndBoundLimit.
     */
    public float dragRange = 0f;

    /**
     * itemRect is the row's bounds in panel coordinates; lineRect is the clip's bounds, moved from
     * row coordinates into panel coordinates by the row's top.
     */
    public RectF itemRect;
    public RectF lineRect;

    /**
     * dragRect is shifted down by the layout's start padding, targetRect is not; both stay empty
     * when neither source rect was resolved.
     */
    public RectF dragRect;
    public RectF targetRect;

    /**
     * Resolves the anchor from a touch point in panel coordinates, falling back to row-height
     * arithmetic when no row holder or inner list lies under the touch.
     */
    public AnchorInfo(TrackPanel trackPanel, TrackLayout trackLayout, float touchX, float touchY) {
        startHolder = TrackViewUtils.findViewHolderAt(trackPanel, touchX, touchY);
        lineList = findLineList(startHolder);
        if (startHolder == null || lineList == null) {
            calculateFromPanel(trackPanel, trackLayout, touchX, touchY);
        } else {
            // The inner list sits inside the row view, so touch Y is moved into row coordinates by
            // subtracting the row's top; X is passed unchanged.
            endHolder = TrackViewUtils.findViewHolderAt(lineList, touchX, touchY - startHolder.itemView.getTop());
            startPosition = startHolder.getLayoutPosition();
            endPosition = endHolder != null ? endHolder.getLayoutPosition() : -1;
            itemRect = toRectF(startHolder.itemView);
            if (endHolder != null) {
                lineRect = calculateLineItemRect(trackLayout);
            }
            if (lineRect != null && itemRect != null) {
                // calculateLineItemRect gives row-relative bounds; adding itemRect.top makes
                // lineRect comparable with itemRect.
                lineRect.offset(0f, itemRect.top);
            }
        }
        dragRect = new RectF();
        // The fallback path may already have set anchorItem through findItemAtX; otherwise it is
        // looked up by (row, column).
        if (anchorItem == null) {
            anchorItem = trackLayout.findItem(startPosition, endPosition);
        }
        targetRect = new RectF();
        updateDragRect(trackLayout);
        updateTargetRect(trackLayout);
        updateOffsets(trackLayout, false);
    }

    /**
     * Rebuilds the anchor from a known row and column; there is no fallback, so a missing row
     * holder or inner list leaves both rects null and positions at -1.
     */
    public AnchorInfo(TrackPanel trackPanel, TrackLayout trackLayout, int channel, int index) {
        startHolder = trackPanel.findViewHolderForLayoutPosition(channel);
        lineList = findLineList(startHolder);
        if (startHolder != null && lineList != null) {
            endHolder = lineList.findViewHolderForLayoutPosition(index);
            startPosition = startHolder.getLayoutPosition();
            endPosition = endHolder != null ? endHolder.getLayoutPosition() : -1;
            itemRect = toRectF(startHolder.itemView);
            if (endHolder != null) {
                lineRect = calculateLineItemRect(trackLayout);
            }
            if (lineRect != null && itemRect != null) {
                lineRect.offset(0f, itemRect.top);
            }
        }
        dragRect = new RectF();
        if (anchorItem == null) {
            anchorItem = trackLayout.findItem(startPosition, endPosition);
        }
        targetRect = new RectF();
        updateDragRect(trackLayout);
        updateTargetRect(trackLayout);
        updateOffsets(trackLayout, false);
    }

    private RecyclerView findLineList(RecyclerView.ViewHolder clipHolder) {
        return clipHolder != null ? (RecyclerView) clipHolder.itemView.findViewById(R.id.recycler_line_list) : null;
    }

    private RectF toRectF(View view) {
        if (view != null) {
            return new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
        return null;
    }
    /**
     * Asks the layout for the clip's frame at (startPosition, endPosition), then converts it for
     * endHolder inside lineList; both positions must already be set.
     */
    private RectF calculateLineItemRect(TrackLayout trackLayout) {
        if (trackLayout == null) {
            AppLog.logError("AnchorInfo", "calculateLineItemRect failed, panelCallback == null");
            return null;
        }

        Rect lineRect = new Rect();
        trackLayout.layoutItem(lineRect, startPosition, endPosition);

        return TrackViewUtils.getItemRect(lineList, endHolder, lineRect);
    }

    /**
     * Works out the row from touchY alone, using getTotalSpacing as each row's height. Example
     * with spacing 50 and touchY 120: not reversed gives row 2 and top 100; reversed with panel
     * height 400 gives (400 - 120) / 50 = 5 and top 400 - 6 * 50 = 100, so itemRect spans 100..150
     * across the full width. The clip is then found by X in that row.
     */
    private void calculateFromPanel(final TrackPanel trackPanel, TrackLayout trackLayout, final float touchX, final float touchY) {
        RecyclerView.LayoutManager manager = trackPanel.getLayoutManager();
        float itemWidth = trackLayout.getTotalSpacing();
        boolean reverse = isReverseLayout(manager);
        startPosition = (int) (selectByDirection(trackPanel.getHeight(), touchY, reverse) / itemWidth);
        float itemTop = reverse ? trackPanel.getHeight() - (float) (startPosition + 1) * itemWidth : (float) startPosition * itemWidth;
        itemRect = new RectF(0, itemTop, trackPanel.getWidth(), itemTop + itemWidth);
        anchorItem = trackLayout.findItemAtX(startPosition, touchX);
        if (anchorItem != null && anchorItem.getClip() != null) {
            endPosition = anchorItem.getClip().column;
        }
    }

    /**
     * Measures from the far edge when reversed, otherwise returns otherValue unchanged.
     */
    private float selectByDirection(float value, float otherValue, boolean directionFlag) {
        return directionFlag ? value - otherValue : otherValue;
    }

    /**
     * Only a LinearLayoutManager can report reverse layout; any other manager counts as not
     * reversed.
     */
    private boolean isReverseLayout(RecyclerView.LayoutManager layoutManager) {
        boolean reverseLayout = false;
        if (layoutManager instanceof LinearLayoutManager) {
            reverseLayout = ((LinearLayoutManager) layoutManager).getReverseLayout();
        }
        return reverseLayout;
    }

    /**
     * Derives drag bounds from the clip's neighbours in the same row; with isTheFirstOne true no
     * neighbours are looked up. Example: previous end time + 1 maps to pixel 200, anchor spans
     * 300..450, next clip starts at 600, giving dragStartActiveOffset 100, dragEndActiveOffset 150
     * and dragRange 150. With anchorItem null nothing changes and earlier values stay.
     */
    public void updateOffsets(TrackLayout trackLayout, boolean isTheFirstOne) {
        if (anchorItem != null) {
            BaseClipItem prevItem = null;
            if (!isTheFirstOne) {
                prevItem = trackLayout.findItem(startPosition, endPosition - 1);
            }
            BaseClipItem nextItem = null;
            if (!isTheFirstOne) {
                nextItem = trackLayout.findItem(startPosition, endPosition + 1);
            }

            if (prevItem != null) {
                // One time unit past the previous clip's end, so the start cannot overlap it.
                dragStartBoundOffset = trackLayout.timeToPixel(prevItem.getEndTime() + 1L);
                dragStartBoundOffsetRef = dragStartBoundOffset;
            } else {
                dragStartBoundOffset = 0f;
                dragStartBoundOffsetRef = 0f;
            }

            if (nextItem == null) {
                // With no following clip the end bound is the duration's pixel position plus the
                // clip's own width, while the limit adds TrackTimeUtils end offset minus start
                // offset instead.
                dragEndBoundOffset = trackLayout.timeToPixel(trackLayout.getDuration()) + anchorItem.getWidth();
                dragEndBoundLimit = trackLayout.timeToPixel(trackLayout.getDuration()) + TrackTimeUtils.getEndOffset() - TrackTimeUtils.getStartOffset();
            } else {
                dragEndBoundOffset = trackLayout.timeToPixel(nextItem.getStartTime());
                dragEndBoundLimit = dragEndBoundOffset;
            }

            startPositionOffset = trackLayout.timeToPixel(anchorItem.getStartTime());
            endPositionOffset = trackLayout.timeToPixel(anchorItem.getEndTime());
            dragStartActiveOffset = startPositionOffset - dragStartBoundOffset;
            dragEndActiveOffset = dragEndBoundOffset - endPositionOffset;
            startActiveOffset = startPositionOffset - dragStartBoundOffsetRef;
            // Clamped so a clip already past its limit gives 0, not a negative range.
            dragRange = Math.max(0, dragEndBoundLimit - endPositionOffset);
            AppLog.logError("AnchorInfo", "mDragStartBoundOffset=" + dragStartBoundOffset
                    + ", mDragEndBoundOffsetOffset=" + dragEndBoundOffset
                    + ", mStartPositionOffset=" + startPositionOffset
                    + ", mEndPositionOffset=" + endPositionOffset
                    + ", mDragStartActiveOffset=" + dragStartActiveOffset
                    + ", mDragEndActiveOffset=" + dragEndActiveOffset);
        }
    }

    /**
     * Prefers the clip rect; the row rect is shrunk by half the item gap at top and bottom.
     * Example: row 100..150, gap 10, start padding 20 gives 105..145, then 125..165.
     */
    private void updateDragRect(TrackLayout trackLayout) {
        if (lineRect != null) {
            dragRect.set(lineRect);
            dragRect.offset(0, trackLayout.getStartPadding());
        } else if (itemRect != null) {
            dragRect.set(itemRect);
            dragRect.inset(0, trackLayout.getItemGap() / 2.0f);
            dragRect.offset(0, trackLayout.getStartPadding());
        }
    }

    private void updateTargetRect(TrackLayout trackLayout) {
        if (lineRect != null) {
            targetRect.set(lineRect);
        } else if (itemRect != null) {
            targetRect.set(itemRect);
        }
    }

    /**
     * Reuses the stored lineRect or itemRect and current clip times; holders and positions are not
     * looked up again.
     */
    public void refresh(TrackLayout trackLayout) {
        updateDragRect(trackLayout);
        updateTargetRect(trackLayout);
        updateOffsets(trackLayout, false);
    }
}
