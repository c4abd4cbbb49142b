/*
 * Supplies the text track's look to BaseSeekItemWrapper: minimum duration, background colour,
 * condensed typeface and 9dp text, plus a track icon and side handles. Above API 19 the icon and
 * handles are drawables whose bounds are set on each draw; at API 19 and below they are decoded
 * bitmaps drawn into rects. drawText and drawHandles position everything relative to rect, so both
 * follow the item as it moves.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.instashot.R;
import com.jalralin.track.clip.StickerDefaults;
import com.jalralin.utils.ViewUtils;

public class TextSeekItemWrapper extends BaseSeekItemWrapper {

    public TextSeekItemWrapper(Context context) {
        super(context);
    }

    @Override
    protected long getMinDuration() {
        // Uses the sticker minimum duration from StickerDefaults.
        return StickerDefaults.minDuration;
    }

    @Override
    protected int getBgColor(Context context) {
        return context.getResources().getColor(R.color.bg_track_text_color);
    }

    @Override
    protected Typeface getTypeface(Context context) {
        return ViewUtils.getCondensedTypeface(context);
    }

    @Override
    protected float getTextSize(Context context) {
        return DimensionUtils.dpToPx(context, 9);
    }

    /**
     * Loads icons for the running API level; a resource failure is printed and leaves the fields
     * not yet assigned unset, and drawHandles checks each for null before drawing.
     */
    @Override
    protected void loadDrawables(Context context, int iconWidth) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                this.trackIcon = context.getResources().getDrawable(R.drawable.icon_track_text);
                this.leftIcon = context.getResources().getDrawable(R.drawable.icon_track_bar_left);
                this.rightIcon = context.getResources().getDrawable(R.drawable.icon_track_bar_right);
            } else {
                this.trackBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_track_text);
                this.leftBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_track_bar_left);
                this.rightBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_track_bar_right);
                // Left handle sits just outside the item's left edge, from -iconWidth to 0,
                // spanning itemHeight.
                this.leftRect = new Rect(-this.iconWidth, 0, 0, itemHeight);
                // Depends on rect's width at load time, so drawHandles resets it before each draw.
                this.rightRect = new Rect((int) rect.width(), 0, (int) rect.width() + this.iconWidth, itemHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void drawText(Canvas canvas) {
        if (this.text != null) {
            // Text starts after the icon, which spans textStartX to textStartX + handleOffset.
            float textX = rect.left + textStartX + this.handleOffset;
            // Baseline sits textBottomPadding above the item's bottom.
            float textY = rect.bottom - textBottomPadding;
            canvas.drawText(this.text, textX, textY, this.textPaint);
        }
    }

    @Override
    protected void drawHandles(Canvas canvas) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (this.trackIcon != null) {
                // Bounds are relative to the item's top-left: a square of side handleOffset whose
                // bottom is trackPadding above the item bottom, e.g. height 40, handleOffset 16
                // and trackPadding 4 give top 20 and bottom 36.
                canvas.save();
                canvas.translate(rect.left, rect.top);
                this.trackIcon.setBounds((int) textStartX, (int) (rect.height() - this.handleOffset - this.trackPadding), (int) (textStartX + this.handleOffset), (int) (rect.height() - this.trackPadding));
                this.trackIcon.draw(canvas);
                canvas.restore();
            }

            if (this.leftIcon != null && this.rightIcon != null) {
                canvas.save();
                // Handles lie outside the item on both sides, starting verticalPadding above its
                // top and spanning itemHeight.
                canvas.translate(rect.left, rect.top - verticalPadding);
                this.leftIcon.setBounds(-this.iconWidth, 0, 0, itemHeight);
                this.rightIcon.setBounds((int) rect.width(), 0, (int) (rect.width() + this.iconWidth), itemHeight);
                this.leftIcon.draw(canvas);
                this.rightIcon.draw(canvas);
                canvas.restore();
            }
        } else {
            if (this.trackIcon != null) {
                this.trackIcon.setBounds((int) textStartX, (int) (rect.height() - this.handleOffset - this.trackPadding), (int) (textStartX + this.handleOffset), (int) (rect.height() - this.trackPadding));
                this.trackIcon.draw(canvas);
            }

            if (this.trackBitmap != null) {
                canvas.save();
                canvas.translate(rect.left, rect.top);
                // The bitmap is drawn at its natural size, trackPadding below the item top.
                canvas.drawBitmap(this.trackBitmap, 0.0f, (int) trackPadding, fillPaint);
                canvas.restore();
            }

            if (this.leftBitmap != null && this.rightBitmap != null) {
                // Recomputed on each draw because the item's width can differ from the one at load
                // time; leftRect does not depend on width.
                rightRect.set((int) rect.width(), 0, (int) rect.width() + iconWidth, itemHeight);
                canvas.save();
                canvas.translate(rect.left, rect.top - verticalPadding);
                canvas.drawBitmap(this.leftBitmap, null, this.leftRect, fillPaint);
                canvas.drawBitmap(this.rightBitmap, null, this.rightRect, fillPaint);
                canvas.restore();
            }
        }
    }

}
