/*
 * Draws one track item on a canvas, in order, as a rounded background, an optional ClipDecoration
 * overlay, a waveform drawable, an icon and text, all placed relative to bounds. The type fixed at
 * construction picks the icon: 0 is music, 1 is text, and 2 has no icon, places the text at the
 * left margin, and takes its waveform from a sticker holder anchor. setSpeedType swaps the icon of
 * type 0 drawables. Passing null to setBounds leaves bounds null, and draw then paints nothing.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.FontUtils;
import com.jalralin.instashot.R;
import com.jalralin.instashot.widget.ClipDecoration;
import com.jalralin.track.clip.BaseClipItem;
import com.jalralin.track.clip.StickerClipHolder;

class TrackItemDrawable {
    private Context context;
    private RectF bounds = new RectF();
    private Drawable waveformDrawable;
    private Drawable icon;
    private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private AnchorInfo item;
    private ClipDecoration overlay;
    private String text;
    /**
     * The corner radius of the background, 4dp.
     */
    private float radius;

    private final float iconMarginX;
    private final float iconMarginBottom;
    private final float waveMarginBottom;
    private final float iconSize;

    /**
     * Starts at 0.0, so setSpeedType(0) on a fresh instance changes nothing; int arguments are
     * compared as doubles.
     */
    private double lastType;
    private int type; // 0: music icon, 1: text icon, 2: anchor drawable without icon

    TrackItemDrawable(Context context, int bgColor, int textColor, int textSize, int type) {
        this.context = context;
        radius = DimensionUtils.dpToPx(context, 4);
        iconMarginX = DimensionUtils.dpToPx(context, 5);
        iconMarginBottom = DimensionUtils.dpToPx(context, 5);
        waveMarginBottom = DimensionUtils.dpToPx(context, 6);
        iconSize = DimensionUtils.dpToPx(context, 14);

        this.type = type;

        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTypeface(FontUtils.getTypeface(context, "RobotoCondensed-Regular.ttf"));
        textPaint.setTextSize(DimensionUtils.spToPx(context, textSize));

        // Icons are loaded only for types 0 and 1 and sized to an iconSize square; a failure is
        // only printed.
        try {
            if (this.type == 0) {
                icon = context.getResources().getDrawable(R.drawable.icon_track_music);
            }else if(this.type == 1){
                icon = context.getResources().getDrawable(R.drawable.icon_track_text);
            }
            if (icon != null) {
                icon.setBounds(0, 0, (int) iconSize, (int) iconSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the font that the other constructor set.
     */
    TrackItemDrawable(Context context, int bgColor, int textColor, int textSize, int type, Typeface typeface) {
        this(context, bgColor, textColor, textSize, type);
        textPaint.setTypeface(typeface);
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setBgColor(int bgColor) {
        if (bgPaint != null) {
            bgPaint.setColor(bgColor);
        }
    }

    /**
     * A non-null item reloads the waveform; null keeps the previous waveformDrawable.
     */
    public void setItem(AnchorInfo item) {
        this.item = item;
        if (this.item != null) {
            loadWaveform();
        }
    }

    public AnchorInfo getItem() {
        return item;
    }

    /**
     * Moves the bounds vertically and keeps their height; top 10 and bottom 50 with setTop(100)
     * become 100 to 140.
     */
    public void setTop(float top) {
        if (bounds != null) {
            RectF r = new RectF(bounds);
            r.top = top;
            r.bottom = top + bounds.height();
            setBounds(r);
        }
    }

    public void setBounds(RectF rect) {
        if (rect != null) {
            if (bounds == null) {
                bounds = new RectF();
            }
            bounds.set(rect);
        } else {
            bounds = null;
        }
    }

    public RectF getBounds() {
        return new RectF(bounds);
    }

    public void offsetBounds(float dx, float dy) {
        if (bounds != null) {
            bounds.offset(dx, dy);
        }
    }

    /**
     * The drawing order sets the layering, so later parts cover earlier ones.
     */
    public void draw(Canvas c) {
        if (bounds != null) {
            c.drawRoundRect(bounds, radius, radius, bgPaint);
            if (overlay != null) {
                c.save();
                c.translate(bounds.left, bounds.top);
                overlay.draw(c);
                c.restore();
            }
            if (waveformDrawable != null) {
                float x = bounds.left;
                // The waveform's bottom sits waveMarginBottom above the bounds bottom, and it is
                // clipped to the bounds.
                float y = bounds.bottom - waveformDrawable.getBounds().height() - waveMarginBottom;
                c.save();
                c.clipRect(bounds);
                c.translate(x, y);
                waveformDrawable.draw(c);
                c.restore();
            }
            if (icon != null) {
                float ix = bounds.left + iconMarginX;
                // The icon sits at the lower left, iconMarginX in from the left and
                // iconMarginBottom above the bottom.
                float iy = bounds.bottom - iconSize - iconMarginBottom;
                c.save();
                c.translate(ix, iy);
                icon.draw(c);
                c.restore();
            }
            if (text != null) {
                // The text baseline is level with the icon's bottom; for example a left of 0 puts
                // the text at 5dp + 14dp = 19dp, or at 5dp for type 2.
                float textX = bounds.left + iconMarginX + (type == 2 ? 0 : iconSize);
                float textY = bounds.bottom - iconMarginBottom;
                c.save();
                c.clipRect(bounds);
                c.drawText(text, textX, textY, textPaint);
                c.restore();
            }
        }
    }

    public void setSpeedType(int type) {
        // Acts only when the value changes; for type 0, values 0, 2 and 1 give the music, record
        // and effect icons, other values keep the current icon, and other types only record the
        // value.
        if (lastType != type) {
            lastType = type;
            try {
                if (this.type == 0) {
                    if (lastType == 0.0) {
                        icon = context.getResources().getDrawable(R.drawable.icon_track_music);
                    } else if(lastType == 2.0){
                        icon = context.getResources().getDrawable(R.drawable.icon_track_record);
                    } else if(lastType == 1.0){
                        icon = context.getResources().getDrawable(R.drawable.icon_track_effect);
                    }
                    if (icon != null) {
                        icon.setBounds(0, 0, (int) iconSize, (int) iconSize);
                    }
                }
            } catch (Resources.NotFoundException resNotFoundException) {
                resNotFoundException.printStackTrace();
            }
        }
    }

    void loadWaveform() {
        // Only type 2 uses a waveform: a sticker holder anchor supplies the drawable, and any
        // other anchor clears it. The method reads item.anchorItem, so item must be set.
        if (type == 2) {
            final BaseClipItem aim = item.anchorItem;
            if (aim instanceof StickerClipHolder) {
                StickerClipHolder stickerHolder = (StickerClipHolder) aim;
                waveformDrawable = stickerHolder.getDrawable(context);
            } else {
                waveformDrawable = null;
            }
        }
    }
}
