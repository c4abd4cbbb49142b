/*
 * Saved settings for one shader effect, written by Gson under EP_ keys. They hold the effect's
 * class name, which ShaderEffectFilter.createFilter turns into a filter, plus a level index,
 * intensity, version, an enabled flag and an extra name. getFilterLevel maps the stored index to a
 * FilterLevel. equals treats two properties as the same effect when both the class name and the
 * level index match.
 */
package jp.co.cyberagent.android.gpuimage.property;

import android.text.TextUtils;

import java.io.Serializable;

import jp.co.cyberagent.android.gpuimage.FilterLevel;

public class EffectProperty implements Serializable, Cloneable {
    /**
     * Shared instance with a null class name, so isEmpty returns true for it.
     */
    public static final EffectProperty DEFAULT = new EffectProperty();

    @com.google.gson.annotations.SerializedName(value = "EP_01")
    private int version = 0;

    @com.google.gson.annotations.SerializedName(value = "EP_02")
    private String className;

    @com.google.gson.annotations.SerializedName(value = "EP_03")
    private float intensity = 0.0f;

    @com.google.gson.annotations.SerializedName(value = "EP_04")
    private int levelIndex = 0;

    @com.google.gson.annotations.SerializedName(value = "EP_05")
    private boolean enabled;

    @com.google.gson.annotations.SerializedName(value = "EP_06")
    private String extraName;

    private transient float frameTime;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, a field-by-field shallow copy. That is enough here, because the
        // fields are primitives and immutable Strings.
        return copy();
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public FilterLevel getFilterLevel() {
        // Index 0, and any value outside 0 to 2 such as 7 or -1, falls back to LEVEL_1.
        switch (levelIndex) {
            case 1:
                return FilterLevel.LEVEL_2;
            case 2:
                return FilterLevel.LEVEL_3;
            case 0:
            default:
                return FilterLevel.LEVEL_1;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof EffectProperty) {
            // Only the class name and level index are compared; intensity, version, enabled and
            // extraName are ignored. Through TextUtils.equals, two null names count as equal.
            return TextUtils.equals(className, ((EffectProperty) obj).className) &&
                    levelIndex == ((EffectProperty) obj).levelIndex;
        }
        return false;
    }

    @Override
    public String toString() {
        return "EffectProperty{" +
                "mEffortClassName=" + className +
                '}';
    }

    public EffectProperty copy() throws CloneNotSupportedException {
        return (EffectProperty) super.clone();
    }

    public boolean isEmpty() {
        // A property with no class name is empty; createFilter also returns null for that case.
        return className == null;
    }

    public void setExtraName(String name) {
        extraName = name;
    }

    public String getExtraName() {
        return extraName;
    }

    /**
     * Time of the frame the effect is drawn on, in seconds. Only the renderer uses it: it is not
     * saved and not compared.
     */
    public float getFrameTime() {
        return frameTime;
    }

    public void setFrameTime(float frameTime) {
        this.frameTime = frameTime;
    }
}
