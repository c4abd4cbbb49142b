/*
 * Describes a crop as a rectangle in normalized 0..1 frame coordinates plus a stored aspect ratio,
 * and converts it to pixel sizes and rects for given video dimensions. Gson reads and writes the
 * fields under the CP_ names. rotate and flipHorizontal change the rectangle in place about the
 * frame centre (0.5, 0.5).
 */
package com.jalralin.instashot.data;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.instashot.util.MediaUtils;
import com.google.gson.annotations.SerializedName;

public class CropInfo implements Cloneable {
    /**
     * The defaults 0, 0, 1, 1 cover the whole frame, which isCropped treats as uncropped.
     */
    @SerializedName("CP_1")
    public float mMinX = 0.0f;

    public float getCropRatio() {
        return mCropRatio;
    }

    @SerializedName("CP_2")
    public float mMinY = 0.0f;
    @SerializedName("CP_3")
    public float mMaxX = 1.0f;
    @SerializedName("CP_4")
    public float mMaxY = 1.0f;
    @SerializedName("CP_5")
    public float mCropRatio = -1.0f;


    public boolean isCropped() {
        return mMinX != 0.0f || mMinY != 0.0f || mMaxX != 1.0f || mMaxY != 1.0f;
    }

    // 获取裁切选框宽高比
    public float getAspectRatio(int videoWidth, int videoHeight) {
        // For x 0..0.5 and y 0..1 on 1920x1080 this gives 0.5 / 1 * 1920 / 1080, about 0.889.
        return (mMaxX - mMinX) / (mMaxY - mMinY) * videoWidth / videoHeight;
    }

    // 获取裁切完的宽高
    public ImageSize getCropSize(int videoWidth, int videoHeight) {
        return new ImageSize(MediaUtils.roundToEven((mMaxX - mMinX) * videoWidth),
                MediaUtils.roundToEven((mMaxY - mMinY) * videoHeight));
    }

    public RectF getCropRect(int videoWidth, int videoHeight) {
        // Returns null, not a full-frame rect, when nothing is cropped, so callers must check.
        if (!isCropped()) {
            return null;
        }

        RectF cropRect = new RectF();
        cropRect.left = mMinX * videoWidth;
        cropRect.top = mMinY * videoHeight;
        cropRect.right = mMaxX * videoWidth;
        cropRect.bottom = mMaxY * videoHeight;
        return cropRect;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        // Only the four bounds are compared; mCropRatio plays no part.
        if (obj != null && obj instanceof CropInfo) {
            CropInfo cropInfo = (CropInfo) obj;
            return (mMinX == cropInfo.mMinX) &&
                    (mMinY == cropInfo.mMinY) &&
                    (mMaxX == cropInfo.mMaxX) &&
                    (mMaxY == cropInfo.mMaxY);
        }

        return false;
    }

    @Override
    public String toString() {
        return "mMinX=" + mMinX + ", mMinY=" + mMinY + ", mMaxX=" + mMaxX + ", mMaxY=" + mMaxY +
                ", mCropRatio=" + mCropRatio;
    }

    // 旋转裁切框 90 度
    public void rotate() {
        RectF srcRect = new RectF(mMinX, mMinY, mMaxX, mMaxY);

        RectF destRect = new RectF();
        Matrix matrix = new Matrix();
        // Rotation maps (x, y) to (1 - y, x), so bounds 0, 0, 0.5, 1 become 0, 0, 1, 0.5 after
        // mapRect takes the bounding box.
        matrix.postRotate(90.0f, 0.5f, 0.5f);
        matrix.mapRect(destRect, srcRect);

        // Width and height swap, so the ratio inverts; the default -1 stays -1.
        mCropRatio = 1.0f / mCropRatio;

        mMinX = destRect.left;
        mMinY = destRect.top;
        mMaxX = destRect.right;
        mMaxY = destRect.bottom;
    }

    // 左右镜像裁切框
    public void flipHorizontal() {
        RectF srcRect = new RectF(mMinX, mMinY, mMaxX, mMaxY);

        RectF destRect = new RectF();
        Matrix matrix = new Matrix();
        // Maps x to 1 - x, so left 0.1 and right 0.4 become 0.6 and 0.9, with mapRect keeping left
        // below right.
        matrix.postScale(-1.0f, 1.0f, 0.5f, 0.5f);
        matrix.mapRect(destRect, srcRect);

        mMinX = destRect.left;
        mMinY = destRect.top;
        mMaxX = destRect.right;
        mMaxY = destRect.bottom;
    }
}
