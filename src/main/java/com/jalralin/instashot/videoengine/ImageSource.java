/*
 * Gson-mapped data for an image or image sequence: path, frame count, start and end times, vertex
 * and texture arrays, an imageLoader value and a scale that defaults to 1.
 */
package com.jalralin.instashot.videoengine;

import com.jalralin.info.AnimationParams;
import com.google.gson.annotations.SerializedName;

public class ImageSource {
    @SerializedName("b")
    public int count;
    @SerializedName("d")
    public long endTime;
    @SerializedName("h")
    public AnimationParams imageLoader;
    @SerializedName("a")
    public String path;
    @SerializedName("g_3")
    public float scale = 1.0f;
    @SerializedName("c")
    public long startTime;
    @SerializedName("f")
    public int[] textures;
    @SerializedName("e")
    public float[] vertices;
}
