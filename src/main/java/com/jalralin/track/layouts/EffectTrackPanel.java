/*
 * Effect track row with no seek item or drag preview: both factory methods return null and
 * hasClips reports false. A tap or double tap that hits a clip only calls
 * trackCallback.onDragFinish, and both handlers return false on every path, so no selection is
 * made here.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class EffectTrackPanel extends TrackPanel {

    public EffectTrackPanel(Context context) {
        this(context, null);
    }

    public EffectTrackPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectTrackPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected BaseSeekItemWrapper createSeekItemWrapper(Context context) {
        return null;
    }

    @Override
    protected TrackItemDrawable createDragItemWrapper(Context context) {
        return null;
    }

    @Override
    protected boolean onSeekTap(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Without a callback nothing is hit-tested, and touchAnchorInfo keeps its previous value.
        if (trackCallback != null) {
            touchAnchorInfo = findAnchorAt(null, x, y);
            if (touchAnchorInfo != null && touchAnchorInfo.anchorItem != null) {
                trackCallback.onDragFinish();

                return false;
            }
        }
        return false;
    }

    @Override
    protected boolean onSeekDoubleTap(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (trackCallback != null) {
            touchAnchorInfo = findAnchorAt(null, x, y);
            if (touchAnchorInfo != null && touchAnchorInfo.anchorItem != null) {
                trackCallback.onDragFinish();
            }
        }
        return false;
    }

    @Override
    public int getTrackType() {
        // Track type 3; the audio panel uses 0 and the record panel -1.
        return 3;
    }

    @Override
    public String getTrackTag() {
        return "EffectTrackPanel";
    }

    @Override
    public boolean hasClips() {
        return false;
    }
}
