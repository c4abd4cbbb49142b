/*
 * Five control points of one tone curve, each a level paired with an input, with defaults of 0,
 * 25, 50, 75 and 100 for both. isDefault, equals and toString use only the level fields. The input
 * fields are just stored and serialized, and clone copies all of them.
 */
package jp.co.cyberagent.android.gpuimage.property;

import java.io.Serializable;

public class CurvesValue implements Serializable, Cloneable {

    /**
     * With the defaults, each level equals its input. Gson writes the CV_ keys and also reads the
     * single-letter alternates.
     */
    @com.google.gson.annotations.SerializedName(value = "CV_0", alternate = {"a"})
    public float blacksLevel = 0;
    @com.google.gson.annotations.SerializedName(value = "CV_1", alternate = {"b"})
    public float shadowsLevel = 25;
    @com.google.gson.annotations.SerializedName(value = "CV_2", alternate = {"c"})
    public float midtonesLevel = 50;
    @com.google.gson.annotations.SerializedName(value = "CV_3", alternate = {"d"})
    public float highlightsLevel = 75;
    @com.google.gson.annotations.SerializedName(value = "CV_4", alternate = {"e"})
    public float whitesLevel = 100;
    @com.google.gson.annotations.SerializedName(value = "CV_5", alternate = {"f"})
    public float blacksInput = 0;
    @com.google.gson.annotations.SerializedName(value = "CV_6", alternate = {"g"})
    public float shadowsInput = 25;
    @com.google.gson.annotations.SerializedName(value = "CV_7", alternate = {"h"})
    public float midtonesInput = 50;
    @com.google.gson.annotations.SerializedName(value = "CV_8", alternate = {"i"})
    public float highlightsInput = 75;
    @com.google.gson.annotations.SerializedName(value = "CV_9", alternate = {"j"})
    public float whitesInput = 100;

    public boolean isDefault() {
        // Compares each level with its default within 0.00001, so a midtonesLevel of 50.000004
        // still counts as default. Inputs moved away from their defaults do not make the curve
        // non-default.
        return (
                Math.abs(blacksLevel - 0) < 0.00001
                        && Math.abs(shadowsLevel - 25) < 0.00001
                        && Math.abs(midtonesLevel - 50) < 0.00001
                        && Math.abs(highlightsLevel - 75) < 0.00001
                        && Math.abs(whitesLevel - 100) < 0.00001
        );
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof CurvesValue) {
            // The tolerance here is 0.0005, looser than in isDefault, so levels of 25.0 and
            // 25.0004 compare equal. Two curves that differ only in their inputs are also equal.
            return (
                    Math.abs(blacksLevel - ((CurvesValue) obj).blacksLevel) < 0.0005f
                            && Math.abs(shadowsLevel - ((CurvesValue) obj).shadowsLevel) < 0.0005f
                            && Math.abs(midtonesLevel - ((CurvesValue) obj).midtonesLevel) < 0.0005f
                            && Math.abs(highlightsLevel - ((CurvesValue) obj).highlightsLevel) < 0.0005f
                            && Math.abs(whitesLevel - ((CurvesValue) obj).whitesLevel) < 0.0005f
            );
        }
        return false;
    }

    @Override
    public String toString() {
        return "CurvesValue{" +
                "blacksLevel=" + blacksLevel +
                ", shadowsLevel=" + shadowsLevel +
                ", midtonesLevel=" + midtonesLevel +
                ", highlightsLevel=" + highlightsLevel +
                ", whitesLevel=" + whitesLevel +
                '}';
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // A shallow copy is a full copy here, because every field is a primitive float.
        return super.clone();
    }
}
