/*
 * Holds the style settings for one piece of text: rotation, three opacities, outline, shadow,
 * label background and padding, text and label color arrays, font name, the text itself, letter
 * spacing and line multiplier. Gson annotations map each field to a short JSON key, and plain
 * accessors read and write the fields. reset restores drawing defaults. copyFrom and clone
 * duplicate a style with fresh color arrays. equals compares most fields, using a small tolerance
 * for floats.
 */
package com.jalralin.graphicproc.entity;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class TextStyle  implements Cloneable {
    /**
     * The TP_ and TI_ keys are the names used in the JSON form, so changing a key stops JSON
     * written under the old key from filling that field, while renaming only the Java field has no
     * such effect.
     */
    @SerializedName("TP_0")
    private int angle;
    @SerializedName("TP_1")
    private int opacity;
    @SerializedName("TP_2")
    private int borderColor;
    @SerializedName("TP_3")
    private float borderSize;
    @SerializedName("TP_4")
    private float shadowDx;
    @SerializedName("TP_5")
    private float shadowDy;
    @SerializedName("TP_6")
    private float shadowRadius;
    @SerializedName("TP_7")
    private int shadowColor;
    @SerializedName("TP_8")
    private int[] textColor;

    @SerializedName("TP_9")
    private int labelType;
    @SerializedName("TP_10")
    private int[] labelColor;
    @SerializedName("TP_11")
    private float labelRadius;
    @SerializedName("TP_12")
    private float labelBorder;
    @SerializedName("TP_13")
    private float[] labelPadding;
    @SerializedName("TP_14")
    private String text;
    @SerializedName("TP_15")
    private String fontName;
    @SerializedName("TP_16")
    private int opacityText;
    @SerializedName("TP_17")
    private int opacityLabel;

    /**
     * A style built with the default constructor starts with letterSpacing 0 and lineMult 1, while
     * every other field stays zero or null until reset or copyFrom fills it.
     */
    @SerializedName("TI_18")
    private float letterSpacing = 0.0f;
    @SerializedName("TI_19")
    private float lineMult = 1.0f;

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public float getBorderSize() {
        return borderSize;
    }

    public void setBorderSize(float borderSize) {
        this.borderSize = borderSize;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getLabelType() {
        return labelType;
    }

    public void setLabelType(int labelType) {
        this.labelType = labelType;
    }

    /**
     * Array getters and setters hand over the array object itself, so editing a returned or
     * passed-in array changes this style in place.
     */
    public int[] getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(int[] labelColor) {
        this.labelColor = labelColor;
    }

    public float getLabelRadius() {
        return labelRadius;
    }

    public void setLabelRadius(float labelRadius) {
        this.labelRadius = labelRadius;
    }

    public float getLabelBorder() {
        return labelBorder;
    }

    public void setLabelBorder(float labelBorder) {
        this.labelBorder = labelBorder;
    }

    public float[] getLabelPadding() {
        return labelPadding;
    }

    public void setLabelPadding(float[] labelPadding) {
        this.labelPadding = labelPadding;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public void setShadowDx(float shadowDx) {
        this.shadowDx = shadowDx;
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public void setShadowDy(float shadowDy) {
        this.shadowDy = shadowDy;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int[] getTextColor() {
        return textColor;
    }

    public void setTextColor(int[] textColor) {
        this.textColor = textColor;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getOpacityText() {
        return opacityText;
    }

    public void setOpacityText(int opacityText) {
        this.opacityText = opacityText;
    }

    public int getOpacityLabel() {
        return opacityLabel;
    }

    public void setOpacityLabel(int opacityLabel) {
        this.opacityLabel = opacityLabel;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public float getLineMult() {
        return lineMult;
    }

    public void setLineMult(float lineMult) {
        this.lineMult = lineMult;
    }

    /**
     * Overwrites every field with the values of other; a null other throws NullPointerException on
     * the first read. Strings and labelPadding are taken by reference, so labelPadding ends up
     * shared between both styles, while the two color arrays are copied below.
     */
    public void copyFrom(TextStyle other) {
        borderColor = other.borderColor;
        borderSize = other.borderSize;
        opacity = other.opacity;
        shadowColor = other.shadowColor;
        labelType = other.labelType;
        shadowRadius = other.shadowRadius;
        shadowDx = other.shadowDx;
        shadowDy = other.shadowDy;
        angle = other.angle;
        labelRadius = other.labelRadius;
        labelBorder = other.labelBorder;
        labelPadding = other.labelPadding;
        text = other.text;
        fontName = other.fontName;
        opacityText = other.opacityText;
        opacityLabel = other.opacityLabel;
        letterSpacing = other.letterSpacing;
        lineMult =other.lineMult;
        // Fresh arrays keep later in-place color edits on one style from showing up in the other;
        // a null array stays null rather than becoming empty.
        textColor = other.textColor != null ? Arrays.copyOf(other.textColor, other.textColor.length) : null;
        labelColor = other.labelColor != null ? Arrays.copyOf(other.labelColor, other.labelColor.length) : null;
    }

    /**
     * Leaves text, fontName and labelPadding as they are. Opacities go to 255, size-like values go
     * to 0, labelType goes to -1, labelColor goes to {0, 0} and both text colors go to white.
     */
    public void reset() {
        opacity = 255;
        opacityText = 255;
        opacityLabel = 255;
        borderSize = 0;
        borderColor = Color.BLACK;
        labelType = -1;
        labelColor = new int[]{0, 0};
        shadowRadius = 0;
        labelRadius = 0;
        labelBorder =0;
        shadowDx = 0;
        shadowDy = 0;
        shadowColor = Color.BLACK;
        textColor = new int[]{Color.WHITE, Color.WHITE};
        angle = 0;
        letterSpacing = 0.0f;
        lineMult = 1.0f;
    }

    /**
     * text, fontName, letterSpacing, lineMult and labelPadding are not compared, so two styles
     * that differ only in those count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TextStyle)) {
            return false;
        }
        TextStyle holder = (TextStyle) obj;

        // Float fields match within 0.001, so for example borderSize 2.0 equals 2.0005 but not
        // 2.002. Color arrays must match in length and every entry, and two null arrays count as
        // equal.
        return opacity == holder.opacity
                && Math.abs(borderSize - holder.borderSize) <= 0.0010
                && borderColor == holder.borderColor
                && labelType == holder.labelType
                && Math.abs(labelRadius - holder.labelRadius) <= 0.0010f
                && Math.abs(labelBorder - holder.labelBorder) <= 0.0010f
                && Math.abs(labelBorder - holder.labelBorder) <= 0.0010f
                && Arrays.equals(labelColor, holder.labelColor)
                && shadowColor == holder.shadowColor
                && Arrays.equals(textColor, holder.textColor)
                && angle == holder.angle
                && Math.abs(shadowRadius - holder.shadowRadius) <= 0.0010
                && Math.abs(shadowDx - holder.shadowDx) <= 0.0010
                && Math.abs(shadowDy - holder.shadowDy) <= 0.0010
                && opacityText == holder.opacityText
                && opacityLabel == holder.opacityLabel;
    }

    /**
     * Since this class implements Cloneable, super.clone copies every field and does not throw;
     * the color arrays are then replaced with copies, while labelPadding stays shared with the
     * source.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        TextStyle holder = (TextStyle) super.clone();
        if (labelColor != null) {
            holder.setLabelColor(Arrays.copyOf(labelColor, labelColor.length));
        }
        if (textColor != null) {
            holder.setTextColor(Arrays.copyOf(textColor, textColor.length));
        }
        return holder;
    }
}
