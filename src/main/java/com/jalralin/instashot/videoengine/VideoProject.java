package com.jalralin.instashot.videoengine;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.jalralin.graphicproc.graphicsitems.BaseItem;

import java.util.List;

/**
 * Video project will save clips and effects info
 */
@SuppressLint("NewApi")
public class VideoProject {

  /**
   * These one-letter names are the saved JSON keys; renaming one makes existing saves load that
   * field as its default.
   */
  /**
   * Prefix of the encoded-frame files (outputPath + ".h264" and + ".h").
   */
  @SerializedName("e")
  public String outputPath;
  /**
   * Length of the video, in microseconds.
   */
  @SerializedName("l")
  public long totalDuration;
  @SerializedName("f")
  public int width;
  @SerializedName("g")
  public int height;
  @SerializedName("m")
  public int quality;

  @SerializedName("q")
  public float speed;
  /**
   * Where the finished video is written.
   */
  @SerializedName("h")
  public String savePath;

  @SerializedName("n")
  public int layout;
  @SerializedName("a")
  public List<VideoClip> clips;

  /**
   * Gson uses the no-argument constructor, so this initializer still applies when "i" is missing
   * from the JSON.
   */
  @SerializedName("i")
  public boolean soundEnabled = true;
  @SerializedName("j")
  public boolean reversed = false;
  @SerializedName("k")
  public boolean stabilized = false;
  @SerializedName("c")
  public List<AudioClip> audioTracks;
  @SerializedName("d")
  public List<MediaClip> effects;
  @SerializedName("b")
  public List<ImageSource> images;

  @SerializedName("r")
  public int version;
  @SerializedName("v")
  public boolean watermarked;

  @SerializedName("o")
  public String mimeType;
  /**
   * A temporary file of the save, deleted with the encoded-frame files.
   */
  @SerializedName("p")
  public String encoder;
  @SerializedName("s")
  public int colorFormat;
  @SerializedName("t")
  public int bitrate;
  @SerializedName("u")
  public int frameRate;
  /**
   * The preview area the items were laid out in: left, top, right, bottom in pixels.
   */
  @SerializedName("w")
  public int[] displayParams;
  /**
   * Frames are rendered in the engine's GL context rather than in the frame writer's own.
   */
  @SerializedName("x")
  public boolean engineFirst;
  /**
   * Path of the watermark picture, null for none, and its place in the frame (left, top, width,
   * height as fractions of the frame).
   */
  @SerializedName("y")
  public String watermark;
  @SerializedName("z")
  public float[] watermarkParams;
  /**
   * Text and stickers drawn over the video. They stay in memory and are not part of the JSON.
   */
  public transient List<BaseItem> overlayItems;

  public VideoProject() {}

  @Override
  public String toString() {
    return toJson();
  }

  /**
   * Serializes the whole project, including all clips, tracks and effects; toString returns the
   * same text.
   */
  public String toJson() {
    return new Gson().toJson(this);
  }

  /**
   * Returns null both for null input and for any parse failure, so callers must check. The full
   * JSON is logged before parsing.
   */
  public static VideoProject fromJson(String json) {
    if (json == null) {
      return null;
    }
    Gson gson = new Gson();
    try {
      Log.e("", "json=" + json);
      return gson.fromJson(json, VideoProject.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
}
