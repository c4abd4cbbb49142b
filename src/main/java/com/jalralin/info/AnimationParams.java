/*
 * Animation settings serialized by Gson under the short keys AP_0 to AP_6, with a half-second
 * default duration; clone copies every field, since all of them are primitives.
 */
package com.jalralin.info;

import com.google.gson.annotations.SerializedName;

import java.util.concurrent.TimeUnit;

public class AnimationParams implements Cloneable{

    @SerializedName("AP_0")
    public int startOffset = 0;

    @SerializedName("AP_1")
    public int endOffset = 0;

    @SerializedName("AP_2")
    public int animationType = 0;

    /**
     * TimeUnit gives 1,000,000 microseconds per second, so the default is 500,000.
     */
    @SerializedName("AP_3")
    public long durationMicros = TimeUnit.SECONDS.toMicros(1) / 2;

    @SerializedName("AP_4")
    public float scaleX;

    @SerializedName("AP_5")
    public float scaleY;

    @SerializedName("AP_6")
    public long timeOffset;


    @Override
    public Object clone() throws CloneNotSupportedException {
        return (AnimationParams) super.clone();
    }
}
