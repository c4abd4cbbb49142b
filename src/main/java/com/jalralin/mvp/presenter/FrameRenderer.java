/*
 * Draws one video frame from a player's external texture into an offscreen target sized to the
 * clip, then reads the result back as an ARGB_8888 Bitmap. renderFrame builds a flip-and-rotate
 * matrix from the clip's file info and pairs it with the SurfaceTexture's texture matrix. It runs
 * the MaskConverter into a RenderTarget, then frees both. renderFrame never creates the bitmap
 * itself: the converter's onSizeChanged override stores it in lastFrame, and renderFrame returns
 * whatever was stored there.
 */
package com.jalralin.mvp.presenter;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.jalralin.baseutils.utils.BitmapUtils;
import com.jalralin.baseutils.utils.GlMatrixUtils;
import com.jalralin.instashot.compositor.MaskConverter;
import com.jalralin.instashot.compositor.RenderTarget;
import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.videoengine.VideoClip;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

class FrameRenderer {

    private Bitmap lastFrame;
    private Bitmap createBitmap(int width, int height) {
        Bitmap bitmap = BitmapUtils.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A null bitmap skips the pixel copy and is returned as is.
        if(bitmap != null) {
            GPUImageNativeLibrary.copyToBitmap(0, 0, bitmap);
        }
        return bitmap;
    }

    Bitmap renderFrame(final SurfaceHolder holder) {
        VideoClip clip = (VideoClip) holder.getProperty().mData;
        final float[] textureMatrix = new float[16];
        final float[] transformMatrix = buildTransformMatrix(clip);

        int width = clip.getFileInfo().getWidth();
        int height = clip.getFileInfo().getHeight();

        final MaskConverter outputFilter = createOutputFilter(width, height);
        RenderTarget renderer = createRenderer(width, height);

        // The SurfaceTexture matrix transforms texture coordinates for the current image, while
        // transformMatrix orients the output. Both must reach the converter before convert runs.
        holder.getSurfaceTexture().getTransformMatrix(textureMatrix);
        outputFilter.setTransformMatrix(transformMatrix);
        outputFilter.setTextureMatrix(textureMatrix);
        outputFilter.convert(holder.getTextureId(), renderer.getFramebufferId());

        renderer.free();

        outputFilter.release();
        return lastFrame;
    }

    private float[] buildTransformMatrix(VideoClip clip) {
        float[] transformMatrix = new float[16];
        GlMatrixUtils.setIdentity(transformMatrix);
        // Rotating 180 degrees about z maps (x, y) to (-x, -y), and the x scale of -1 then gives
        // (x, -y). Together the two steps amount to a vertical flip.
        GlMatrixUtils.rotateMatrix(transformMatrix, 180f, 0f, 0f, 1f);
        GlMatrixUtils.scaleMatrix(transformMatrix, -1, 1, 1);
        // A nonzero file rotation is applied about the -z axis, so it turns the opposite way to a
        // rotation about +z. A rotation of 0 leaves the matrix unchanged.
        if (clip.getFileInfo().getRotation() != 0) {
            Matrix.rotateM(transformMatrix, 0, clip.getFileInfo().getRotation(), 0, 0, -1);
        }
        return transformMatrix;
    }

    private RenderTarget createRenderer(int width, int height) {
        RenderTarget renderer = new RenderTarget();
        renderer.allocate(null, width, height);
        return renderer;
    }
    private MaskConverter createOutputFilter(final int width, final int height) {
        MaskConverter outputFilter = new MaskConverter() {
            @Override
            public void onSizeChanged(int _width, int _height) {
                super.onSizeChanged(_width, _height);
                // Sizes the bitmap from the captured video width and height, not from the values
                // passed to the callback.
                lastFrame = createBitmap(width, height);
            }
        };
        outputFilter.init();
        // Sized to the video after init, so the converter matches the RenderTarget allocated with
        // the same dimensions.
        outputFilter.setSize(width, height);
        return outputFilter;
    }
}
