/*
 * Places a sticker bitmap, loaded from a URI, on a layout with a matrix and draws it. loadImage
 * sets the bitmap size and scale, and builds itemMatrix in a fixed order: the matrix first, then
 * the outline points, then the GL matrix, then the border bounds. itemMatrix, originalPosition and
 * the local and transformed point arrays are shared state, and every later call reads them. Each
 * draw or render reloads the bitmap through ImageLoader2 from the stored path. draw adds flipping,
 * a mask bitmap and layer alpha; drawBorder strokes the outline at a constant on-screen width.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;

import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.DeviceUtils;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.EventTracker;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.GeometryUtils;
import com.jalralin.baseutils.utils.GlMatrixUtils;
import com.jalralin.graphicproc.GraphicProcSettings;
import com.jalralin.graphicproc.GraphicResources;
import com.jalralin.graphicproc.helper.ImageLoader2;
import com.google.gson.annotations.SerializedName;

public class StickerItem extends BorderItem implements Comparable {
    @SerializedName("SI_2")
    private Matrix mFlipMatrix;
    @SerializedName("SI_1")
    private String mStickerPath;
    @SerializedName("SI_3")
    private float mBitmapWidth;
    @SerializedName("SI_4")
    private float mBitmapHeight;

    /**
     * Bitmap corners clockwise from top-left as x,y pairs in [0..7] and the bitmap centre in
     * [8..9], in bitmap units.
     */
    @SerializedName("SI_5")
    private float[] mLocalPoints = new float[10];

    /**
     * mLocalPoints mapped through itemMatrix by updateGlMatrix; getScaleX and getScaleY read its
     * top edge from these points.
     */
    @SerializedName("SI_6")
    private float[] mTransformedPoints = new float[10];

    /**
     * Alpha of the whole layer from 0 to 255, applied when draw restores its saved layer; 255
     * draws fully opaque.
     */
    @SerializedName("SI_7")
    private int mAlpha = 255;

    /**
     * The paints are transient, so Gson skips them; only the constructor builds them.
     */
    private transient Paint mFillPaint;
    private transient Paint mStrokePaint;
    private transient Paint mMaskPaint;

    public StickerItem(Context context) {
        super(context);
        padding = 0;
        mFlipMatrix = new Matrix();
        // fill
        mFillPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        mFillPaint.setColor(mContext.getResources().getColor(GraphicResources.Colors.borderColor));
        mFillPaint.setStyle(Paint.Style.FILL);
        // stroke
        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setColor(mContext.getResources().getColor(GraphicResources.Colors.borderColor));
        mStrokePaint.setStyle(Paint.Style.STROKE);
        // mask paint
        mMaskPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        mMaskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // DST_OUT erases existing pixels wherever the source is opaque, so drawing the mask cuts
        // holes in the sticker.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mMaskPaint.setFilterBitmap(true);
        // animation property
        mAnimationProperty = GraphicProcSettings.getStickerAnimationProperty(context);
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException when o is not a StickerItem.
        return compareArea((StickerItem) o);
    }

    public boolean loadImage(Uri uri) {
        mStickerPath = uri != null ? uri.toString() : null;

        // On failure nothing is changed but mStickerPath, and the method returns false.
        final Bitmap bitmap = ImageLoader2.loadBitmap(mContext, uri);
        if (!BitmapUtils.isValid(bitmap)) {
            AppLog.logError("StickerItem", "Load Emoji Failed!");
            EventTracker.trackEvent(mContext, "EmojiItem", "LoadEmoji", "Failed");
            return false;
        }
        currentScale = ImageLoader2.loadScaledBitmap(mContext, mStickerPath, mTargetSize,
                                               new ImageSize(bitmap.getWidth(), bitmap.getHeight()));

        mBitmapWidth = bitmap.getWidth();
        mBitmapHeight = bitmap.getHeight();

        // Padding is kept in bitmap units, so it shows at its original size once the matrix
        // applies currentScale. That is why currentScale must be set first.
        padding /= currentScale;

        // Setup default matrix
        itemMatrix.reset();

        // Corner mark emoji
        if (mStickerPath.contains("right_top_corner_mark")) {
            // Scaling about (layoutWidth, 0) keeps the right edge pinned to the top-right corner.
            itemMatrix.postTranslate(layoutWidth - mBitmapWidth, 0);
            // Example: layoutWidth 1080, bitmap width 200, scale 0.5: the translate puts x at
            // 880..1080, and scaling about x=1080 gives 980..1080, so the right edge and the top
            // stay in the corner.
            itemMatrix.postScale((float) currentScale, (float) currentScale, layoutWidth, 0);
        } else {
            // Firstly, translate the emoji to center on the canvas, then shift it by a random offset
            int lastOffsetX1 = DimensionUtils.dpToPx(mContext, GeometryUtils.randomInt(0, 10));
            int lastOffsetX2 = DimensionUtils.dpToPx(mContext, GeometryUtils.randomInt(0, 10));
            // The offsets are divided by currentScale because the following postScale multiplies them
            // back. Example: 20 px at scale 0.5 moves 40 units and ends as 20 px on screen.
            itemMatrix.postTranslate((layoutWidth - mBitmapWidth) / 2 - ((int) (lastOffsetX1 / currentScale)),
                                  (layoutHeight - mBitmapHeight) / 2 - ((int) (lastOffsetX2 / currentScale)));
            // Scaling about the layout centre keeps the centred bitmap centred, so only the random
            // offset moves it off centre.
            itemMatrix.postScale((float) currentScale, (float) currentScale, layoutWidth / 2, layoutHeight / 2);
        }

        // Must follow the matrix setup, since updatePoints maps the outline through itemMatrix
        // into currentPosition.
        updatePoints();

        // Compute bounds for layout after post methods.
        RectF bounds = new RectF(0.0f, 0.0f, mBitmapWidth, mBitmapHeight);
        RectF layout = new RectF();
        itemMatrix.mapRect(layout, bounds);

        // Runs after updatePoints because it maps mLocalPoints, which updatePoints has just
        // filled.
        updateGlMatrix();
        updateBorderBounds();
        return true;
    }

    @Override
    public void updateBorderBounds() {
        super.updateBorderBounds();
        // The animation property and the draw helper work in bitmap units, matching the local
        // space that draw concatenates into.
        mAnimationProperty.scaleX = mBitmapWidth;
        mAnimationProperty.scaleY = mBitmapHeight;
        mDrawHelper.setBounds(new RectF(0, 0, mBitmapWidth, mBitmapHeight));
    }

    public String getPath() {
        return mStickerPath;
    }

    public Uri getUri() {
        if (mStickerPath != null) {
            return Uri.parse(mStickerPath);
        }
        return null;
    }

    /**
     * Rebuilds the outline box around the bitmap: corners clockwise from top-left in
     * originalPosition[0..7], centre in [8..9], each side grown by padding + borderWidth. Example: a
     * 100x50 bitmap with padding 0 and border 4 gives a box from (-4,-4) to (104,54) with its
     * centre at (50,25). mLocalPoints holds the same corners without that margin.
     */
    private void updatePoints() {
        float oldWidth = originalPosition[2] - originalPosition[0];
        float oldHeight = originalPosition[5] - originalPosition[1];

        float width = mBitmapWidth + (padding + borderWidth) * 2;
        float height = mBitmapHeight + (padding + borderWidth) * 2;

        originalPosition[0] = -(padding + borderWidth);
        originalPosition[1] = -(padding + borderWidth);

        originalPosition[2] = originalPosition[0] + width;
        originalPosition[3] = -(padding + borderWidth);

        originalPosition[4] = originalPosition[0] + width;
        originalPosition[5] = originalPosition[1] + height;

        originalPosition[6] = -(padding + borderWidth);
        originalPosition[7] = originalPosition[1] + height;

        // center
        originalPosition[8] = originalPosition[0] + width / 2;
        originalPosition[9] = originalPosition[1] + height / 2;

        mLocalPoints[1] = 0;

        mLocalPoints[2] = mBitmapWidth;
        mLocalPoints[3] = 0;

        mLocalPoints[4] = mBitmapWidth;
        mLocalPoints[5] = mBitmapHeight;

        mLocalPoints[6] = 0;
        mLocalPoints[7] = mBitmapHeight;

        mLocalPoints[8] = mBitmapWidth / 2;
        mLocalPoints[9] = mBitmapHeight / 2;

        // center
        if (oldWidth != 0 && oldHeight != 0) {
            itemMatrix.preTranslate((oldWidth - width) / 2, (oldHeight - height) / 2);
        }
        itemMatrix.mapPoints(currentPosition, originalPosition);
    }

    /**
     * Saves a layer the size of the canvas with the given alpha and returns the save count for
     * restoreToCount. The overload with ALL_SAVE_FLAG is used when DeviceUtils reports no support
     * for the flagless call.
     */
    private int saveLayer(Canvas canvas, int alpha) {
        tempRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
        if (DeviceUtils.supportsSaveLayerFlags()) {
            return canvas.saveLayerAlpha(tempRect, alpha);
        } else {
            return canvas.saveLayerAlpha(tempRect, alpha, Canvas.ALL_SAVE_FLAG);
        }
    }

    public float getWidth() {
        return mBitmapWidth;
    }

    @Override
    public void draw(Canvas canvas) {
        int layer = saveLayer(canvas, mAlpha);

        // flip the sticker with matrix
        mFlipMatrix.set(itemMatrix);
        // preScale applies before itemMatrix, so the mirror happens in bitmap space about the
        // outline centre and the sticker flips in place rather than jumping across the layout.
        mFlipMatrix.preScale(mFlipX ? -1 : 1, mFlipY ? -1 : 1, originalPosition[8], originalPosition[9]);
        // The draw helper's matrix is applied first of all, to the raw bitmap coordinates.
        mFlipMatrix.preConcat(mDrawHelper.getMatrix());
        canvas.concat(mFlipMatrix);

        canvas.setDrawFilter(drawFilter);
        // draw sticker to the canvas
        Uri uri = Uri.parse(mStickerPath);
        Bitmap bitmap = ImageLoader2.loadBitmap(mContext, uri);

        if (BitmapUtils.isValid(bitmap)) {
            // The helper's alpha runs from 0 to 1; for example 0.5 gives (int) 127.5 = 127.
            mFillPaint.setAlpha((int) (mDrawHelper.getAlpha() * 255));
            if (selected) {
                mFillPaint.setStyle(Paint.Style.STROKE);
                mFillPaint.setStrokeWidth((float) (borderWidth / currentScale));
                canvas.drawBitmap(bitmap, 0, 0, mFillPaint);
            } else {
                canvas.drawBitmap(bitmap, 0, 0, mFillPaint);
            }
            if (mDrawHelper.getBitmap() != null) {
                // The mask is drawn inside the saved layer, so DST_OUT only erases sticker pixels
                // and not the content already on the canvas below.
                canvas.drawBitmap(mDrawHelper.getBitmap(), null, mDrawHelper.getBitmapRect(), mMaskPaint);
            }
        }
        // Restoring composites the layer onto the canvas with mAlpha.
        canvas.restoreToCount(layer);
    }

    @Override
    public void drawBorder(Canvas canvas) {
        if (selected) {
            // draw border line
            canvas.save();
            canvas.setDrawFilter(drawFilter);
            if (animating) {
                canvas.concat(animationMatrix);
                // The stroke width is divided by the scale that the concatenated matrix multiplies
                // back. Example: border 4 at scale 0.5 is stroked 8 units wide and shows as 4 px.
                mStrokePaint.setStrokeWidth((float) (borderWidth / animationScale));
                canvas.drawRoundRect(new RectF(
                        animationPoints[0], animationPoints[1], animationPoints[4], animationPoints[5]),
                                     (float) (cornerRadius / animationScale), (float) (cornerRadius / animationScale), mStrokePaint);
            } else {
                // Outside animation the border follows itemMatrix and the padded outline in
                // originalPosition, without the flip or the draw helper's matrix that draw adds.
                canvas.concat(itemMatrix);
                mStrokePaint.setStrokeWidth((float) (borderWidth / currentScale));
                canvas.drawRoundRect(new RectF(
                        originalPosition[0], originalPosition[1], originalPosition[4], originalPosition[5]),
                                     (float) (cornerRadius / currentScale), (float) (cornerRadius / currentScale), mStrokePaint);
            }
            canvas.restore();
        }
    }

    @Override
    public Bitmap renderToBitmap(Matrix matrix, int width, int height) {
        // Draws only the bitmap with the given matrix, using mFillPaint's current alpha and style;
        // no flip, mask or layer alpha is applied.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setMatrix(matrix);
        canvas.setDrawFilter(drawFilter);
        // draw sticker to the canvas
        Uri uri = Uri.parse(mStickerPath);
        Bitmap btp = ImageLoader2.loadBitmap(mContext, uri);
        if (BitmapUtils.isValid(btp)) {
            canvas.drawBitmap(btp, 0, 0, mFillPaint);
        }

        return bitmap;
    }

    @Override
    public void release() {
        synchronized (StickerItem.class) {
        }
    }

    public int compareArea(StickerItem rect) {
        // The compared value is the loader's scale for the path times the bitmap width. The last
        // else branch is reached only when a value is NaN and also returns 0.
        float area = ImageLoader2.getScale(Uri.parse(mStickerPath)) * getWidth();
        float area2 = ImageLoader2.getScale(rect.getUri()) * rect.getWidth();
        if (area == area2) {
            return 0;
        } else if (area < area2) {
            return -1;
        } else if (area > area2) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void saveState() {
        super.saveState();
        stateBundle.putString("StickerPath", mStickerPath);
    }

    @Override
    public void restoreState() {
        super.restoreState();
        // An empty bundle leaves the current path unchanged.
        if (stateBundle.size() <= 0)
            return;
        mStickerPath = stateBundle.getString("StickerPath");
    }

    @Override
    public float getScaleX() {
        // Get edge length
        float edge1;
        edge1 = GeometryUtils.distance(mTransformedPoints[0], mTransformedPoints[1],
                                       mTransformedPoints[2], mTransformedPoints[3]);

        // This reduces to edge length over view height. Both axes are normalised by layoutHeight,
        // as in updateGlMatrix.
        return edge1 / mBitmapWidth * mBitmapWidth / layoutHeight;
    }

    @Override
    public float getScaleY() {
        // Get edge length
        float edge1;
        edge1 = GeometryUtils.distance(mTransformedPoints[0], mTransformedPoints[1],
                                       mTransformedPoints[2], mTransformedPoints[3]);

        // Top edge length times the height-to-width ratio, over layoutHeight. Example: a 200x100
        // bitmap whose top edge is 400 px on screen, with layoutHeight 1000, gives scaleX 0.4 and
        // scaleY 0.2.
        return edge1 / mBitmapWidth * mBitmapHeight / layoutHeight;
    }


    @Override
    public void updateGlMatrix() {
        // Update transformed vertices
        itemMatrix.mapPoints(mTransformedPoints, mLocalPoints);
        float width;
        float scaleX, scaleY;

        // Get edge length
        float edge1;
        edge1 = GeometryUtils.distance(mTransformedPoints[0], mTransformedPoints[1],
                                       mTransformedPoints[2], mTransformedPoints[3]);

        width = mBitmapWidth;
        scaleX = getScaleX();
        scaleY = getScaleY();

        // The matrix is built as translate × rotate × scale, so vertices are scaled first, then
        // rotated, then moved to the centre.
        GlMatrixUtils.setIdentity(mGlMatrix);

        // Translate the center into normalized device coordinates
        android.opengl.Matrix.translateM(mGlMatrix, 0, (mTransformedPoints[8] - layoutWidth / 2f) * 2 / layoutHeight,
                          -(mTransformedPoints[9] - layoutHeight / 2f) * 2 / layoutHeight, 0);

        // Rotate
        float rotation = getRotation();
        // The angle is negated to match the flipped y axis, so the rotation turns the same visible
        // way as on screen.
        android.opengl.Matrix.rotateM(mGlMatrix, 0, -rotation, 0, 0, 1);

        // Scale
        android.opengl.Matrix.scaleM(mGlMatrix, 0, scaleX, scaleY, 1);
    }

    public int getAlpha() {
        return mAlpha;
    }

    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    @Override
    public BaseItem copy() {
        StickerItem item = new StickerItem(mContext);

        // The fields set after copyFrom are the sticker's own; the point arrays are cloned so the
        // copy does not share them with this item.
        item.copyFrom(this);
        item.mStickerPath = mStickerPath;

        item.mBitmapWidth = mBitmapWidth;
        item.mBitmapHeight = mBitmapHeight;

        item.mLocalPoints = mLocalPoints.clone();
        item.mTransformedPoints = mTransformedPoints.clone();

        item.mAlpha = mAlpha;

        // Reset color
        item.setBorderColor(0xFFFFFFFF);
        item.setOuterBorderColor(0xFFFFFFFF);

        // Setting the copy's centre to this item's centre places the copy exactly over the
        // original.
        float[] c = getCenter();
        item.setCenter(c[0], c[1]);
        return item;
    }

    public boolean canBeSaved() {
        return true;
    }
}
