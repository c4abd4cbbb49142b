/*
 * A Gson-saved record of what the engine's probe reports about one media file: size, rotation,
 * durations and start times in seconds, codecs, frame rate, stream indexes and flags. The probe
 * fills it through the setters and clips read it through the getters. loadTimeMs is transient, so
 * it lives only in memory and in toString. setBasicInfoOnly also raises the image flag, isValid
 * asks only for a path and a video stream, and isReady checks that the file is still on the
 * device.
 */
package com.jalralin.instashot.videoengine;

import com.google.gson.annotations.SerializedName;

import java.io.File;

/**
 * What a probe learns about a media file. Durations and start times are in seconds, as the
 * engine reports them. Saved inside each clip of a draft.
 */
public class VideoFileInfo {

    /**
     * The VFI_ keys are what drafts store, so a field can be renamed freely but changing a key
     * stops saved drafts from filling that field.
     */
    @SerializedName("VFI_1")
    private String path;

    @SerializedName("VFI_2")
    private int width;

    @SerializedName("VFI_3")
    private int height;

    @SerializedName("VFI_4")
    private double duration;

    @SerializedName("VFI_5")
    private int rotation;

    @SerializedName("VFI_6")
    private double startTime;

    @SerializedName("VFI_7")
    private double videoStartTime;

    @SerializedName("VFI_8")
    private double audioStartTime;

    @SerializedName("VFI_9")
    private double videoDuration;

    @SerializedName("VFI_10")
    private double audioDuration;

    @SerializedName("VFI_11")
    private boolean hasAudio;

    @SerializedName("VFI_12")
    private boolean hasVideo;

    @SerializedName("VFI_13")
    private String audioCodec;

    @SerializedName("VFI_14")
    private String videoCodec;

    @SerializedName("VFI_15")
    private double frameRate;

    @SerializedName("VFI_16")
    private int gopSize;

    @SerializedName("VFI_17")
    private int videoBitRate;

    @SerializedName("VFI_18")
    private int audioBitRate;

    @SerializedName("VFI_19")
    private String infoString;

    @SerializedName("VFI_20")
    private boolean image;

    /**
     * Gson builds this class through its no-argument constructor, so a draft without this key
     * keeps -1 here.
     */
    @SerializedName("VFI_21")
    private int audioStreamIndex = -1;

    @SerializedName("VFI_22")
    private int videoStreamIndex = -1;

    /**
     * Never cleared together with image: see setBasicInfoOnly.
     */
    @SerializedName("VFI_23")
    private boolean basicInfoOnly;

    @SerializedName("VFI_24")
    private boolean seekable;

    /**
     * Not saved, so it reads 0 after a draft is loaded.
     */
    private transient long loadTimeMs;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * In seconds.
     */
    public double getDuration() {
        // Seconds, unlike the microseconds of the clip classes: 2.5 here is 2,500,000 µs.
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Where the file's streams start, in seconds.
     */
    public double getStartTime() {
        // Also in seconds; the separate video and audio start times are kept beside it but have no
        // getters.
        return startTime;
    }

    public void setStartTime(double startTime) {
        this.startTime = startTime;
    }

    public void setVideoStartTime(double videoStartTime) {
        this.videoStartTime = videoStartTime;
    }

    public void setAudioStartTime(double audioStartTime) {
        this.audioStartTime = audioStartTime;
    }

    public void setVideoDuration(double videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setAudioDuration(double audioDuration) {
        this.audioDuration = audioDuration;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public boolean hasVideoStream() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public double getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(double frameRate) {
        this.frameRate = frameRate;
    }

    public void setGopSize(int gopSize) {
        this.gopSize = gopSize;
    }

    public void setVideoBitRate(int videoBitRate) {
        this.videoBitRate = videoBitRate;
    }

    public void setAudioBitRate(int audioBitRate) {
        this.audioBitRate = audioBitRate;
    }

    public void setInfoString(String infoString) {
        this.infoString = infoString;
    }

    public boolean isImage() {
        return image;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public void setAudioStreamIndex(int audioStreamIndex) {
        this.audioStreamIndex = audioStreamIndex;
    }

    public int getVideoStreamIndex() {
        return videoStreamIndex;
    }

    public void setVideoStreamIndex(int videoStreamIndex) {
        this.videoStreamIndex = videoStreamIndex;
    }

    /**
     * Set for a still image read without the engine: size and rotation only. Such a file is an
     * image clip (isImage), as the engine's probe would say.
     */
    public void setBasicInfoOnly(boolean basicInfoOnly) {
        this.basicInfoOnly = basicInfoOnly;
        // image only ever turns on here: setBasicInfoOnly(true) and then setBasicInfoOnly(false)
        // leaves image true.
        this.image = this.image || basicInfoOnly;
    }

    public void setSeekable(boolean seekable) {
        this.seekable = seekable;
    }

    public void setLoadTimeMs(long loadTimeMs) {
        this.loadTimeMs = loadTimeMs;
    }

    /**
     * The engine found a video stream in the file.
     */
    public boolean isValid() {
        // An audio-only file is invalid even with a path; whether the file still exists is left to
        // isReady.
        return path != null && hasVideo;
    }

    /**
     * The file is on this device.
     */
    public boolean isReady() {
        // Touches the file system on each call; a draft whose file was moved or deleted gives
        // false here while isValid can still be true.
        return path != null && new File(path).exists();
    }

    @Override
    public String toString() {
        // Start times, stream indexes and bit rates are left out of this text.
        return "path=" + path + ", size=" + width + "x" + height + ", rotation=" + rotation
                + ", duration=" + duration + ", videoCodec=" + videoCodec + ", audioCodec="
                + audioCodec + ", frameRate=" + frameRate + ", image=" + image + ", loadTimeMs="
                + loadTimeMs;
    }
}
