/*
 * Draws an animated sticker by picking one of framePaths from the time last passed to
 * updateAnimation and fetching that bitmap from the provider set through setBitmapCache; without a
 * provider, without frames or without a positive frame duration, nothing is drawn. The frame is
 * stretched to frameWidth by frameHeight on each axis where those are positive, and faded by the
 * item's animation alpha.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An animated sticker: a sequence of frame images shown one after another, looping, while the
 * item is on screen. The frames come from a BitmapProvider (a bitmap cache).
 */
public class AnimationItem extends BorderItem {
    /**
     * Source of the frame bitmaps, by path.
     */
    public interface BitmapProvider {
        Bitmap getBitmap(String path);
    }

    @SerializedName("AI_1")
    private List<String> framePaths = new ArrayList<>();
    /**
     * How long each frame shows, in microseconds.
     */
    @SerializedName("AI_2")
    private long frameDurationUs = 100000L;
    @SerializedName("AI_3")
    private float frameWidth;
    @SerializedName("AI_4")
    private float frameHeight;

    /**
     * Skipped by Gson, so a loaded item has no provider until setBitmapCache is called; copy
     * shares the same provider.
     */
    private transient BitmapProvider bitmapCache;
    private transient long currentTimeUs;
    private final transient Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public AnimationItem(Context context) {
        super(context);
        padding = 0;
    }

    public void setBitmapCache(BitmapProvider bitmapCache) {
        this.bitmapCache = bitmapCache;
    }

    @Override
    void updateAnimation(long timeUs) {
        super.updateAnimation(timeUs);
        currentTimeUs = timeUs;
    }

    /**
     * The frame shown at the current time, or null without frames or a provider.
     */
    private Bitmap getCurrentFrame() {
        if (bitmapCache == null || framePaths.isEmpty() || frameDurationUs <= 0) {
            return null;
        }
        // Times before startTime clamp to zero and show the first frame.
        long itemTime = Math.max(0, currentTimeUs - startTime);
        // Example: 100000 µs frames, 1250000 µs into the item and five paths give 12 % 5, so frame
        // 2.
        int frame = (int) ((itemTime / frameDurationUs) % framePaths.size());
        return bitmapCache.getBitmap(framePaths.get(frame));
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = getCurrentFrame();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.concat(itemMatrix);
        canvas.setDrawFilter(drawFilter);
        // Stretches the bitmap to the stored frame size per axis: a 400 px wide bitmap with
        // frameWidth 200 is drawn at 0.5, and a size of 0 keeps the bitmap's own size.
        canvas.scale(frameWidth > 0 ? frameWidth / bitmap.getWidth() : 1f,
                frameHeight > 0 ? frameHeight / bitmap.getHeight() : 1f);
        // Maps the 0..1 alpha to the paint's 0..255, so 0.5 gives 127.
        paint.setAlpha((int) (mDrawHelper.getAlpha() * 255));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
    }

    @Override
    public Bitmap renderToBitmap(Matrix matrix, int width, int height) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap frame = getCurrentFrame();
        if (frame != null) {
            Canvas canvas = new Canvas(output);
            canvas.setMatrix(matrix);
            canvas.drawBitmap(frame, 0, 0, paint);
        }
        return output;
    }

    @Override
    public BaseItem copy() {
        AnimationItem item = new AnimationItem(mContext);
        item.copyFrom(this);
        // A new list, so changing the copy's frames leaves this item's list alone.
        item.framePaths = new ArrayList<>(framePaths);
        item.frameDurationUs = frameDurationUs;
        item.frameWidth = frameWidth;
        item.frameHeight = frameHeight;
        item.bitmapCache = bitmapCache;
        return item;
    }
}
