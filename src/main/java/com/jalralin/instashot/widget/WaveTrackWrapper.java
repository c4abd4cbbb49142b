/*
 * Draws one audio clip track onto a canvas in layers. The layers are a rounded background, left
 * and right highlighted bands with curved inner edges, the waveform, a thumbnail strip, optional
 * beat-mark dots, and a shade over the part past the video end. updateClip, or the lighter
 * refreshClip, should run before drawing: it computes the widths, trim offset and band widths that
 * the draw steps read. setWaveform should follow it because it copies the current trim offset into
 * the waveform. All x positions start at the clip start, and draw shifts everything by
 * scrollOffset, which the host moves with shiftOffset and can save to and restore from a Bundle.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.track.clip.TrackTimeUtils;
import com.jalralin.utils.AppUtils;

public class WaveTrackWrapper implements ClipDecoration {
    private Context context;
    private AudioWaveDrawable waveDrawable;
    private ThumbnailStrip thumbnailDrawable;
    private int trackHeight;
    private int iconSize;
    private int padding;
    private int topOffset;
    private int thumbOffsetY;
    /**
     * trimStart in pixels. It shifts the thumbnail strip and waveform so the trimmed-off part lies
     * left of x 0.
     */
    private int startOffsetPx;
    /**
     * contentWidth reaches at most half a screen past the video end, while visibleWidth stops at
     * the video end; see updateWidths.
     */
    private int contentWidth;
    private int visibleWidth;

    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    private int cornerRadius;
    private int thumbMargin;
    /**
     * Widths in px of the left and right highlighted bands, each clamped to visibleWidth.
     */
    private float leftFillWidth;
    private float rightFillWidth;
    private int highlightColor = 0xFF64A3FF;
    /**
     * waveColor is replaced by the constructor argument, and bgColor by applyTrackColor during
     * updateClip.
     */
    private int bgColor = 0xFFFECF22;
    private int waveColor = 0xFFFFF4CA;
    private int shadowColor = 0x66000000;
    private boolean showWave = true;
    private boolean showThumbnail = true;
    private boolean showFade = false;
    private boolean showMark = false;
    private AudioClip clip;
    /**
     * Horizontal draw shift in px, lowered by each scroll dx.
     */
    private int scrollOffset;

    public WaveTrackWrapper(Context context,
                            int color,
                            int iconSize, int trackHeight) {
        this.context = context;
        this.waveColor = color;
        // Both sizes arrive in dp and are stored in px; the seek bar passes 28 and 40.
        this.iconSize = DimensionUtils.dpToPx(this.context, (float) iconSize);
        this.trackHeight = DimensionUtils.dpToPx(this.context, (float) trackHeight);
        initPaints();
    }

    private void initPaints() {
        this.cornerRadius = DimensionUtils.dpToPx(this.context, 2.0F);
        // The stroke is half the corner radius, using integer division: 2 dp at 3x density is 6
        // px, giving a 3 px stroke.
        strokePaint.setStrokeWidth(this.cornerRadius / 2);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas c) {
        // Later layers paint over earlier ones, so the thumbnail covers the wave and the shade
        // covers everything past visibleWidth.
        int count = c.save();
        c.translate(scrollOffset, 0);
        drawBackground(c);
        drawHandles(c);
        drawWave(c);
        drawThumbnail(c);
        drawMarks(c);
        drawRightShade(c);
        c.restoreToCount(count);
    }

    private void drawRightShade(Canvas c) {
        if (!showFade) {
            return;
        }
        c.translate(0, topOffset);
        rect.set(getVisibleWidth(), 0, getFullWidth(), trackHeight);
        c.clipRect(rect);
        fillPaint.setColor(shadowColor);
        // The rect starts one corner radius left of the clip, so its left rounded corners fall
        // outside the clip and the shade's left edge stays square.
        rect.set(getVisibleWidth() - cornerRadius, 0, getFullWidth(), trackHeight);
        c.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
        c.restore();
    }

    private void drawThumbnail(Canvas c) {
        if (!showThumbnail) {
            return;
        }
        if (this.thumbnailDrawable != null) {
            int count = c.save();
            // The clip widens the track by thumbMargin on each side.
            rect.set(-thumbMargin, 0, getFullWidth() + thumbMargin, c.getHeight());
            c.clipRect(rect);
            // Shifting left by startOffsetPx puts file time 0 of the strip at -startOffsetPx, so
            // the frame at trimStart lines up with the clip start. thumbOffsetY moves the strip
            // down from the track top.
            c.translate(padding - startOffsetPx, thumbOffsetY);
            this.thumbnailDrawable.draw(c);
            c.restoreToCount(count);
        }
    }

    private void drawWave(Canvas c) {
        if (this.waveDrawable != null) {
            c.save();
            rect.set(0, 0, getFullWidth(), c.getHeight());


            c.clipRect(rect);
            // Centres the wave vertically in the track: with a 40 dp track and a 28 dp wave, it
            // starts 6 dp below topOffset.
            c.translate(padding, topOffset + (trackHeight - iconSize) / 2.0f);
            this.waveDrawable.draw(c);
            c.restore();
        }
    }

    private void drawBackground(Canvas c) {
        c.save();
        c.translate(0, topOffset);

        rect.set(0, 0, getFullWidth(), trackHeight);
        fillPaint.setColor(bgColor);
        c.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
        c.restore();
    }

    public int getFullWidth() {
        return contentWidth + padding * 2;
    }

    public int getVisibleWidth() {
        return visibleWidth + padding * 2;
    }

    private void drawHandles(Canvas c) {
        // Both bands depend on showWave, not on showFade.
        if (!showWave) {
            return;
        }
        strokePaint.setColor(Color.WHITE);
        if (leftFillWidth > 0) {
            c.save();
            c.translate(0, topOffset);
            rect.set(0, 0, leftFillWidth + padding, trackHeight);
            c.clipRect(rect);
            fillPaint.setColor(highlightColor);
            rect.set(0, 0, leftFillWidth + padding, trackHeight);
            c.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);

            fillPaint.setColor(bgColor);

            // An oval twice the band width is centred on the band's right edge and clipped to the
            // band. Its left half paints the background color, leaving highlight only in the
            // corners outside the curve. It overshoots 1 px above and below.
            rect.set(0, -1, (leftFillWidth + padding) * 2, trackHeight + 1);
            c.drawOval(rect, fillPaint);
            // The white outline sweeps from 90° to 270°, which is the oval's left half.
            c.drawArc(rect, 90.0f, 180.0f, false, strokePaint);

            c.restore();
        }

        if (rightFillWidth > 0) {
            c.save();
            c.translate(0, topOffset);
            // The right band runs from its width left of visibleWidth out to the full width, so it
            // also covers the overflow past the video end.
            rect.set(getVisibleWidth() - (rightFillWidth + padding), 0,
                    getFullWidth(), trackHeight);
            c.clipRect(rect);
            fillPaint.setColor(highlightColor);
            rect.set(getVisibleWidth() - (rightFillWidth + padding), 0,
                    getFullWidth(), trackHeight);
            c.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);

            fillPaint.setColor(bgColor);

            // Mirror of the left curve: the oval ends at visibleWidth, so its right half shows
            // inside the band, outlined from -90° to 90°.
            rect.set(getVisibleWidth() - (rightFillWidth + padding) * 2, -1,
                    getVisibleWidth(), trackHeight + 1);
            c.drawOval(rect, fillPaint);
            c.drawArc(rect, -90.0f, 180.0f, false, strokePaint);

            c.restore();
        }
    }

    public void setLeftProgress(long progress) {
        // A time worth 500 px on a 300 px visible track gives 300.
        leftFillWidth = Math.min(TrackTimeUtils.timeUsToPixels(progress), visibleWidth);
    }

    public void setRightProgress(long progress) {
        rightFillWidth = Math.min(TrackTimeUtils.timeUsToPixels(progress), visibleWidth);
    }

    public void updateClip(AudioClip clip, long totalDuration) {
        this.clip = clip;
        // Widths come first because the two progress setters clamp to visibleWidth and need the
        // new value.
        updateWidths(clip, totalDuration);

        applyTrackColor(clip.sourceType);
        startOffsetPx = (int) TrackTimeUtils.timeUsToPixels(clip.trimStart);
        setLeftProgress(clip.fadeInDuration);
        setRightProgress(clip.fadeOutDuration);
        initThumbnail(clip);
    }

    private void applyTrackColor(int type) {
        // sourceType 2 picks the record track color; any other value picks the music color.
        if (type == 2) {
            this.bgColor = ContextCompat.getColor(context, R.color.bg_track_record_color);
        } else {
            this.bgColor = ContextCompat.getColor(context, R.color.bg_track_music_color);
        }
    }

    public void setWaveform(byte[] waveform, AudioClip clip) {
        // Null or empty data keeps whatever waveform was set before.
        if (waveform != null && waveform.length > 0) {
            waveDrawable = new AudioWaveDrawable(this.context, waveform, waveColor);
            // The wave spans the pixels of clip.duration and takes pixel start and end offsets
            // from trimStart and trimEnd.
            waveDrawable.setWaveWidth((int) TrackTimeUtils.timeUsToPixels(clip.duration));
            waveDrawable.setWaveHeight(iconSize);
            waveDrawable.setStartOffset(startOffsetPx);
            waveDrawable.setEndOffset((int) TrackTimeUtils.timeUsToPixels(clip.trimEnd));
        }
    }

    /**
     * Init thumbnail strip for the clip.
     */
    private void initThumbnail(AudioClip clip) {
        thumbMargin = DimensionUtils.dpToPx(this.context, 4.0F);
        // A new strip is built on every updateClip, so its state starts fresh with each clip.
        thumbnailDrawable = new ThumbnailStrip(this.context, clip.path, clip.sourceType, 2, 4);
    }

    public void seekThumbnail(long offsetUs) {
        // Does nothing until updateClip has built the strip.
        if (this.thumbnailDrawable != null) {
            this.thumbnailDrawable.seekTo(offsetUs);
        }
    }

    public void setTopOffset(int offset) {
        topOffset = DimensionUtils.dpToPx(context, (float) offset);
    }

    public void setThumbOffsetY(int offset) {
        this.thumbOffsetY = DimensionUtils.dpToPx(context, (float) offset);
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
    }

    public void setShowThumbnail(boolean showThumbnail) {
        this.showThumbnail = showThumbnail;
    }

    public void shiftOffset(int dx) {
        // Subtracting dx moves the drawing left as the content scrolls toward later times.
        scrollOffset -= dx;
    }

    /**
     * Works like updateClip but keeps the track color and thumbnail strip, and updates the
     * existing waveform's offsets in place.
     */
    public void refreshClip(AudioClip clip, long totalDuration) {
        this.clip = clip;
        updateWidths(clip, totalDuration);

        startOffsetPx = (int) TrackTimeUtils.timeUsToPixels(clip.trimStart);
        setLeftProgress(clip.fadeInDuration);
        setRightProgress(clip.fadeOutDuration);
        if (waveDrawable != null) {
            waveDrawable.setStartOffset((int) TrackTimeUtils.timeUsToPixels(clip.trimStart));
            waveDrawable.setEndOffset((int) TrackTimeUtils.timeUsToPixels(clip.trimEnd));
        }
    }

    private void updateWidths(AudioClip clip, long totalDuration) {
        // visibleDuration is the time worth half the smaller screen size. E.g. clip 8–12 s, video
        // 10 s and visibleDuration 1.5 s give contentWidth for 8–11.5 s and visibleWidth for 8–10
        // s. A clip ending before the video gives equal widths.
        final int sidePadding = AppUtils.getMinScreenSize(this.context) / 2;
        long visibleDuration = TrackTimeUtils.pixelsToTimeUs((float) (sidePadding));
        contentWidth = (int) TrackTimeUtils.timeUsToPixels(Math.min(clip.getEndTime(), visibleDuration + totalDuration) - clip.startTime);
        visibleWidth = (int) TrackTimeUtils.timeUsToPixels(Math.min(clip.getEndTime(), totalDuration) - clip.startTime);
    }

    public void setShowFade(boolean showFade) {
        this.showFade = showFade;
    }

    /**
     * Height of the waveform, in dp.
     */
    public void setWaveHeight(int height) {
        iconSize = DimensionUtils.dpToPx(context, (float) height);
    }

    /**
     * Whether the clip's beat marks are drawn, as dots along the bottom of the track.
     */
    public void setShowMark(boolean showMark) {
        this.showMark = showMark;
    }

    /**
     * Marks are times in the file; the ones inside the cut range are drawn where they play.
     */
    private void drawMarks(Canvas c) {
        if (!showMark || clip == null || clip.marks == null || clip.marks.isEmpty()) {
            return;
        }
        float radius = cornerRadius;
        fillPaint.setColor(Color.WHITE);
        for (Long mark : clip.marks) {
            // Marks outside trimStart to trimEnd are skipped; both bounds themselves are kept.
            if (mark == null || mark < clip.trimStart || mark > clip.trimEnd) {
                continue;
            }
            // With trimStart 1 s, a mark at 1.5 s draws at the pixels of 0.5 s.
            float x = padding + TrackTimeUtils.timeUsToPixels(mark - clip.trimStart);
            if (x > getVisibleWidth()) {
                continue;
            }
            // Dots have a radius equal to cornerRadius, with their centre one diameter above the
            // track bottom.
            c.drawCircle(x, topOffset + trackHeight - radius * 2, radius, fillPaint);
        }
    }

    private static final String KEY_SCROLL_OFFSET = "WaveTrackWrapper_mOffset";

    public void saveState(Bundle bundle) {
        bundle.putInt(KEY_SCROLL_OFFSET, scrollOffset);
    }

    public void restoreState(Bundle bundle) {
        if (bundle != null) {
            // Bundle.getInt gives 0 when the key is absent, which resets the offset.
            scrollOffset = bundle.getInt(KEY_SCROLL_OFFSET);
        }
    }
}
