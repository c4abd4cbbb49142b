/*
 * Draws the selected sticker clip as a colored bar with its label, an icon taken from the clip,
 * and left and right drag handles, using the same BaseSeekItemWrapper flow as the audio variant.
 * setSeekItem stores the anchor and, for a StickerClipHolder, fetches its icon. drawHandles then
 * paints that icon at the bar's origin and draws the handles, preferring Drawables and falling
 * back to Bitmaps.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.instashot.R;
import com.jalralin.track.clip.StickerClipHolder;
import com.jalralin.track.clip.StickerDefaults;

public class StickerSeekItemWrapper extends BaseSeekItemWrapper {
    public StickerSeekItemWrapper(Context context) {
        super(context);
    }

    @Override
    protected long getMinDuration() {
        // The base constructor converts this to pixels to get minWidth.
        return StickerDefaults.minDuration;
    }

    @Override
    protected int getBgColor(Context context) {
        return context.getResources().getColor(R.color.bg_track_sticker_color);
    }

    @Override
    protected Typeface getTypeface(Context context) {
        return GraphicItemManager.getInstance(context).getTypeface();
    }

    @Override
    protected float getTextSize(Context context) {
        return DimensionUtils.spToPx(context, 14);
    }

    @Override
    protected void loadDrawables(Context context, int recordCount) {
        try {
            // Above API 19 the handles are Drawables; otherwise they are decoded Bitmaps drawn
            // into Rects that drawHandles resets on every draw.
            if (Build.VERSION.SDK_INT > 19) {
                leftIcon = context.getResources().getDrawable(R.drawable.icon_track_bar_left);
                rightIcon = context.getResources().getDrawable(R.drawable.icon_track_bar_right);
            } else {
                leftBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_track_bar_left);
                rightBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_track_bar_right);

                leftRect = new Rect(-iconWidth, 0, 0, itemHeight);
                rightRect = new Rect((int) rect.width(), 0, (int) rect.width() + iconWidth, itemHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void drawText(Canvas canvas) {
        if (text != null) {
            // No handleOffset here, unlike the audio bar, so the label starts textStartX in from
            // the left edge.
            float textX = rect.left + textStartX;
            float textY = rect.bottom - textBottomPadding;
            canvas.drawText(text, textX, textY, textPaint);
        }
    }

    @Override
    protected void drawHandles(Canvas canvas) {
        canvas.save();
        canvas.translate(rect.left, rect.top);
        // The icon keeps whatever bounds it already has; only the canvas origin moves to the bar's
        // top-left corner.
        if (trackIcon != null) {
            trackIcon.draw(canvas);
        }
        canvas.restore();

        canvas.save();
        canvas.translate(rect.left, rect.top - verticalPadding);

        // Drawables win when both kinds exist; Bitmaps are used only when the Drawables are
        // missing, as on API 19 and below.
        if (leftIcon != null && rightIcon != null) {
            leftIcon.setBounds(-iconWidth, 0, 0, itemHeight);
            rightIcon.setBounds((int) rect.width(), 0, (int) (rect.width() + iconWidth), itemHeight);
            leftIcon.draw(canvas);
            rightIcon.draw(canvas);
        } else if (leftBitmap != null && rightBitmap != null) {
            leftRect.set(-iconWidth, 0, 0, itemHeight);
            // Both bitmap rects are recomputed from the current width, with the right handle
            // placed just past the bar's right edge.
            rightRect.set((int) rect.width(), 0, (int) (rect.width() + iconWidth), itemHeight);
            canvas.drawBitmap(leftBitmap, null, leftRect, null);
            canvas.drawBitmap(rightBitmap, null, rightRect, null);
        }

        canvas.restore();
    }

    private void loadTrackIcon() {
        // For any other anchor type, trackIcon keeps its previous value.
        if (seekItem.anchorItem instanceof StickerClipHolder) {
            trackIcon = ((StickerClipHolder)seekItem.anchorItem).getIcon(context);
        }
    }

    @Override
    public void setSeekItem(AnchorInfo seekItem) {
        super.setSeekItem(seekItem);

        // A null seek item also leaves the previous icon in place.
        if (seekItem != null) {
            loadTrackIcon();
        }
    }
}
