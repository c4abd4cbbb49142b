/*
 * Draws the selected audio clip as a colored bar with a source icon, a label and left and right
 * drag handles, and sizes its drag limits from the clip's trim values. setSeekItem is the entry
 * point. When the anchor holds a MediaClipItem, it picks the icon and fill color from the clip's
 * sourceType, reloads the handle images, and recomputes startActiveOffset, dragRange and minWidth
 * on the shared AnchorInfo, which the base class reads in refreshLayout. Above API 19 the icons
 * are Drawables whose bounds are set at draw time; at 19 and below they are decoded Bitmaps drawn
 * into Rects.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.track.clip.ClipTimeline;
import com.jalralin.track.clip.MediaClipItem;
import com.jalralin.track.clip.TrackTimeUtils;
import com.jalralin.utils.ViewUtils;

public class AudioSeekItemWrapper extends BaseSeekItemWrapper {
    public AudioSeekItemWrapper(Context context) {
        super(context);
    }

    @Override
    protected long getMinDuration() {
        // The base constructor converts this to pixels as the starting minWidth; setSeekItem later
        // lowers it to the clip's own length if that is shorter.
        return ClipTimeline.maxDuration;
    }

    @Override
    protected int getBgColor(Context context) {
        // Reads this.context rather than the parameter; the base constructor assigns that field
        // before it calls this hook, so it is already set.
        return ContextCompat.getColor(this.context, R.color.bg_track_music_color);
    }

    @Override
    protected Typeface getTypeface(Context context) {
        return ViewUtils.getCondensedTypeface(context);
    }

    @Override
    protected float getTextSize(Context context) {
        return DimensionUtils.spToPx(context, 9);
    }

    @Override
    protected void loadDrawables(Context context, int recordCount) {
        try {
            // Above API 19 the handles are Drawables positioned in drawHandles; otherwise Bitmaps
            // are decoded here and drawn into leftRect and rightRect.
            if (Build.VERSION.SDK_INT > 19) {
                leftIcon = ContextCompat.getDrawable(this.context, R.drawable.icon_track_bar_left);
                rightIcon = ContextCompat.getDrawable(this.context, R.drawable.icon_track_bar_right);
            } else {
                leftBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_track_bar_left);
                rightBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_track_bar_right);

                leftRect = new Rect(-iconWidth, 0, 0, itemHeight);
                // When this runs from the base constructor, rect is still empty, so rightRect
                // starts at x 0 to iconWidth; drawHandles resets it to the current width before
                // drawing.
                rightRect = new Rect((int) rect.width(), 0, (int) rect.width() + iconWidth, itemHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void drawText(Canvas canvas) {
        if (text != null) {
            // handleOffset is added so the label starts after the source icon, which drawHandles
            // places at textStartX with a width of handleOffset.
            float textX = rect.left + textStartX + handleOffset;
            float textY  = rect.bottom - textBottomPadding;
            canvas.drawText(text, textX, textY, textPaint);
        }
    }

    @Override
    protected void drawHandles(Canvas canvas) {
        if (Build.VERSION.SDK_INT > 19) {
            if (trackIcon != null) {
                canvas.save();
                canvas.translate(rect.left, rect.top);
                // Square icon handleOffset wide, with its left edge at textStartX and its bottom
                // trackPadding above the bar's bottom, relative to the bar's top-left corner.
                trackIcon.setBounds((int)textStartX, (int)(rect.height() - handleOffset - trackPadding), (int)(textStartX + handleOffset), (int)(rect.height() - trackPadding));
                trackIcon.draw(canvas);
                canvas.restore();
            }

            if (leftIcon != null && rightIcon != null) {
                canvas.save();
                // Handles are drawn from verticalPadding above the bar, matching the margin that
                // draw adds to the clip region; the left handle sits just outside the left edge
                // and the right one just past the right edge.
                canvas.translate(rect.left, rect.top - verticalPadding);
                leftIcon.setBounds(-iconWidth, 0, 0, itemHeight);
                rightIcon.setBounds((int) rect.width(), 0, (int) (rect.width() + iconWidth), itemHeight);
                leftIcon.draw(canvas);
                rightIcon.draw(canvas);
                canvas.restore();
            }
        } else {
            if (trackBitmap != null) {
                canvas.save();
                canvas.translate(rect.left, rect.top);
                // The bitmap is drawn at its natural size, trackPadding below the bar's top.
                canvas.drawBitmap(trackBitmap, 0, (int)trackPadding, fillPaint);
                canvas.restore();
            }

            if (leftBitmap != null && rightBitmap != null) {
                canvas.save();
                canvas.translate(rect.left, rect.top - verticalPadding);

                // Only rightRect depends on the current width, so it is recomputed on every draw;
                // leftRect stays fixed relative to the translated origin.
                rightRect.set((int) rect.width(), 0, (int) rect.width() + iconWidth, itemHeight);

                canvas.drawBitmap(leftBitmap, null, leftRect, fillPaint);
                canvas.drawBitmap(rightBitmap, null, rightRect, fillPaint);
                canvas.restore();
            }
        }
    }

    @Override
    public void setSeekItem(AnchorInfo seekItem) {
        super.setSeekItem(seekItem);

        if (seekItem != null && seekItem.anchorItem instanceof MediaClipItem) {
            // The anchor's clip is cast to AudioClip, so a MediaClipItem given to this wrapper
            // must hold an AudioClip.
            AudioClip audioClip = (AudioClip) seekItem.anchorItem.getClip();

            loadIconForType(audioClip.sourceType);
            loadDrawables(context, audioClip.sourceType);

            // sourceType 2 gets the record color and every other value the music color, matching
            // the icon choice in loadIconForType.
            fillPaint.setColor(ContextCompat.getColor(context, audioClip.sourceType == 2 ? R.color.bg_track_record_color : R.color.bg_track_music_color));

            updateSeekRange(audioClip);

            // Caps the minimum trim width at the clip's full length: if maxDuration maps to 60 px
            // and the clip's duration to 40 px, minWidth becomes 40.
            minWidth = (int)Math.min(TrackTimeUtils.timeToOffset(ClipTimeline.maxDuration), TrackTimeUtils.timeToOffset(((AudioClip) this.seekItem.anchorItem.getClip()).duration));
        }
    }

    private void loadIconForType(int audioType) {
        int audioIcon;

        // sourceType 2 maps to the record icon, 1 to the effect icon, and any other value to the
        // music icon.
        if (audioType ==  2) {
            audioIcon = R.drawable.icon_track_record;
        } else if (audioType ==  1) {
            audioIcon = R.drawable.icon_track_effect;
        } else {
            audioIcon = R.drawable.icon_track_music;
        }

        if (Build.VERSION.SDK_INT > 19) {
            trackIcon = ContextCompat.getDrawable(context, audioIcon);
        } else {
            trackBitmap = BitmapFactory.decodeResource(context.getResources(), audioIcon);
        }
    }

    public void updateSeekRange(AudioClip audioClip) {
        float offset = TrackTimeUtils.timeToOffset(audioClip.trimStart);
        // How far the left edge may extend is the smaller of the trimmed-off start in pixels and
        // the room before the drag start bound; a trimStart worth 40 px with 25 px of room gives
        // 25.
        seekItem.startActiveOffset = Math.min(offset, seekItem.startPositionOffset - seekItem.dragStartBoundOffsetRef);

        float time = TrackTimeUtils.timeToOffset(audioClip.duration - audioClip.trimEnd);
        // How far the right edge may extend; the max with 0 keeps it from going negative, and
        // refreshLayout adds it to the right side of limitRect.
        seekItem.dragRange = Math.min(time, Math.max(0.0f, seekItem.dragEndBoundLimit - seekItem.endPositionOffset));
    }

    /**
     * Drops the drawn seek item, for a clip whose view is not laid out.
     */
    public void resetSeek() {
        // With an empty rect, draw paints nothing for this item.
        rect.setEmpty();
        limitRect.setEmpty();
    }

    public void refreshWidth() {
        if (seekItem.anchorItem != null) {
            // Only the right edge moves, so the left edge stays put and the width becomes the
            // pixel length of the clip's cut duration.
            rect.right = rect.left + TrackTimeUtils.timeToOffset(seekItem.anchorItem.getClip().getCutDuration());
        }
    }
}
