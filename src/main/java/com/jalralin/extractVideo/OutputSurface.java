package com.jalralin.extractVideo;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.FfmpegThumbnailInfo;
import com.jalralin.instashot.videoengine.FfmpegThumbnailUtil;

/**
 * Stand-in for the decoder's output surface. The device renders MediaCodec output into a GL
 * texture and reads its pixels back (readPixel); this host has no EGL, so the Surface given to the
 * codec is never drawn on. A read frame is decoded from the clip's file by the engine's thumbnail
 * decoder instead, at the video size reduced by the sample size, and queued as the GL read was.
 */
public class OutputSurface {
    private final int width;
    private final int height;
    private final SurfaceTexture surfaceTexture;
    private final Surface surface;
    private FfmpegThumbnailUtil decoder;

    /**
     * sampleShift is log2 of the sample size: 2 gives a quarter of each side.
     */
    public OutputSurface(int width, int height, int sampleShift, int trackId) {
        this.width = width >> sampleShift;
        this.height = height >> sampleShift;
        surfaceTexture = new SurfaceTexture(0);
        surface = new Surface(surfaceTexture);
    }

    public Surface getSurface() {
        return surface;
    }

    /**
     * Nothing is drawn into the surface, so there is no image to wait for.
     */
    public void awaitNewImage() {
    }

    public void readFrame(MediaClip clip, long timeUs, int type) {
        if (decoder == null) {
            FfmpegThumbnailUtil newDecoder = new FfmpegThumbnailUtil();
            if (newDecoder.init(clip.getFilePath(), width, height, true) < 0) {
                throw new IllegalStateException("Cannot decode " + clip.getFilePath());
            }
            decoder = newDecoder;
        }
        FfmpegThumbnailInfo info = decoder.getFrameInfo(timeUs, false);
        if (info == null || info.bitmap == null) {
            return;
        }
        ExtractMpegFrames.FrameResult result = new ExtractMpegFrames.FrameResult();
        result.bitmap = info.bitmap;
        result.width = info.bitmap.getWidth();
        result.height = info.bitmap.getHeight();
        result.timeUs = timeUs;
        result.mode = type;
        result.clip = clip;
        ExtractMpegFrames.getInstance().enqueueFrame(result);
    }

    public void release() {
        if (decoder != null) {
            decoder.release();
        }
        surface.release();
        surfaceTexture.release();
    }
}
