/*
 * Saved settings for one image adjustment, written by Gson under FP_ keys. They hold numeric
 * values such as brightness, contrast, warmth and vignette, an optional lookup table given by a
 * LUT name or a file path, and a set of tone curves. The multiplicative values (contrast,
 * saturation, highlights, shadows, exposure and green) are neutral at 1.0, and the rest are
 * neutral at 0. equals, isNeutral and isDefault compare floats within 0.0005 rather than exactly.
 * clone deep-copies the curves, and reset returns the numeric adjustments to neutral without
 * touching the lookup table or the curves.
 */
package jp.co.cyberagent.android.gpuimage.property;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

public class FilterProperty implements Serializable, Cloneable {
    /**
     * Shared instance built from the field defaults. It is neutral and has no lookup, so isDefault
     * returns true for it.
     */
    public static final FilterProperty DEFAULT = new FilterProperty();
    /**
     * The keys, not the field order, tie the fields to saved data: alpha uses FP_30, lightAlpha
     * FP_7 and highlightsTint FP_16. Renaming or reusing a key stops existing JSON from being read
     * into the right field.
     */
    @com.google.gson.annotations.SerializedName(value = "FP_1")
    private int type = 0;
    @com.google.gson.annotations.SerializedName(value = "FP_2")
    private int subType = 0;
    @com.google.gson.annotations.SerializedName(value = "FP_3")
    private float brightness;
    @com.google.gson.annotations.SerializedName(value = "FP_4")
    private float contrast = 1.0f;
    @com.google.gson.annotations.SerializedName(value = "FP_5")
    private float hue;
    @com.google.gson.annotations.SerializedName(value = "FP_6")
    private float saturation = 1.0f;
    @com.google.gson.annotations.SerializedName(value = "FP_30")
    private float alpha;

    @com.google.gson.annotations.SerializedName(value = "FP_8")
    private float warmth;

    @com.google.gson.annotations.SerializedName(value = "FP_9")
    private float fade;

    @com.google.gson.annotations.SerializedName(value = "FP_10")
    private float highlights = 1.0f;
    @com.google.gson.annotations.SerializedName(value = "FP_11")
    private float shadows = 1.0f;

    @com.google.gson.annotations.SerializedName(value = "FP_12")
    private float vignette;
    @com.google.gson.annotations.SerializedName(value = "FP_13")
    private float grain;
    @com.google.gson.annotations.SerializedName(value = "FP_14")
    private float sharpen;
    @com.google.gson.annotations.SerializedName(value = "FP_15")
    private float shadowsTint;
    @com.google.gson.annotations.SerializedName(value = "FP_7")
    private float lightAlpha;
    @com.google.gson.annotations.SerializedName(value = "FP_17")
    private int shadowsTintColor;
    @com.google.gson.annotations.SerializedName(value = "FP_18")
    private int highlightsTintColor;
    @com.google.gson.annotations.SerializedName(value = "FP_19")
    private float exposure = 1.0f;
    /**
     * grainSize defaults to 2.3. Unlike grain, it is neither compared in equals nor checked by
     * isNeutral.
     */
    @com.google.gson.annotations.SerializedName(value = "FP_20")
    private float grainSize = 2.3f;
    @com.google.gson.annotations.SerializedName(value = "FP_21")
    private float vibrance = 0.0f;
    @com.google.gson.annotations.SerializedName(value = "FP_27")
    private float green = 1.0f;
    @com.google.gson.annotations.SerializedName(value = "FP_22")
    private String lutName;
    @com.google.gson.annotations.SerializedName(value = "FP_23")
    private int lutMode = 0;
    @com.google.gson.annotations.SerializedName(value = "FP_24")
    private boolean inverted = false;
    @com.google.gson.annotations.SerializedName(value = "FP_25")
    private String lookupPath = null;
    @com.google.gson.annotations.SerializedName(value = "FP_26")
    private boolean enabled = false;

    /**
     * Also read from the key B. It starts as a default CurvesToolValue, which equals, isNeutral
     * and clone dereference without a null check.
     */
    @com.google.gson.annotations.SerializedName(value = "FP_28", alternate = {"B"})
    private CurvesToolValue curvesToolValue = new CurvesToolValue();
    @com.google.gson.annotations.SerializedName(value = "FP_16")
    private float highlightsTint;
    private transient float frameTime;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLookupPath() {
        return lookupPath;
    }

    public void setLookupPath(String lookupPath) {
        this.lookupPath = lookupPath;
    }

    /**
     * Cuts at the first dot anywhere in the string. So lut.v2.png gives lut, dir.x/warm.png gives
     * dir, and a string without a dot is returned unchanged.
     */
    public String stripExtension(String str) {
        if (str == null) {
            return null;
        }
        int pos = str.indexOf(".");//will break on two dots in the path
        if (pos != -1) {
            return str.substring(0, pos);
        }
        return str;
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getContrast() {
        return contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public float getHue() {
        return hue;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public float getWarmth() {
        return warmth;
    }

    public void setWarmth(float warmth) {
        this.warmth = warmth;
    }

    public float getGreen() {
        return green;
    }

    public void setGreen(float green) {
        this.green = green;
    }

    public float getFade() {
        return fade;
    }

    public void setFade(float fade) {
        this.fade = fade;
    }

    public float getHighlights() {
        return highlights;
    }

    public void setHighlights(float highlights) {
        this.highlights = highlights;
    }

    public float getShadows() {
        return shadows;
    }

    public void setShadows(float shadows) {
        this.shadows = shadows;
    }

    public float getVignette() {
        return vignette;
    }

    public void setVignette(float vignette) {
        this.vignette = vignette;
    }

    public float getGrain() {
        return grain;
    }

    public void setGrain(float grain) {
        this.grain = grain;
    }

    public float getSharpen() {
        return sharpen;
    }

    public void setSharpen(float sharpen) {
        this.sharpen = sharpen;
    }

    public float getShadowsTint() {
        return shadowsTint;
    }

    public void setShadowsTint(float shadowsTint) {
        this.shadowsTint = shadowsTint;
    }

    public float getHighlightsTint() {
        return highlightsTint;
    }

    public void setHighlightsTint(float highlightsTint) {
        this.highlightsTint = highlightsTint;
    }

    public int getShadowsTintColor() {
        return shadowsTintColor;
    }

    public void setShadowsTintColor(int shadowsTintColor) {
        this.shadowsTintColor = shadowsTintColor;
    }

    public int getHighlightsTintColor() {
        return highlightsTintColor;
    }

    public void setHighlightsTintColor(int highlightsTintColor) {
        this.highlightsTintColor = highlightsTintColor;
    }

    public void setCurvesToolValue(CurvesToolValue curvesToolValue) {
        this.curvesToolValue = curvesToolValue;
    }

    public float getExposure() {
        return exposure;
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    public float getGrainSize() {
        return grainSize;
    }

    public void setGrainSize(float grainSize) {
        this.grainSize = grainSize;
    }

    public float getVibrance() {
        return vibrance;
    }

    public void setVibrance(float vibrance) {
        this.vibrance = vibrance;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * Name of the lookup table: its LUT name, else the file name of its path without the
     * extension (e.g. "table_abc"); null without a lookup table.
     */
    public String getName() {
        // A non-null lutName wins over the path, and when both are null the result is null.
        // Otherwise /data/luts/warm.cube becomes warm.cube through File.getName, and then warm.
        if (lutName != null || lookupPath == null) {
            return lutName;
        }
        return stripExtension(new File(lookupPath).getName());
    }

    /**
     * Time of the frame being filtered, in seconds. Only the renderer uses it: it is not saved and
     * not compared.
     */
    public float getFrameTime() {
        return frameTime;
    }

    public void setFrameTime(float frameTime) {
        this.frameTime = frameTime;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares floats within 0.0005; for the two int tint colours this amounts to exact
        // equality. type, subType, alpha, grainSize, vibrance, inverted, enabled and frameTime are
        // not compared. The curves must match through CurvesToolValue.equals, and the lookup
        // through sameLookup.
        if (obj != null && obj instanceof FilterProperty) {
            return (
                    Math.abs(brightness - ((FilterProperty) obj).brightness) < 0.0005f
                            && Math.abs(contrast - ((FilterProperty) obj).contrast) < 0.0005f
                            && Math.abs(hue - ((FilterProperty) obj).hue) < 0.0005f
                            && Math.abs(saturation - ((FilterProperty) obj).saturation) < 0.0005f
                            && Math.abs(lightAlpha - ((FilterProperty) obj).lightAlpha) < 0.0005f
                            && Math.abs(warmth - ((FilterProperty) obj).warmth) < 0.0005f
                            && Math.abs(green - ((FilterProperty) obj).green) < 0.0005f
                            && Math.abs(fade - ((FilterProperty) obj).fade) < 0.0005f
                            && Math.abs(highlights - ((FilterProperty) obj).highlights) < 0.0005f
                            && Math.abs(shadows - ((FilterProperty) obj).shadows) < 0.0005f
                            && Math.abs(vignette - ((FilterProperty) obj).vignette) < 0.0005f
                            && Math.abs(grain - ((FilterProperty) obj).grain) < 0.0005f
                            && Math.abs(sharpen - ((FilterProperty) obj).sharpen) < 0.0005f
                            && Math.abs(shadowsTint - ((FilterProperty) obj).shadowsTint) < 0.0005f
                            && Math.abs(highlightsTint - ((FilterProperty) obj).highlightsTint) < 0.0005f
                            && Math.abs(shadowsTintColor - ((FilterProperty) obj).shadowsTintColor) < 0.0005f
                            && Math.abs(highlightsTintColor - ((FilterProperty) obj).highlightsTintColor) < 0.0005f
                            && Math.abs(exposure - ((FilterProperty) obj).exposure) < 0.0005f
                            && curvesToolValue.equals(((FilterProperty) obj).curvesToolValue)
                            && sameLookup((FilterProperty) obj)
            );
        }
        return false;
    }

    private boolean sameLookup(FilterProperty obj) {
        // Paths are compared without their extension, so /luts/warm.png and /luts/warm.jpg name
        // the same lookup. lutName and lutMode must match exactly, and two null names count as
        // equal.
        return (
                TextUtils.equals(stripPathExtension(lookupPath), stripPathExtension(obj.lookupPath))
                        && TextUtils.equals(lutName, obj.lutName)
                        && lutMode == obj.lutMode
        );
    }

    private static String stripPathExtension(String path) {
        if (path == null) {
            return null;
        }
        // Only a dot after the last separator counts, so /luts/warm.png becomes /luts/warm while
        // /a.b/warm stays unchanged. With no dot, lastIndexOf gives -1, which is never greater
        // than the separator index (at least -1), so the path is returned whole.
        int dot = path.lastIndexOf('.');
        if (dot > path.lastIndexOf(File.separatorChar)) {
            return path.substring(0, dot);
        }
        return path;
    }

    @Override
    public String toString() {
        return "FilterProperty{" +
                "brightness=" + brightness +
                ", contrast=" + contrast +
                ", hue=" + hue +
                ", saturation=" + saturation +

                ", lightAlpha=" + lightAlpha +
                ", warmth=" + warmth +
                ", green=" + green +
                ", fade=" + fade +
                ", highlights=" + highlights +
                ", shadows=" + shadows +
                ", vignette=" + vignette +
                ", grain=" + grain +
                ", grainSize=" + grainSize +
                ", sharpen=" + sharpen +

                ", shadowsTintColor=" + shadowsTintColor +
                ", highlightsTintColor=" + highlightsTintColor +
                ", shadowsTint=" + shadowsTint +
                ", highlightTint=" + highlightsTint +

                ", curvesToolValue=" + curvesToolValue +
                '}';
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone shares the curves object, so the copy gets its own clone of it. The String
        // fields can stay shared, because Strings are immutable.
        FilterProperty copy = (FilterProperty) super.clone();
        copy.setCurvesToolValue((CurvesToolValue) curvesToolValue.clone());
        return copy;
    }

    /**
     * Returns every numeric adjustment to neutral. lookupPath, lutName, lutMode, the curves,
     * grainSize, vibrance, alpha, type and subType keep their values, so isNeutral can still be
     * false afterwards when the curves are not default.
     */
    public void reset() {
        exposure = 1.0f;
        brightness = 0f;
        hue = 0f;
        lightAlpha = 0f;
        warmth = 0f;
        green = 1.0f;
        fade = 0f;
        vignette = 0f;
        grain = 0f;
        sharpen = 0f;
        shadowsTint = 0f;
        shadowsTintColor = 0;
        highlightsTint = 0f;
        highlightsTintColor = 0;

        contrast = 1.0f;
        highlights = 1.0f;
        shadows = 1.0f;
        exposure = 1.0f;
        saturation = 1.0f;
    }

    public boolean isDefault() {
        // Default means neutral, with neither a lookup path nor a LUT name; lutMode is not
        // checked.
        return isNeutral() && lookupPath == null && lutName == null;
    }

    private boolean isNeutral() {
        // Each value must lie within 0.0005 of its neutral value, 0 or 1.0. A tint counts as
        // neutral when either its strength is near 0 or its colour is 0, so shadowsTint 0.6 with
        // shadowsTintColor 0 still passes. The lookup table plays no part here.
        return Math.abs(brightness) < 0.0005f
                && Math.abs(hue) < 0.0005f
                && Math.abs(lightAlpha) < 0.0005f
                && Math.abs(warmth) < 0.0005f
                && Math.abs(1.0f - green) < 0.0005f
                && Math.abs(fade) < 0.0005f
                && Math.abs(vignette) < 0.0005f
                && Math.abs(grain) < 0.0005f
                && Math.abs(sharpen) < 0.0005f
                && (Math.abs(shadowsTint) < 0.0005f || shadowsTintColor == 0)
                && (Math.abs(highlightsTint) < 0.0005f || highlightsTintColor == 0)
                && Math.abs(1.0f - contrast) < 0.0005f
                && Math.abs(1.0f - highlights) < 0.0005f
                && Math.abs(1.0f - shadows) < 0.0005f
                && Math.abs(1.0f - exposure) < 0.0005f
                && Math.abs(1.0f - saturation) < 0.0005f
                && curvesToolValue.isDefault()
                ;
    }

    public boolean hasSharpen() {
        // Only a positive sharpen counts; 0.0003 or any negative value gives false.
        return getSharpen() > 0.0005f;
    }

    public boolean hasExposureShift() {
        // Only exposure below 1.0 counts. An exposure of 0.8 gives 0.2, which exceeds 0.0005, so
        // the result is true; 1.2 gives -0.2 and false.
        return (1.0f - getExposure()) > 0.0005f;
    }

    public boolean isModified() {
        // Ignores the lookup table, so a property with a LUT and otherwise neutral values is not
        // modified, even though isDefault is false for it.
        return !isNeutral();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
