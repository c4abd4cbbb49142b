package com.jalralin.track.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Tile of a recorded clip: the part the recording covers (clip width) in the background colour,
 * and the rest of the tile, when the tile is wider, in the error colour.
 */
public class RecordTrackClipView extends TrackClipView {
    private final Paint errorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int clipWidth = -1;

    public RecordTrackClipView(Context context) {
        this(context, null);
    }

    public RecordTrackClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordTrackClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setErrorColor(int color) {
        errorPaint.setColor(color);
    }

    /**
     * Width in pixels of the recorded part; a negative width leaves the whole tile to the
     * background colour.
     */
    public void setClipWidth(int clipWidth) {
        this.clipWidth = clipWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (clipWidth >= 0 && clipWidth < getWidth()) {
            canvas.drawRect(clipWidth, getPaddingTop(), getWidth(), getHeight() - getPaddingBottom(), errorPaint);
        }
    }
}
