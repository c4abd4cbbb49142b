/*
 * Draws a thumbnail, then overlays a dimming layer with a check icon when checked, and a caption
 * over a shadow strip along the bottom when text is set. The check and shadow bitmaps and both
 * paints are static, so every instance shares them. The bitmaps are decoded from resources on
 * first use and decoded again whenever BitmapUtils.isValid rejects the cached one. initDimens
 * converts the layout sizes from dp and sp for each instance.
 */
package com.jalralin.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.R;
import com.jalralin.utils.AppUtils;

public class GalleryImageView extends AppCompatImageView {
    protected static Bitmap checkBitmap;
    protected static Bitmap shadowBitmap;
    /**
     * Flag 3 combines ANTI_ALIAS_FLAG (1) and FILTER_BITMAP_FLAG (2), which smooths scaled
     * bitmaps.
     */
    protected static Paint paint = new Paint(3);
    protected static TextPaint textPaint = new TextPaint(3);

    protected String text;
    private int textStartX;
    private int textBottomMargin;
    protected int marginHorizontal;
    protected int marginVertical;
    private int padding;
    private int bottomBarHeight;
    protected boolean checked = false;


    private Rect overlayRect;
    private Rect checkRect;
    private Rect bottomRect = new Rect();

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    public GalleryImageView(Context context) {
        super(context);
        initDimens(context);
    }

    public GalleryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimens(context);
    }

    protected void initDimens(Context context) {
        this.textStartX = AppUtils.dpToPx(context, 6.0f);
        this.textBottomMargin = AppUtils.dpToPx(context, 8.0f);
        this.padding = AppUtils.dpToPx(context, 10.0f);
        this.bottomBarHeight = AppUtils.dpToPx(context, 24.0f);
        this.marginHorizontal = AppUtils.dpToPx(context, 3.0f);
        this.marginVertical = AppUtils.dpToPx(context, 3.0f);
        this.overlayRect = new Rect();
        this.checkRect = new Rect();
        // These settings go to the shared static TextPaint, so each new view resets them for all
        // instances and loads the font asset again. -1 is opaque white.
        textPaint.setColor(-1);
        textPaint.setTextSize((float) AppUtils.spToPx(context, 11));
        textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf"));
    }

    protected static Bitmap getShadowBitmap() {
        if (!BitmapUtils.isValid(shadowBitmap)) {
            shadowBitmap = BitmapFactory.decodeResource(InstashotApplication.getAppContext().getResources(), R.drawable.shadow_thumbnailtime);
        }
        return shadowBitmap;
    }

    protected static Bitmap getCheckBitmap() {
        if (!BitmapUtils.isValid(checkBitmap)) {
            checkBitmap = BitmapFactory.decodeResource(InstashotApplication.getAppContext().getResources(), R.drawable.icon_gallery_check);
        }
        return checkBitmap;
    }

    public void setText(String text) {
        this.text = text;
        // Only a non-null caption requests a redraw; clearing the caption shows up at the next
        // redraw triggered elsewhere.
        if (this.text != null) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void setChecked(boolean checked) {
        // No redraw is requested here, so the overlay changes at the next invalidate.
        this.checked = checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Drawing a recycled bitmap throws, so a BitmapDrawable without a live bitmap skips
            // the whole draw, overlays included.
            if (getDrawable() instanceof BitmapDrawable && (getDrawable() == null || ((BitmapDrawable) getDrawable()).getBitmap() == null || ((BitmapDrawable) getDrawable()).getBitmap().isRecycled())) {
                return;
            }
            super.onDraw(canvas);
            if (this.checked) {
                getCheckBitmap();
                int width = canvas.getWidth();
                int height = canvas.getHeight();
                this.overlayRect.set(0, 0, width, height);
                // -1090519040 is 0xBF000000, black at alpha 191. The overlay uses the canvas size,
                // while the icon below uses the view size.
                paint.setColor(-1090519040);
                canvas.drawRect(this.overlayRect, paint);
                // The icon keeps its natural size in the top-right corner, inset by the margins.
                // Example: a 300 px wide view, a 48 px icon and a 9 px margin give left 243, top
                // 9, right 291, bottom 57.
                this.checkRect.set(getWidth() - checkBitmap.getWidth() - this.marginHorizontal, this.marginVertical, getWidth() - this.marginHorizontal, checkBitmap.getHeight() + this.marginVertical);
                // Resets the shared paint to full alpha so the icon, and the shadow strip drawn
                // later, do not pick up the overlay's 0xBF transparency.
                paint.setColor(Color.parseColor("#FF000000"));
                canvas.drawBitmap(checkBitmap, null, this.checkRect, paint);
            }
            if (this.text != null) {
                getShadowBitmap();
                float textX = ((float) this.textStartX);
                // The text baseline sits textBottomMargin above the bottom edge, inside the
                // bottomBarHeight shadow strip stretched across the full width.
                float textY = ((float) getHeight()) - ((float) this.textBottomMargin);
                this.bottomRect.set(0, getHeight() - this.bottomBarHeight, getWidth(), getHeight());
                canvas.drawBitmap(shadowBitmap, null, this.bottomRect, paint);
                canvas.drawText(this.text, textX, textY, textPaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
