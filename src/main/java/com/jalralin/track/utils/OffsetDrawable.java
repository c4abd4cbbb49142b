/*
 * Wraps another drawable and forwards bounds, alpha, color filter, hotspot and intrinsic size to
 * it. When drawing, it shifts the wrapped drawable vertically so the drawable is centred on the
 * canvas height and raised by mOffset. Every method also accepts a null wrapped drawable, in which
 * case it does nothing or returns 0.
 */
package com.jalralin.track.utils;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class OffsetDrawable extends Drawable {
    private final Drawable mDrawable;
    private final int mOffset;

    public OffsetDrawable(final Drawable mDrawable, final int mOffset) {
        this.mDrawable = mDrawable;
        this.mOffset = mOffset;
    }

    public void draw(final Canvas canvas) {
        if (this.mDrawable != null) {
            // Integer halves of the canvas height and the intrinsic height centre the drawable
            // before the offset is subtracted; for example height 100, intrinsic 40 and offset 6
            // give 50 - 20 - 6 = 24.
            final int offsetY = canvas.getHeight() / 2 - this.mDrawable.getIntrinsicHeight() / 2 - this.mOffset;
            canvas.save();
            canvas.translate(0.0f, (float)offsetY);
            this.mDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @SuppressLint({ "WrongConstant" })
    public int getOpacity() {
        if (this.mDrawable != null) {
            return this.mDrawable.getOpacity();
        }
        // 0 is PixelFormat.UNKNOWN, returned when there is nothing to draw.
        return 0;
    }

    public void setAlpha(final int alpha) {
        if (this.mDrawable == null) {
            return;
        }
        this.mDrawable.setAlpha(alpha);
    }

    public void setBounds(final int left, final int top, final int right, final int bottom) {
        // The wrapper keeps the same bounds as the wrapped drawable, so the vertical shift in draw
        // is applied on top of those bounds.
        super.setBounds(left, top, right, bottom);
        if (this.mDrawable != null) {
            this.mDrawable.setBounds(left, top, right, bottom);
        }
    }

    public void setBounds(final Rect rect) {
        super.setBounds(rect);
        if (this.mDrawable != null) {
            this.mDrawable.setBounds(rect);
        }
    }

    public void setColorFilter(final ColorFilter colorFilter) {
        if (this.mDrawable == null) {
            return;
        }
        this.mDrawable.setColorFilter(colorFilter);
    }

    public void setHotspotBounds(final int left, final int top, final int right, final int bottom) {
        super.setHotspotBounds(left, top, right, bottom);
        if (this.mDrawable != null && Build.VERSION.SDK_INT >= 21) {
            this.mDrawable.setHotspotBounds(left, top, right, bottom);
        }
    }

    public int getIntrinsicWidth() {
        if (this.mDrawable != null) {
            return this.mDrawable.getIntrinsicWidth();
        }
        return 0;
    }

    public int getIntrinsicHeight() {
        if (this.mDrawable != null) {
            return this.mDrawable.getIntrinsicHeight();
        }
        return 0;
    }
}
