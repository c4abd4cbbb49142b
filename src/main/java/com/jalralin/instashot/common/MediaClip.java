package com.jalralin.instashot.common;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.Matrix;
import android.util.SparseArray;

import com.jalralin.graphicproc.graphicsitems.BaseItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.data.CropInfo;
import com.jalralin.instashot.history.ClipHistoryManager;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.OverlapInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClipInfo;
import com.jalralin.instashot.videoengine.VideoFileInfo;
import com.jalralin.instashot.widget.ClipSizeHelper;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.property.FilterProperty;

/**
 * A clip of the main track: a video clip with its file info, time range, speed, volume, crop,
 * filter and effect properties. Times are in microseconds inside the source file:
 * startTime..endTime is the part that plays, cutStart..cutEnd the range a cut tool works on, and
 * minStartTime..maxEndTime the bounds the part may be trimmed within.
 */
public class MediaClip extends VideoClip {

    /**
     * Display ratio (width / height); 0 until set, then getAspectRatio() stands in.
     */
    private double ratio;

    /**
     * How the clip sits on the canvas: 1 fills it, 7 fits inside it.
     */
    private int positionMode = 1;

    private int backgroundOrientation;

    private long minStartTime;

    private long maxEndTime;

    /**
     * Scale the user gave on top of the fitted size.
     */
    private float freeScale = 1f;

    private int editCount;

    private final transient SparseArray<Bitmap> thumbnails = new SparseArray<>();

    public MediaClip() {
        super();
    }

    public MediaClip(VideoClip clip) {
        super(clip);
        if (clip instanceof MediaClip) {
            MediaClip that = (MediaClip) clip;
            ratio = that.ratio;
            positionMode = that.positionMode;
            backgroundOrientation = that.backgroundOrientation;
            minStartTime = that.minStartTime;
            maxEndTime = that.maxEndTime;
            freeScale = that.freeScale;
        } else {
            minStartTime = 0;
            maxEndTime = Math.max(sourceDuration, endTime);
        }
    }

    /**
     * A new clip plays the whole file: the range, the cut range and the bounds all cover it, and
     * its length is the file's.
     */
    public void setFileInfo(VideoFileInfo fileInfo) {
        this.fileInfo = fileInfo;
        sourceDuration = (long) (fileInfo.getDuration() * 1000 * 1000);
        startTime = 0;
        endTime = sourceDuration;
        cutStart = 0;
        cutEnd = sourceDuration;
        minStartTime = 0;
        maxEndTime = sourceDuration;
        updateDuration();
    }

    public VideoFileInfo getVideoFileInfo() {
        return getFileInfo();
    }

    /**
     * The media file itself (getPath() is the background image).
     */
    public String getFilePath() {
        return fileInfo != null ? fileInfo.getPath() : null;
    }

    public Uri getUri() {
        String path = getFilePath();
        return path != null ? Uri.fromFile(new File(path)) : null;
    }

    /**
     * The file is not on this device (yet).
     */
    public boolean isRemote() {
        String path = getFilePath();
        return path == null || !new File(path).exists();
    }

    /**
     * Files larger than 1080p take longer to open.
     */
    public boolean needsExtendedTimeout() {
        return fileInfo != null && (long) fileInfo.getWidth() * fileInfo.getHeight() > 1920L * 1080L;
    }

    public int getWidth() {
        return getVideoWidth();
    }

    public int getHeight() {
        return getVideoHeight();
    }

    public double getRatio() {
        return ratio > 0 ? ratio : getAspectRatio();
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public int getPositionMode() {
        return positionMode;
    }

    public void setPositionMode(int positionMode) {
        this.positionMode = positionMode;
    }

    // ---- time ----

    public long getTrimStart() {
        return startTime;
    }

    public long getTrimEnd() {
        return endTime;
    }

    public long getSourceStartTime() {
        return startTime;
    }

    public long getSourceEndTime() {
        return endTime;
    }

    public long getSourceStartUs() {
        return startTime;
    }

    public long getSourceEndUs() {
        return endTime;
    }

    public long getCutStartTime() {
        return getCutStart();
    }

    public long getCutEndTime() {
        return getCutEnd();
    }

    public void setCutStartTime(long cutStart) {
        setCutStart(cutStart);
    }

    public void setCutEndTime(long cutEnd) {
        setCutEnd(cutEnd);
    }

    /**
     * Sets the cut range and counts it as an edit.
     */
    public void updateCutRange(long cutStart, long cutEnd) {
        setCutStart(cutStart);
        setCutEnd(cutEnd);
        editCount++;
    }

    /**
     * The layer the clip is drawn on (its timeline item's order).
     */
    public int getTrackIndex() {
        return getLayerIndex();
    }

    /**
     * How long the clip fades into the next one: its transition's length in µs, -1 without one.
     */
    public float getFadeOffset() {
        return getOverlapInfo().isOverlapValid() ? getOverlapInfo().getDuration() : -1;
    }

    /**
     * Forgets the cut tool's range: it is the played part again.
     */
    public void reset() {
        setCutStart(startTime);
        setCutEnd(endTime);
    }

    public long getCutDuration() {
        return cutEnd - cutStart;
    }

    public int getEditCount() {
        return editCount;
    }

    public long getMinStartTime() {
        return minStartTime;
    }

    public void setMinStartTime(long minStartTime) {
        this.minStartTime = minStartTime;
    }

    public long getMaxEndTime() {
        return maxEndTime;
    }

    public void setMaxEndTime(long maxEndTime) {
        this.maxEndTime = maxEndTime;
    }

    public long getStartBound() {
        return getMinStartTime();
    }

    public long getEndBound() {
        return getMaxEndTime();
    }

    public long getOriginStartTime() {
        return getMinStartTime();
    }

    public long getOriginEndTime() {
        return getMaxEndTime();
    }

    public long getOriginalStartTime() {
        return getMinStartTime();
    }

    public long getOriginalEndTime() {
        return getMaxEndTime();
    }

    /**
     * Length of the whole source file.
     */
    public long getTotalDuration() {
        return getSourceDuration();
    }

    public long getDurationUs() {
        return getDuration();
    }

    /**
     * The longest transition this clip allows (see updateTrackDuration).
     */
    public long getEffectiveDuration() {
        return getTrackDuration();
    }

    /**
     * An image can be shown for any length.
     */
    public boolean isDurationUnlimited() {
        return isImage();
    }

    /**
     * Plays startTime..endTime of the source from now on. Returns false, changing nothing, for a
     * range that is empty, shorter than minDuration, before the file's start or (for a video)
     * past its end.
     */
    public boolean setTrimRange(long startTime, long endTime) {
        if (startTime < 0 || endTime - startTime < minDuration
                || (!isImage() && endTime > sourceDuration)) {
            return false;
        }
        this.startTime = startTime;
        this.endTime = endTime;
        if (isImage() && endTime > sourceDuration) {
            sourceDuration = endTime;
        }
        updateDuration();
        return true;
    }

    /**
     * Recomputes the length from the played range (scaled by the stretch ratio) and the longest
     * transition it allows.
     */
    public void updateDuration() {
        rawDuration = (long) ((endTime - startTime) / stretchRatio);
        updateTrackDuration();
    }

    /**
     * Sets the length on the timeline (at the clip's speed), keeping the start.
     */
    public void setDuration(long duration) {
        endTime = startTime + (long) (duration * speed);
        if (isImage() && endTime > sourceDuration) {
            sourceDuration = endTime;
        }
        updateDuration();
    }

    /**
     * Sets the trim bounds to a length (at the clip's speed) from their start.
     */
    public void setOriginalDuration(long duration) {
        maxEndTime = minStartTime + (long) (duration * speed);
    }

    // ---- copies and player ----

    public VideoClip toVideoClip() {
        return new VideoClip(this);
    }

    public VideoClip getClipInfo() {
        return toVideoClip();
    }

    public MediaClip copy() {
        return new MediaClip(this);
    }

    /**
     * A copy to preview this clip before a transition: it keeps its transition.
     */
    public VideoClip cloneForPrevious() {
        return new VideoClip(this);
    }

    /**
     * A copy to preview this clip after a transition: its own transition is dropped.
     */
    public VideoClip cloneForNext() {
        return new VideoClip(this, true);
    }

    public VideoClipProperty getClipProperty() {
        return toVideoClipProperty();
    }

    public VideoClipProperty getVideoClipProperty() {
        return toVideoClipProperty();
    }

    public VideoClipProperty createVideoClipProperty() {
        return toVideoClipProperty();
    }

    public OverlapInfo getTransitionInfo() {
        return getOverlapInfo();
    }

    public FilterProperty getFilterProperty() {
        return getGpuFilter();
    }

    public boolean hasFilter() {
        return getGpuFilter() != null && !getGpuFilter().isDefault();
    }

    /**
     * An effect of the effect track plays during the clip's time on the timeline.
     */
    public boolean hasEffect() {
        for (com.jalralin.instashot.videoengine.MediaClip effect
                : ClipHistoryManager.getInstance(InstashotApplication.getContext()).getClips()) {
            if (effect.subtype != 0 && isOnTimelineWith(effect)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first sticker shown during the clip's time on the timeline, null when there is none.
     */
    public BaseItem getStickerOverlay() {
        for (BaseItem item : GraphicItemManager.getInstance(InstashotApplication.getContext()).getStickers()) {
            if (isOnTimelineWith(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The item's time on the timeline meets the clip's (timestamp .. timestamp + duration).
     */
    private boolean isOnTimelineWith(VideoClipInfo item) {
        return item.getStartTime() < timestamp + getDuration() && item.getEndTime() > timestamp;
    }

    /**
     * Media type in AppUtils.getMediaType's codes: 0 an image, 1 a video.
     */
    public int getType() {
        return isImage() ? 0 : 1;
    }

    /**
     * 0 when the clip plays at its file's pace, 1 when its own speed or the project's stretch
     * changes it.
     */
    public int getSpeedMode() {
        return speed != 1f || stretchRatio != 1.0 ? 1 : 0;
    }

    /**
     * How the clip blends into the next one: its transition's mode, 0 without one.
     */
    public int getBlendMode() {
        return getOverlapInfo().isOverlapValid() ? getOverlapInfo().getMode() : 0;
    }

    public CropInfo getCropInfo() {
        return getAdjustParams();
    }

    public void setCropInfo(CropInfo cropInfo) {
        setAdjustParams(cropInfo);
    }

    // ---- background ----

    public int[] getBackgroundColors() {
        return getGradientColors();
    }

    public void setBackgroundColors(int[] colors) {
        setGradientColors(colors);
    }

    /**
     * Blur of the background behind the clip; -1 means a colour background.
     */
    public int getBlurLevel() {
        return getColorIndex();
    }

    public void setBlurLevel(int blurLevel) {
        setColorIndex(blurLevel);
    }

    public int getBackgroundOrientation() {
        return backgroundOrientation;
    }

    public void setBackgroundOrientation(int backgroundOrientation) {
        this.backgroundOrientation = backgroundOrientation;
    }

    // ---- place on the canvas (GL units: the canvas spans -1..1) ----

    public void rotateBy90(boolean anticlockwise) {
        rotation = (rotation + (anticlockwise ? 270 : 90)) % 360;
        Matrix.translateM(textureMatrix, 0, 0.5f, 0.5f, 0f);
        Matrix.rotateM(textureMatrix, 0, anticlockwise ? 90f : -90f, 0f, 0f, 1f);
        Matrix.translateM(textureMatrix, 0, -0.5f, -0.5f, 0f);
    }

    /**
     * Mirrors the picture: vertically when true, horizontally when false.
     */
    public void setFlipped(boolean vertical) {
        Matrix.translateM(textureMatrix, 0, 0.5f, 0.5f, 0f);
        Matrix.scaleM(textureMatrix, 0, vertical ? 1f : -1f, vertical ? -1f : 1f, 1f);
        Matrix.translateM(textureMatrix, 0, -0.5f, -0.5f, 0f);
    }

    /**
     * Back to the fitted place: centred, no extra scale.
     */
    public void resetPosition() {
        Matrix.setIdentityM(transformMatrix, 0);
        freeScale = 1f;
    }

    public void updateMatrix() {
        resetPosition();
    }

    public float[] getCenterPosition() {
        return new float[]{transformMatrix[12], transformMatrix[13]};
    }

    /**
     * The corners top-left, top-right, bottom-left, bottom-right, as x, y pairs.
     */
    public float[] getCornerPoints() {
        float[] corners = {-1, 1, 1, 1, -1, -1, 1, -1};
        float[] out = new float[8];
        float[] in = new float[4];
        float[] res = new float[4];
        for (int i = 0; i < 4; i++) {
            in[0] = corners[i * 2];
            in[1] = corners[i * 2 + 1];
            in[2] = 0;
            in[3] = 1;
            Matrix.multiplyMV(res, 0, transformMatrix, 0, in, 0);
            out[i * 2] = res[0];
            out[i * 2 + 1] = res[1];
        }
        return out;
    }

    /**
     * Bounds in GL units, so top is above bottom.
     */
    public RectF getBoundsRect() {
        float[] p = getCornerPoints();
        float left = Math.min(Math.min(p[0], p[2]), Math.min(p[4], p[6]));
        float right = Math.max(Math.max(p[0], p[2]), Math.max(p[4], p[6]));
        float bottom = Math.min(Math.min(p[1], p[3]), Math.min(p[5], p[7]));
        float top = Math.max(Math.max(p[1], p[3]), Math.max(p[5], p[7]));
        return new RectF(left, top, right, bottom);
    }

    /**
     * Moves the clip so that its centre is at (x, y).
     */
    public void setTranslation(float x, float y) {
        float[] center = getCenterPosition();
        postTranslate(x - center[0], y - center[1]);
    }

    public void postTranslate(float dx, float dy) {
        float[] translation = new float[16];
        Matrix.setIdentityM(translation, 0);
        Matrix.translateM(translation, 0, dx, dy, 0f);
        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, translation, 0, transformMatrix, 0);
        System.arraycopy(result, 0, transformMatrix, 0, 16);
    }

    /**
     * Scales the clip about its centre.
     */
    public void setScale(float scale) {
        float[] center = getCenterPosition();
        postTranslate(-center[0], -center[1]);
        float[] scaling = new float[16];
        Matrix.setIdentityM(scaling, 0);
        Matrix.scaleM(scaling, 0, scale, scale, 1f);
        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, scaling, 0, transformMatrix, 0);
        System.arraycopy(result, 0, transformMatrix, 0, 16);
        postTranslate(center[0], center[1]);
        freeScale *= scale;
    }

    public float getFreeScale() {
        return freeScale;
    }

    /**
     * Scale of the fitted place itself: the matrix is 1 there.
     */
    public float getBaseScale() {
        return 1f;
    }

    // ---- thumbnails ----

    public int getThumbnailWidth() {
        return ClipSizeHelper.getItemWidth();
    }

    public int getThumbnailHeight() {
        return ClipSizeHelper.getItemHeight();
    }

    /**
     * Frame size for a precise preview: the video's shape within 640 x 640.
     */
    public int getPreviewWidth() {
        return getPreviewSize().x;
    }

    public int getPreviewHeight() {
        return getPreviewSize().y;
    }

    private Point getPreviewSize() {
        return ClipSizeHelper.calculateSize(640, 640, (float) getRatio());
    }

    public int getThumbnailCount() {
        return thumbnails.size();
    }

    public Bitmap getThumbnail(int index) {
        return thumbnails.get(index);
    }

    public void setThumbnail(int index, Bitmap bitmap) {
        thumbnails.put(index, bitmap);
    }

    /**
     * Drops the thumbnails this clip holds.
     */
    public void release() {
        thumbnails.clear();
    }

    public VideoClipProperty getProperty() {
        return toVideoClipProperty();
    }

    public OverlapInfo getTransition() {
        return getOverlapInfo();
    }

    public void setFilterProperty(FilterProperty filterProperty) {
        setGpuFilter(filterProperty);
    }
}
