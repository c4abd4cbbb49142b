/*
 * Carries a clip's editing settings as public fields and flattens them into an Android Bundle
 * under short letter keys, which toString then renders as text. toBundle is the only place that
 * maps fields to keys, and every field here has a key there. toString builds on toBundle, so a new
 * field shows up in the text only after it is given a key in toBundle.
 */
package com.jalralin.instashot.data;

import android.annotation.SuppressLint;
import android.os.Bundle;

import java.util.Arrays;

@SuppressLint("NewApi")
public class ClipSettings {

    public String tag;
    public String sourcePath;
    public String outputPath;

    public int[] cropIndices;
    public float volume;
    public float speed;
    public long durationMs;
    public boolean mirrored;
    public boolean flipped;
    public int rotation;
    public float scale;
    public float opacity;
    public float offsetX;
    public float offsetY;
    public int filterType;
    public int effectType;
    public int colorR;
    public int colorG;
    public int colorB;
    public int colorA;
    public int alpha;
    public int width;
    public int height;

    public long startTimeUs;
    public long endTimeUs;

    public int maskType;
    public boolean isReversed;

    public int[] keyframes;

    public String text;
    public String label;
    public int styleId;
    public int[] styleValues;
    public int layerIndex;
    public int sortOrder;
    public int blendMode;

    public int fontSize;
    public String fontName;

    public String textColor;
    public String shadowColor;
    public int shadowRadius;
    public int shadowOffset;
    public float letterSpacing;
    public int lineSpacing;
    public float[] matrixValues;

    public boolean isLocked;
    public boolean isHidden;

    public float matrixScale;
    public float[] transformValues;

    // Writes every non-null bundle entry as key:value, each followed by "INSHOT_SPLITER"
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        Bundle bundle = toBundle();
        // Key order comes from bundle.keySet(), so it need not match the order of the puts in
        // toBundle and should not be relied on.
        for(String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Null String fields were still put under their key, and Bundle.get returns null for
            // them; skipping here keeps them out of the text entirely.
            if (value == null) continue;

            // Arrays go through Arrays.toString because appending the array object would print its
            // type and identity hash; keyframes {1, 2} become "U:[1, 2]INSHOT_SPLITER".
            if (value instanceof int[]) {
                buffer.append(key).append(':').append(Arrays.toString((int[])value)).append("INSHOT_SPLITER");
            }
            else if ((value instanceof float[])) {
                buffer.append(key).append(':').append(Arrays.toString((float[])value)).append("INSHOT_SPLITER");
            }
            else {
                // Boxed primitives and Strings append through their own toString, so rotation 90
                // gives "K:90INSHOT_SPLITER" and mirrored gives "L:falseINSHOT_SPLITER" by
                // default.
                buffer.append(key).append(':').append(bundle.get(key)).append("INSHOT_SPLITER");
            }
        }

        return buffer.toString();
    }

    /**
     * Primitive fields are written unconditionally, so even a fresh object yields entries such as
     * D:0 and G:0.0.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();

        bundle.putString("A", sourcePath);
        bundle.putString("B", outputPath);
        bundle.putString("C", tag);
        bundle.putInt("D", filterType);
        bundle.putInt("E", effectType);
        bundle.putFloat("F", volume);
        bundle.putFloat("G", speed);
        bundle.putString("H", label);
        bundle.putLong("I", startTimeUs);
        bundle.putLong("J", endTimeUs);
        bundle.putInt("K", rotation);
        bundle.putBoolean("L", mirrored);
        bundle.putBoolean("M", flipped);
        bundle.putInt("N", layerIndex);
        bundle.putFloat("O", scale);
        bundle.putFloat("P", offsetX);
        bundle.putFloat("Q", offsetY);
        bundle.putInt("R", blendMode);
        bundle.putInt("S", width);
        bundle.putInt("T", height);
        // Array keys are set only for non-null arrays, so readers of U, A1, A5, A16 and A18 must
        // expect them to be absent.
        if (keyframes != null) bundle.putIntArray("U", keyframes);
        bundle.putInt("V", colorR);
        bundle.putInt("W", colorG);
        bundle.putInt("X", colorB);
        bundle.putInt("Y", colorA);
        bundle.putInt("Z", alpha);
        if (cropIndices != null) bundle.putIntArray("A1", cropIndices);

        bundle.putString("A3", text);
        bundle.putInt("A4", styleId);
        // Style values are kept only with a chosen style: when styleId is 0 they are dropped even
        // if the array is set.
        if (styleId != 0 && styleValues != null) bundle.putIntArray("A5", styleValues);
        bundle.putInt("A6", fontSize);
        bundle.putString("A7", fontName);
        bundle.putString("A11", shadowColor);
        bundle.putString("A12", textColor);
        bundle.putInt("A13", shadowRadius);
        bundle.putInt("A14", shadowOffset);
        bundle.putInt("A15", lineSpacing);
        bundle.putFloat("A19", matrixScale);
        if (matrixValues != null) bundle.putFloatArray("A16", matrixValues);
        bundle.putFloat("A17", opacity);
        if (transformValues != null) bundle.putFloatArray("A18", transformValues);
        bundle.putFloat("A10", letterSpacing);

        bundle.putInt("A20", maskType);
        bundle.putInt("A21", sortOrder);
        bundle.putBoolean("A22", isLocked);
        bundle.putBoolean("A24", isReversed);
        bundle.putBoolean("A23", isHidden);
        bundle.putLong("A25", durationMs);
        return bundle;
    }
}
