/*
 * Models one timeline clip with its file info, trim and timing values, audio, rendering matrices
 * and an overlap with its neighbour, serialized by Gson under the keys in Properties. Times are in
 * microseconds, and the playable duration is rawDuration divided by speed. setSpeed recomputes
 * trackDuration, the cap that setOverlapInfo applies to overlap durations; the cap is applied only
 * when overlap info is set, so a later speed change does not re-clamp an existing overlap.
 * toVideoClipProperty turns the clip into the player's property object and passes the overlap only
 * when it is valid.
 */
package com.jalralin.instashot.videoengine;

import android.graphics.Color;
import android.graphics.PointF;

import com.jalralin.instashot.data.CropInfo;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.util.GlMatrixUtils;
import com.google.gson.annotations.SerializedName;

import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.property.FilterProperty;

public class VideoClip {

  // Durations in microseconds.
  public static long minDuration = TimeUnit.MILLISECONDS.toMicros(200L);
  /**
   * Upper bound for trackDuration, 5 seconds; static and not final, so a change affects every
   * clip.
   */
  public static long maxDuration = TimeUnit.SECONDS.toMicros(5L);
  /**
   * Step that trackDuration is rounded down to, and the unit of the 11-step and 5-step figures in
   * updateTrackDuration.
   */
  public static long durationStep = TimeUnit.MILLISECONDS.toMicros(100L);

  @SerializedName(Properties.ADJUST_PARAMS)
  protected CropInfo adjustParams;

  @SerializedName(Properties.GPU_FILTER)
  protected FilterProperty gpuFilter;

  @SerializedName(Properties.ROTATION)
  protected int rotation;

  @SerializedName(Properties.REVERSED)
  protected boolean reversed;

  @SerializedName(Properties.MUTED)
  protected boolean muted;

  @SerializedName(Properties.OPACITY)
  protected float opacity;

  @SerializedName(Properties.ROTATION_OFFSET)
  protected int rotationOffset;

  @SerializedName(Properties.TEXTURE_ID)
  protected int textureId;

  @SerializedName(Properties.OVERLAY_TEXTURE_ID)
  protected int overlayTextureId;

  @SerializedName(Properties.LAYER_INDEX)
  protected int layerIndex;

  @SerializedName(Properties.POSITION)
  protected PointF position;

  @SerializedName(Properties.TRANSFORM_MATRIX)
  protected float[] transformMatrix;

  @SerializedName(Properties.TEXTURE_MATRIX)
  protected float[] textureMatrix;

  @SerializedName(Properties.SPEED)
  protected float speed;

  @SerializedName(Properties.FILE_INFO)
  protected VideoFileInfo fileInfo;

  @SerializedName(Properties.PATH)
  protected String path;

  @SerializedName(Properties.COLOR_INDEX)
  protected int colorIndex;

  @SerializedName(Properties.GRADIENT_COLOR)
  protected int[] gradientColors;

  // Maximum overlap duration on the track
  @SerializedName(Properties.TRACK_DURATION)
  protected long trackDuration;

  @SerializedName(Properties.START_TIME)
  protected long startTime;

  @SerializedName(Properties.END_TIME)
  protected long endTime;

  @SerializedName(Properties.TRIM_OFFSET)
  protected long trimOffset;

  @SerializedName(Properties.CUT_START)
  protected long cutStart;

  @SerializedName(Properties.CUT_END)
  protected long cutEnd;

  @SerializedName(Properties.VOLUME)
  protected float volume;

  @SerializedName(Properties.SOURCE_DURATION)
  protected long sourceDuration;

  // Duration without speed adjustment.
  @SerializedName(Properties.DURATION)
  protected long rawDuration;

  @SerializedName(Properties.STRETCH_RATIO)
  protected double stretchRatio;

  @SerializedName(Properties.TRANSITION_DURATION)
  protected long transitionDuration;

  @SerializedName(Properties.OVERLAP_INFO)
  protected OverlapInfo overlapInfo;

  @SerializedName("H")
  protected long timestamp;

  /**
   * Defaults give identity transform and texture matrices, full volume and opacity, speed and
   * stretch of 1, texture ids of -1, a black gradient and an empty overlap. trackDuration starts
   * at 0, so an overlap set before setSpeed or updateTrackDuration is clamped to 0.
   */
  public VideoClip() {
    startTime = 0;
    endTime = 0;
    cutStart = 0;
    cutEnd = 0;
    trimOffset = 0;
    transitionDuration = 0;

    rawDuration = 0;
    sourceDuration = 0;
    volume = 1f;

    adjustParams = new CropInfo();
    gpuFilter = new FilterProperty();
    rotation = 0;
    reversed = false;
    muted = false;
    opacity = 1f;

    rotationOffset = 0;

    textureId = -1;
    overlayTextureId = -1;

    layerIndex = 0;

    position = new PointF();
    transformMatrix = new float[16];
    textureMatrix = new float[16];
    stretchRatio = 1.0;
    speed = 1f;
    colorIndex = 0;
    gradientColors = new int[] {Color.BLACK, Color.BLACK};

    trackDuration = 0;
    overlapInfo = new OverlapInfo();
    GlMatrixUtils.setIdentity(transformMatrix);
    GlMatrixUtils.setIdentity(textureMatrix);
  }

  /**
   * this() runs first so the 16-entry matrix arrays exist before copyFields copies into them; the
   * source's overlap info is copied too.
   */
  public VideoClip(VideoClip clip) {
    this();
    copyFields(clip, false);
  }

  /**
   * With clearOverlapInfo true the new clip keeps the empty OverlapInfo from this(), but still
   * takes the source's trackDuration.
   */
  public VideoClip(VideoClip clip, boolean clearOverlapInfo) {
    this();
    copyFields(clip, clearOverlapInfo);
  }

  public VideoFileInfo getFileInfo() {
    return fileInfo;
  }

  public VideoFileInfo getMediaInfo() {
    return getFileInfo();
  }

  public long getStartTime() {
    return startTime;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public long getCutStart() {
    return cutStart;
  }

  public void setCutStart(long cutStart) {
    this.cutStart = cutStart;
  }

  public long getCutEnd() {
    return cutEnd;
  }

  public void setCutEnd(long cutEnd) {
    this.cutEnd = cutEnd;
  }

  public long getTrimOffset() {
    return trimOffset;
  }

  public void setTrimOffset(long trimOffset) {
    this.trimOffset = trimOffset;
  }

  public long getTransitionDuration() {
    return transitionDuration;
  }

  public void setTransitionDuration(long transitionDuration) {
    this.transitionDuration = transitionDuration;
  }

  /**
   * Example: rawDuration 3,000,000 at speed 2 gives 1,500,000, truncated toward zero; a speed of 0
   * with a positive rawDuration divides to infinity and the cast yields Long.MAX_VALUE.
   */
  public long getDuration() {
    return (long) ((double) rawDuration / speed);
  }

  public void setRawDuration(long rawDuration) {
    this.rawDuration = rawDuration;
  }

  public long getSourceDuration() {
    return sourceDuration;
  }

  public void setSourceDuration(long sourceDuration) {
    this.sourceDuration = sourceDuration;
  }

  public float getVolume() {
    return volume;
  }

  public void setVolume(float volume) {
    this.volume = volume;
  }

  public CropInfo getAdjustParams() {
    return adjustParams;
  }

  public void setAdjustParams(CropInfo adjustParams) {
    this.adjustParams = adjustParams;
  }

  public FilterProperty getGpuFilter() {
    return gpuFilter;
  }

  public void setGpuFilter(FilterProperty gpuFilter) {
    this.gpuFilter = gpuFilter;
    // The filter is kept by reference and disabled on assignment, so a null argument throws
    // NullPointerException here.
    this.gpuFilter.setEnabled(false);
  }

  public int getRotation() {
    return rotation;
  }

  public void setRotation(int rotation) {
    this.rotation = rotation;
  }

  public boolean isReversed() {
    return reversed;
  }

  public boolean isMuted() {
    return muted;
  }

  public int getRotationOffset() {
    return rotationOffset;
  }

  public int getTextureId() {
    return textureId;
  }

  public void setTextureId(int textureId) {
    this.textureId = textureId;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public float[] getTransformMatrix() {
    return transformMatrix;
  }

  public float[] getTextureMatrix() {
    return textureMatrix;
  }

  public int getLayerIndex() {
    return layerIndex;
  }

  /**
   * fileInfo has no setter and the default constructor leaves it null, so this and the other
   * fileInfo readers need it filled by Gson or by a copy.
   */
  public int getVideoWidth() {
    return fileInfo.getWidth();
  }

  public int getVideoHeight() {
    return fileInfo.getHeight();
  }

  /**
   * Width over height as a float, e.g. 1920 by 1080 gives about 1.778; a height of 0 gives
   * infinity or NaN instead of an exception.
   */
  public float getAspectRatio() {
    return (float) getVideoWidth() / getVideoHeight();
  }

  public int getFileRotation() {
    return fileInfo != null ? fileInfo.getRotation() : 0;
  }

  public double getStretchRatio() {
    return stretchRatio;
  }

  public void setStretchRatio(double ratio) {
    stretchRatio = ratio;
  }

  public float getOpacity() {
    return opacity;
  }

  public int getColorIndex() {
    return colorIndex;
  }

  public void setColorIndex(int colorIndex) {
    this.colorIndex = colorIndex;
  }

  /**
   * fileInfo, path and gradientColors are shared by reference with the source; overlapInfo,
   * adjustParams and gpuFilter are replaced by copies or clones, and both matrices are copied
   * entry by entry into this clip's own arrays.
   */
  private void copyFields(VideoClip that, boolean clearOverlapInfo) {
    stretchRatio = that.stretchRatio;
    fileInfo = that.fileInfo;
    sourceDuration = that.sourceDuration;
    startTime = that.startTime;
    endTime = that.endTime;
    timestamp = that.timestamp;

    cutStart = that.cutStart;
    cutEnd = that.cutEnd;

    trimOffset = that.trimOffset;
    transitionDuration = that.transitionDuration;
    rawDuration = that.rawDuration;
    volume = that.volume;
    rotation = that.rotation;
    reversed = that.reversed;
    muted = that.muted;
    opacity = that.opacity;
    textureId = that.textureId;
    overlayTextureId = that.overlayTextureId;
    speed = that.speed;
    rotationOffset = that.rotationOffset;
    layerIndex = that.layerIndex;
    path = that.path;
    colorIndex = that.colorIndex;
    gradientColors = that.gradientColors;
    trackDuration = that.trackDuration;
    // A null source overlap leaves the current one in place, as does clearOverlapInfo being true.
    if (!clearOverlapInfo) {
      overlapInfo = that.overlapInfo != null ? that.overlapInfo.copy() : overlapInfo;
      trackDuration = that.trackDuration;
    }
    try {
      adjustParams = (CropInfo) that.adjustParams.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    try {
      gpuFilter = (FilterProperty) that.gpuFilter.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    // arraycopy copies as many entries as this clip's arrays hold, 16 after the default
    // constructor, so each source matrix needs at least that many.
    System.arraycopy(that.transformMatrix, 0, transformMatrix, 0, transformMatrix.length);
    System.arraycopy(that.textureMatrix, 0, textureMatrix, 0, textureMatrix.length);
  }

  /**
   * Copies every field copyFields handles, including a copy of the source overlap info.
   */
  public void copyFrom(VideoClip clip) {
    copyFields(clip, false);
  }

  public float getSpeed() {
    return speed;
  }

  /**
   * The new duration feeds updateTrackDuration at once, but the overlap already stored is not
   * re-clamped.
   */
  public void setSpeed(float speed) {
    this.speed = speed;
    updateTrackDuration();
  }

  /**
   * Needs fileInfo set, like the size getters.
   */
  public boolean isImage() {
    return fileInfo.isImage();
  }

  public int[] getGradientColors() {
    return gradientColors;
  }

  public void setGradientColors(int[] gradientColors) {
    this.gradientColors = gradientColors;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  /**
   * Mode and flag are copied into this clip's own OverlapInfo instead of keeping the argument, and
   * null stands for an empty overlap. The duration is the argument's effective getDuration capped
   * by trackDuration: a pending 1,500,000 with trackDuration 1,000,000 stores 1,000,000, while
   * mode 0 stores 0.
   */
  public void setOverlapInfo(OverlapInfo overlapInfo) {
    OverlapInfo pendingInfo = overlapInfo != null ? overlapInfo : new OverlapInfo();
    long pendingDuration = pendingInfo.getDuration();
    this.overlapInfo.setDuration(Math.min(pendingDuration, trackDuration));
    this.overlapInfo.setModeAndNoTrackCross(pendingInfo.getMode(), pendingInfo.isNoTrackCross());
  }

  public OverlapInfo getOverlapInfo() {
    return overlapInfo;
  }

  public long getTrackDuration() {
    return trackDuration;
  }

  private void setTrackDuration(long trackDuration) {
    this.trackDuration = trackDuration;
  }

  /**
   * A duration under 11 steps (1,100,000) gets no overlap room. Otherwise the result is half of
   * what remains after 5 steps, capped at maxDuration and floored to a whole step: 3,050,000 gives
   * (3,050,000 - 500,000) / 2 = 1,275,000, floored to 1,200,000. The cap of 5,000,000 is reached
   * from a duration of 10,500,000.
   */
  public void updateTrackDuration() {
    long duration = getDuration();
    if (duration < 11 * durationStep) {
      setTrackDuration(0);
    } else {
      long actualDuration = Math.min((duration - 5 * durationStep) / 2, maxDuration);
      actualDuration = (long) (Math.floor(actualDuration * 1.0 / durationStep) * durationStep);
      setTrackDuration(actualDuration);
    }
  }

  /**
   * Overlap fields start at 0 and false and are overwritten only for a valid overlap; fileInfo
   * must be set. mData keeps a reference back to this clip.
   */
  public VideoClipProperty toVideoClipProperty() {
    VideoClipProperty property = new VideoClipProperty();
    property.startTime = startTime;
    property.endTime = endTime;
    property.overlapDuration = 0;
    property.noTrackCross = false;
    property.volume = volume;
    property.speed = speed;
    property.path = fileInfo.getPath();
    property.isImage = isImage();
    property.hasAudio = fileInfo.hasAudio();

    OverlapInfo overlapInfo = getOverlapInfo();
    if (overlapInfo.isOverlapValid()) {
      property.overlapDuration = overlapInfo.getDuration();
      property.noTrackCross = overlapInfo.isNoTrackCross();
    }
    property.mData = this;
    return property;
  }

  /**
   * JSON keys for the fields above; renaming one means JSON written under the old key no longer
   * maps onto that field.
   */
  public static class Properties {
    public static final String ADJUST_PARAMS = "MCI_11";
    public static final String GPU_FILTER = "MCI_12";
    public static final String ROTATION = "MCI_13";
    public static final String REVERSED = "MCI_14";
    public static final String MUTED = "MCI_15";
    public static final String OPACITY = "MCI_16";
    public static final String ROTATION_OFFSET = "MCI_17";
    public static final String TEXTURE_ID = "MCI_18";
    public static final String OVERLAY_TEXTURE_ID = "MCI_19";
    public static final String LAYER_INDEX = "MCI_20";
    public static final String POSITION = "MCI_21";
    public static final String TRANSFORM_MATRIX = "MCI_22";
    public static final String TEXTURE_MATRIX = "MCI_23";
    public static final String STRETCH_RATIO = "MCI_24";
    public static final String SPEED = "MCI_25";
    public static final String PATH = "MCI_26";
    public static final String COLOR_INDEX = "MCI_27";
    public static final String GRADIENT_COLOR = "MCI_28";
    public static final String FILE_INFO = "MCI_1";
    public static final String START_TIME = "MCI_2";
    public static final String END_TIME = "MCI_3";
    public static final String CUT_START = "MCI_4";
    public static final String CUT_END = "MCI_5";
    public static final String TRIM_OFFSET = "MCI_6";
    public static final String TRANSITION_DURATION = "MCI_7";
    public static final String DURATION = "MCI_8";
    public static final String SOURCE_DURATION = "MCI_9";
    public static final String VOLUME = "MCI_10";
    public static final String TRACK_DURATION = "MCI_29";
    public static final String OVERLAP_INFO = "MCI_30";
  }
}
