/*
 * Finds the clip on screen at a timeline time, maps that time into the clip's source time, asks a
 * frame decoder opened on that clip's file for the picture, and scales it into framePixels centred
 * on opaque black. One decoder is kept open and is replaced only when the clip changes; finish and
 * release close it.
 */
package com.jalralin.instashot.saver;

import android.graphics.Bitmap;

import com.jalralin.instashot.videoengine.FfmpegThumbnailInfo;
import com.jalralin.instashot.videoengine.FfmpegThumbnailUtil;
import com.jalralin.instashot.videoengine.VideoClip;

/**
 * Draws the saved video's frames from the clips' files: the frame of the clip that is on screen
 * at a time (a transition is shared half and half by its two clips), read by the engine's frame
 * decoder and fitted into the output frame with black bars.
 */
public class FrameWriter extends BaseFrameWriter {
    private FfmpegThumbnailUtil decoder;
    /**
     * -1 means no decoder is open; otherwise the index of the clip the open decoder reads.
     */
    private int decoderClip = -1;
    private int[] sourcePixels;

    @Override
    protected void drawFrame(long timestampUs) {
        int index = 0;
        long clipStart = 0;
        long start = 0;
        // Clip i starts where the clips before it end less their overlaps, and takes over halfway
        // through the overlap it shares with clip i-1. Example: clip 0 lasts 5,000,000 with a
        // 1,000,000 overlap; clip 1 starts at 4,000,000 and is shown from 4,500,000, so 4,200,000
        // stays on clip 0 and 4,600,000 reads clip 1 at offset 600,000.
        for (int i = 0; i < videoClips.size(); i++) {
            long shownFrom = start + (i > 0 ? videoClips.get(i - 1).getOverlapInfo().getDuration() / 2 : 0);
            if (i > 0 && timestampUs < shownFrom) {
                break;
            }
            index = i;
            clipStart = start;
            start += videoClips.get(i).getDuration() - videoClips.get(i).getOverlapInfo().getDuration();
        }
        VideoClip clip = videoClips.get(index);
        // The offset is counted from the clip's timeline start, not from the point it takes over,
        // and multiplied by its speed.
        long sourceUs = clip.getStartTime() + (long) ((timestampUs - clipStart) * (double) clip.getSpeed());
        // Kept inside the clip's trim, at most one microsecond before its end time.
        sourceUs = Math.max(clip.getStartTime(), Math.min(sourceUs, clip.getEndTime() - 1));
        fitFrame(readFrame(index, clip.isImage() ? 0 : sourceUs));
    }

    private Bitmap readFrame(int index, long sourceUs) {
        // Frames of the same clip reuse the open decoder; a new clip closes it and opens one on
        // that clip's file.
        if (decoderClip != index) {
            releaseDecoder();
            decoder = new FfmpegThumbnailUtil();
            decoder.init(videoClips.get(index).getFileInfo().getPath(), outputWidth, outputHeight, false);
            decoderClip = index;
        }
        FfmpegThumbnailInfo info = decoder.getFrameInfo(sourceUs, false);
        return info != null ? info.bitmap : null;
    }

    /**
     * Scales the picture to fit the output (nearest pixel), centred on black.
     */
    private void fitFrame(Bitmap bitmap) {
        // Filled first so the bars, and the whole frame when no picture came back, are opaque
        // black.
        java.util.Arrays.fill(framePixels, 0xff000000);
        if (bitmap == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (sourcePixels == null || sourcePixels.length < width * height) {
            sourcePixels = new int[width * height];
        }
        bitmap.getPixels(sourcePixels, 0, width, 0, 0, width, height);
        // Example: 1920x1080 into 720x1280 gives scale 0.375, a 720x405 picture, left 0 and top
        // 437.
        double scale = Math.min((double) outputWidth / width, (double) outputHeight / height);
        int fittedWidth = Math.max(1, (int) (width * scale));
        int fittedHeight = Math.max(1, (int) (height * scale));
        int left = (outputWidth - fittedWidth) / 2;
        int top = (outputHeight - fittedHeight) / 2;
        for (int y = 0; y < fittedHeight; y++) {
            int sourceRow = Math.min(height - 1, (int) (y / scale)) * width;
            int row = (top + y) * outputWidth + left;
            for (int x = 0; x < fittedWidth; x++) {
                // Nearest source pixel, clamped to the last row and column; the alpha is forced
                // opaque.
                framePixels[row + x] = sourcePixels[sourceRow + Math.min(width - 1, (int) (x / scale))] | 0xff000000;
            }
        }
    }

    private void releaseDecoder() {
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
        // Reset even when no decoder was open, so the next read always opens a fresh one.
        decoderClip = -1;
    }

    @Override
    public void finish() {
        super.finish();
        releaseDecoder();
    }

    @Override
    public void release() {
        releaseDecoder();
    }
}
