/*
 * Maps a crop rectangle onto the output by scaling and translating the projection matrix. It draws
 * into a square viewport whose side is the output's longer side, and the projection divides by
 * that same side, so the aspect is kept. draw() skips the pass when nothing is cropped and both
 * matrices are identity.
 */
package com.jalralin.instashot.compositor;

import com.jalralin.instashot.data.CropInfo;
import com.jalralin.instashot.util.GlMatrixUtils;

import java.util.Arrays;

public class FitFilter extends BasicConverter {

    private CropInfo cropRect;

    public FitFilter(CropInfo cropRect) {
        this.cropRect = cropRect;
    }

    public CropInfo getCropRect() {
        return cropRect;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        GlMatrixUtils.setIdentity(projectionMatrix);

        float scaleX;
        float scaleY = 1.0f;
        float translateX;
        float translateY;

        // Worked case: a 1000x500 output with crop x from 0 to 0.5 gives scaleX 2000, which
        // becomes 2 after dividing by max 1000. translateX comes out at 1.0, because the crop
        // center 0.25 sits 0.25 left of 0.5.
        scaleX = this.width / (cropRect.mMaxX - cropRect.mMinX);
        scaleY = this.height / (cropRect.mMaxY - cropRect.mMinY);

        float max = Math.max(this.width, this.height);

        translateX = -(cropRect.mMinX + (cropRect.mMaxX - cropRect.mMinX) / 2.0f - 0.5f) * scaleX * 2.0f;
        translateX /= max;
        translateY = (cropRect.mMinY + (cropRect.mMaxY - cropRect.mMinY) / 2.0f - 0.5f) * scaleY * 2.0f;
        translateY /= max;
        scaleX /= max;
        scaleY /= max;

        GlMatrixUtils.scaleMatrix(projectionMatrix, scaleX, scaleY, 1);
        GlMatrixUtils.translateMatrix(projectionMatrix, translateX, translateY, 0);
    }

    @Override
    protected void onFrameSizeChanged(int width, int height) {
        int max = Math.max(this.width, this.height);
        int x, y, vw, vh;
        vw = max;
        vh = max;
        // For 1000x500 the viewport is 1000x1000 at x 0, y -250, centered on the output.
        x = (this.width - vw) / 2;
        y = (this.height - vh) / 2;
        super.setViewport(width, height, x, y, vw, vh);
    }

    @Override
    public boolean draw(int textureId, int framebufferId) {
        if(!cropRect.isCropped()
                && Arrays.equals(projectionMatrix, GlMatrixUtils.IDENTITY_MATRIX)
                && Arrays.equals(textureMatrix, GlMatrixUtils.IDENTITY_MATRIX)) {
            return false;
        }
        return super.draw(textureId, framebufferId);
    }

}
