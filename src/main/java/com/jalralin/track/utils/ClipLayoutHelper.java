/*
 * Computes pixel geometry for clips held by a MediaClipItemManager2. It builds a border rectangle
 * around one clip boundary and finds the indices of clips in or near a window centred on a scroll
 * offset. Both methods catch any exception, print it and keep whatever was built so far.
 */
package com.jalralin.track.utils;

import android.graphics.RectF;

import com.jalralin.instashot.common.MediaClipItemManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout helper around {@link MediaClipItemManager2}.
 */
public final class ClipLayoutHelper {
    /**
     * One list is shared by every findOverlappingClips call, so a returned list is cleared and
     * refilled by the next call.
     */
    private final List<Integer> results;

    public ClipLayoutHelper() {
        this.results = new ArrayList<Integer>();
    }

    public final void updateBorderRect(final RectF borderRect, final MediaClipItemManager2 mediaClipItemManager, final int position, final float top, final int offsetX, final int height) {
        try {
            borderRect.top = top;
            borderRect.bottom = height + top;
            final float rightWidth = mediaClipItemManager.getClipItems().get(position).getRightTotalWidth();
            // Right and left straddle getDurationUpTo(position) + offsetX by rightWidth on each
            // side; for example rightWidth 10, duration 100 and offsetX 5 give right 115 and left
            // 95. If the lookup throws, top and bottom have already been written.
            borderRect.right = rightWidth + mediaClipItemManager.getDurationUpTo(position) + offsetX;
            borderRect.left = borderRect.right - rightWidth * 2.0f;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final List<Integer> findOverlappingClips(final int halfWidth, final MediaClipItemManager2 mediaClipItemManager, final float scrollOffset) {
        this.results.clear();
        try {
            final float viewStart = scrollOffset - halfWidth;
            for (int size = mediaClipItemManager.getClipItems().size(), i = 0; i < size; ++i) {
                final float itemWidth = mediaClipItemManager.getClipItems().get(i).getRightTotalWidth() + mediaClipItemManager.getClipItems().get(i).getLeftTotalWidth();
                final float clipEnd = itemWidth + (mediaClipItemManager.getDurationUpTo(i) - viewStart);
                final float clipStart = mediaClipItemManager.getDurationBefore(i) - viewStart;
                // Positions are relative to viewStart, so the window is [0, 2*halfWidth]. A clip
                // that misses it is still kept when its start lies strictly between -itemWidth and
                // 2*halfWidth + 2*itemWidth.
                if (clipEnd <= 0 || clipStart >= halfWidth * 2) {
                    if (clipStart <= -itemWidth || clipStart >= halfWidth * 2 + 2.0f * itemWidth) {
                        continue;
                    }
                }
                this.results.add(i);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return this.results;
    }
}
