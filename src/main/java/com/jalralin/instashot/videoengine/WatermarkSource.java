/*
 * Extends an image source with lazy per-frame GL texture loading for a watermark that is either
 * one image or a numbered PNG sequence. getTextureId maps a time to a looping frame index, then
 * either returns the texture id cached for that frame or asks the BitmapLoader for the frame's
 * bitmap and uploads it. The textures array is the shared cache: it is filled with -1 for frames
 * not yet loaded, and releaseTextures deletes the ids that were created. A loader must be set
 * first, or getTextureId always returns -1.
 */
package com.jalralin.instashot.videoengine;

import android.graphics.Bitmap;

import com.jalralin.baseutils.geometry.ImageSize;
import com.jalralin.baseutils.utils.AppLog;
import com.jalralin.baseutils.utils.GeometryUtils;
import com.jalralin.transition.TransitionPlayer;
import com.jalralin.instashot.util.GlMatrixUtils;
import com.jalralin.instashot.util.TextureUtils;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageGlUtils;

public class WatermarkSource extends ImageSource {
    @SerializedName("j")
    private BitmapLoader bitmapLoader;
    @SerializedName("i_2")
    private TransitionPlayer textureCache = new TransitionPlayer();

    public interface BitmapLoader {
        Bitmap load(WatermarkSource watermarkSource, String path);
    }

    /**
     * vertices and textures are assigned, not cloned, so this source and the given one share those
     * arrays; bitmapLoader starts null.
     */
    public WatermarkSource(ImageSource imageSource) {
        this.path = imageSource.path;
        this.count = imageSource.count;
        this.startTime = imageSource.startTime;
        this.endTime = imageSource.endTime;
        this.vertices = imageSource.vertices;
        this.textures = imageSource.textures;
        this.imageLoader = imageSource.imageLoader;
        this.scale = imageSource.scale;
    }

    public TransitionPlayer getTextureCache() {
        return this.textureCache;
    }

    /**
     * The vertices are turned into GL coordinates and each x,y pair is mapped to pixels in the
     * given size. The width is the distance from point 0 to point 1 and the height is the distance
     * from point 1 to point 3, both truncated to int.
     */
    public ImageSize measureSize(ImageSize imageSize) {
        float[] sourceVertices = this.vertices;
        float[] glCoords = GlMatrixUtils.buildVertexCoords((List) null, sourceVertices);
        float[] pixelCoords = new float[8];
        for (int i = 0; i < glCoords.length / 2; i++) {
            int xIndex = i * 2;
            pixelCoords[xIndex] = GlMatrixUtils.toPixelX(glCoords[xIndex], imageSize.getWidth());
            int yIndex = xIndex + 1;
            pixelCoords[yIndex] = GlMatrixUtils.toPixelY(glCoords[yIndex], imageSize.getHeight());
        }
        return new ImageSize((int) GeometryUtils.distance(pixelCoords[0], pixelCoords[1], pixelCoords[2], pixelCoords[3]), (int) GeometryUtils.distance(pixelCoords[2], pixelCoords[3], pixelCoords[6], pixelCoords[7]));
    }

    public int getTextureId(long time) {
        if (this.bitmapLoader == null) {
            AppLog.logError("Watermark", "getTextureId failed: mCallback == null");
            return -1;
        }
        // A count of 0 or less gives index -1, which the range check below turns into -1.
        int frameIndex = this.count > 0 ? getFrameIndex(time) : -1;
        // The cache is created on first use, with every slot at -1 for not yet loaded.
        if (this.textures == null && this.count > 0) {
            this.textures = new int[this.count];
            for (int i = 0; i < this.textures.length; i++) {
                this.textures[i] = -1;
            }
        }
        if (this.textures == null || frameIndex < 0 || frameIndex >= this.textures.length) {
            return -1;
        }
        int cachedId = this.textures[frameIndex];
        if (cachedId != -1) {
            return cachedId;
        }
        Bitmap bitmap = this.bitmapLoader.load(this, getFramePath(frameIndex));
        // When the loader returns null the slot stays -1, so the next call for this frame tries
        // again.
        if (bitmap == null) {
            return -1;
        }
        int textureId = TextureUtils.createTexture(bitmap);
        this.textures[frameIndex] = textureId;
        return textureId;
    }

    public void setBitmapLoader(BitmapLoader bitmapLoader) {
        this.bitmapLoader = bitmapLoader;
    }

    /**
     * With a count of 1 or less the path itself is the image. Otherwise the file is named after
     * the 1-based index, clamped to 1..count, in the same directory: path /a/b/x.png, index 2 and
     * count 5 give /a/b/3.png.
     */
    private String getFramePath(int index) {
        if (this.count <= 1) {
            return this.path;
        }
        String basePath = this.path;
        return basePath.substring(0, basePath.lastIndexOf(File.separator)) + File.separator + Math.min(Math.max(index + 1, 1), this.count) + ".png";
    }

    private int getFrameIndex(long time) {
        int index = computeFrameIndex(this.startTime, time, this.count);
        // A negative remainder, which can occur when time precedes startTime, falls back to frame
        // 0.
        if (index < 0 || index >= this.count) {
            return 0;
        }
        return index;
    }

    /**
     * Deletes each created texture id and skips slots still at -1.
     */
    public void releaseTextures() {
        if (this.textures != null && this.textures.length > 0) {
            for (int i : this.textures) {
                if (i != -1) {
                    GPUImageGlUtils.deleteTexture(i);
                }
            }
        }
    }

    /**
     * Each frame covers 70000 time units and the sequence loops: startTime 0, time 210000 and
     * count 3 give 3 % 3 = 0, the first frame again.
     */
    private static int computeFrameIndex(long startTime, long time, long count) {
        return (int) (((time - startTime) / 70000) % count);
    }
}
