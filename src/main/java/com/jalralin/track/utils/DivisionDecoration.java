/*
 * Draws white vertical separators between consecutive clips of the MediaClipItemManager singleton
 * on a scrolling track. Each line's x is the manager's getDurationUpTo for the clip index plus
 * half of AppUtils.getMinScreenSize. The canvas is first shifted left by scrollX, which setStart
 * adds to and setDuration replaces.
 */
package com.jalralin.track.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.common.MediaClipItemManager;
import com.jalralin.instashot.widget.MediaClipItem;
import com.jalralin.instashot.widget.ClipSizeHelper;
import com.jalralin.track.TrackItem;
import com.jalralin.utils.AppUtils;

import java.util.List;

public class DivisionDecoration extends TrackItem{

    private float lineTop;

    private float scrollX = 0;

    private Paint linePaint;

    private int startOffset;
    private final MediaClipItemManager clipManager;

    public DivisionDecoration(Context context) {
        this.linePaint = new Paint();
        this.clipManager = MediaClipItemManager.getInstance();
        // This shift places timeline position zero half a screen from the left edge.
        this.startOffset = AppUtils.getMinScreenSize(context) / 2;
        initPaint(context);
    }

    private void initPaint(Context context) {
        // Lines start 33.5dp down and run for the clip height from ClipSizeHelper.
        lineTop = DimensionUtils.dpToPx(context, 33.5f);

        int lineWidth = DimensionUtils.dpToPx(context.getApplicationContext(), 2);

        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.parseColor("#FFFFFF"));
    }

    @Override
    public void draw(Canvas canvas) {
        // The translation is not undone here, so it stays on the canvas after draw returns.
        canvas.translate(-scrollX, 0);
        // 绘制分割线
        List<MediaClipItem> clipItems = clipManager.getClipItems();
        if (clipItems != null && clipItems.size() > 0) {
            drawDivisions(canvas, clipItems);
        }
    }

    private void drawDivisions(Canvas canvas, List<MediaClipItem> clipItems) {
        // Stops before the last clip, so n clips give n-1 lines and a single clip gives none. For
        // example, an offset of 540 and getDurationUpTo(0) of 200 put the first line at x = 740,
        // which is 640 on screen after a scrollX of 100.
        for (int i = 0; i < clipItems.size() - 1; i++) {
            float durationUpTo = clipManager.getDurationUpTo(i);
            final float x = durationUpTo + startOffset;
            final float startY = lineTop;
            final float stopY = startY + ClipSizeHelper.getClipHeight();
            canvas.drawLine(x, startY, x, stopY, linePaint);
        }
    }

    @Override
    public void setStartOnRow(float x, int row) {

    }

    @Override
    public void setStart(float x) {
        // Accumulates a relative scroll delta.
        this.scrollX += x;
    }

    @Override
    public void setDuration(float duration) {
        // Sets scrollX directly; getDuration returns the same value.
        this.scrollX = duration;
    }

    @Override
    public float getDuration() {
        return scrollX;
    }

    @Override
    public void setRowAndColumn(int top, int column, int totalHeight) {

    }
}
