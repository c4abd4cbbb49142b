/*
 * Recording track row that shows an in-progress recording through a TrackClipRenderer overlay
 * instead of a seek item; it has no seek wrapper or drag preview. The constructor creates the
 * overlay and registers an item decoration that paints it. prepareRecordItem places and shows the
 * overlay, onScrolled keeps it moving with the scroll, and refreshItems hides and resets it. Taps
 * go to trackCallback.onItemTouchDown with the hit clip's positions, and double taps are ignored.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jalralin.instashot.R;
import com.jalralin.track.clip.TrackTimeUtils;

public class RecordTrackPanel extends TrackPanel {
    private TrackClipRenderer recordOverlay;

    public RecordTrackPanel(Context context) {
        this(context, null);
    }

    public RecordTrackPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordTrackPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The overlay must exist before onScrolled, prepareRecordItem or refreshItems run,
        // because they use it without a null check.
        clearTempAnchors();
    }

    @Override
    protected BaseSeekItemWrapper createSeekItemWrapper(Context context) {
        return null;
    }

    /**
     * Creates the recording overlay and draws it on top of the track.
     */
    private void clearTempAnchors() {
        recordOverlay = new TrackClipRenderer(
                context,
                                context.getResources().getColor(R.color.bg_track_record_bg_color),
                                context.getResources().getColor(R.color.bg_track_record_error_color),
                                context.getResources().getColor(R.color.bg_track_record_text_color),
                                14,
                null,
                -1);
        // ItemDecoration.onDraw runs before the item views are drawn, so the overlay is painted
        // beneath them.
        addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(canvas, parent, state);
                if (recordOverlay != null) {
                    recordOverlay.draw(canvas);
                }
            }
        });
    }

    @Override
    protected TrackItemDrawable createDragItemWrapper(Context context) {
        return null;
    }

    @Override
    protected boolean onSeekDoubleTap(MotionEvent event) {
        return false;
    }

    @Override
    protected boolean onSeekTap(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // The previous touchAnchorInfo is passed to the hit test, and the result replaces it even
        // when nothing is hit.
        touchAnchorInfo = findAnchorAt(touchAnchorInfo, x, y);
        if (touchAnchorInfo != null) {
            if (touchAnchorInfo.lineList != null) {
                // Listeners are released, with true, only when the hit anchor carries a lineList.
                releaseAnchorListener(touchAnchorInfo, true);
            }
            if (trackCallback != null && touchAnchorInfo.anchorItem != null) {
                trackCallback.onItemTouchDown(this, event, touchAnchorInfo.startPosition, touchAnchorInfo.endPosition);
            }
        }
        // Returns false even after forwarding the touch.
        return false;
    }

    /**
     * Moves the visible recording overlay along with the horizontal scroll.
     */
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Only a visible overlay follows the scroll, by moving its left edge by dx.
        if (recordOverlay.isVisible()) {
            recordOverlay.moveLeftEdge((float) dx);
        }
    }

    /**
     * Shows the recording overlay at the given position.
     *
     * @return false if there is no track view at startTime
     */
    public boolean prepareRecordItem(int startTime, int endTime, long duration) {
        // Needs a track view at startTime; otherwise the overlay is left as it was and false is
        // returned.
        if (findTrackView(startTime) != null) {
            recordOverlay.setVisible(true);
            AnchorInfo anchorInfo = new AnchorInfo(this, trackCallback, startTime, endTime);
            recordOverlay.setClipItem(anchorInfo);
            // The overlay may grow at most to the pixel length of duration.
            recordOverlay.setMaxWidth((int) TrackTimeUtils.timeToOffset(duration));
            return true;
        }
        return false;
    }

    /**
     * Hides and resets the recording overlay.
     */
    public void refreshItems() {
        recordOverlay.setVisible(false);
        recordOverlay.reset();
    }

    @Override
    public int getTrackType() {
        return -1;
    }

    @Override
    public String getTrackTag() {
        return "RecordTrackPanel";
    }
}
