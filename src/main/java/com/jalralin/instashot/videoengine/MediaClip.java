/*
 * An effect-track clip that adds an effect kind, a pro type and an EffectProperty to the timed
 * base, saved by Gson under the short EC_ keys. copyFrom takes another clip's timing and effect
 * into this object, and equals and hashCode compare clips by timing and effect.
 */
package com.jalralin.instashot.videoengine;

import com.google.gson.annotations.SerializedName;

import jp.co.cyberagent.android.gpuimage.property.EffectProperty;

/**
 * A clip of the effect track: an effect played from startTime for duration (µs).
 */
public class MediaClip extends VideoClipInfo {

    /**
     * 0 for the clip that stands for "no effect".
     */
    @SerializedName("EC_1")
    public int subtype;

    @SerializedName("EC_2")
    public int proType;

    /**
     * Starts as a fresh property, so a new clip never has a null effect; only copyFrom can set it
     * to null.
     */
    @SerializedName("EC_3")
    public EffectProperty effectProperty = new EffectProperty();

    /**
     * The id is not copied, so this object stays a separate item in the track maps after taking
     * the other clip's values.
     */
    public void copyFrom(MediaClip that) {
        row = that.row;
        column = that.column;
        startTime = that.startTime;
        duration = that.duration;
        trimStart = that.trimStart;
        trimEnd = that.trimEnd;
        subtype = that.subtype;
        proType = that.proType;
        // When copy() refuses, both clips share one property object, and a change to one clip's
        // effect shows in the other.
        try {
            effectProperty = that.effectProperty != null ? that.effectProperty.copy() : null;
        } catch (CloneNotSupportedException e) {
            effectProperty = that.effectProperty;
        }
    }

    /**
     * Same timing, kind and effect.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaClip)) {
            return false;
        }
        MediaClip that = (MediaClip) obj;
        // Row, column, trims and id are ignored, so two clips with the same timing and effect on
        // different rows are equal.
        return startTime == that.startTime && duration == that.duration
                && subtype == that.subtype && proType == that.proType
                && (effectProperty == null ? that.effectProperty == null
                : effectProperty.equals(that.effectProperty));
    }

    @Override
    public int hashCode() {
        // Each long is folded into an int as Long.hashCode does; effectProperty is left out, so
        // equal clips still hash alike.
        int result = (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        result = 31 * result + subtype;
        result = 31 * result + proType;
        return result;
    }
}
