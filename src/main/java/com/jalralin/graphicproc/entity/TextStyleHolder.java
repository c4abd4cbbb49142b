/*
 * Wraps a TextStyle and reports each change made through it to registered PropertyChangeListeners.
 * Every setter first copies the whole current style into backup, then writes the new value into
 * the wrapped style, then has fireChange send the property name with the old value read from
 * backup and the new value read from style. Getters read straight from the wrapped style and fire
 * nothing. The wrapped style is the very object passed to the constructor, so the holder and its
 * creator share one state.
 */
package com.jalralin.graphicproc.entity;

import com.jalralin.graphicproc.property.ExtendedPropertyChangeSupport;

import java.beans.PropertyChangeListener;

public class TextStyleHolder implements Cloneable {
    /**
     * Changes made directly on this object, rather than through the holder's setters, update
     * neither backup nor any listener.
     */
    private TextStyle style;
    // State of the style before the last change, used as the old value in change events
    private TextStyle backup;

    /**
     * Each holder has its own listener list, so a holder made by duplicate starts without the
     * listeners of its source.
     */
    private final transient ExtendedPropertyChangeSupport changeSupport = new ExtendedPropertyChangeSupport(this);

    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removeChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * backup starts as a copy so that it is a separate object from style; a null textStyle makes
     * copyFrom throw NullPointerException.
     */
    public TextStyleHolder(TextStyle textStyle) {
        style = textStyle;

        backup = new TextStyle();
        backup.copyFrom(style);
    }

    /**
     * Picks the fire method by property name and sends backup's value as old and style's value as
     * new; a name matching no case fires nothing. For example, setOpacity(128) on a style at 255
     * copies 255 into backup, stores 128, and fires "Opacity" with 255 to 128.
     */
    private void fireChange(String property) {
        switch (property) {
            case "BorderSize":
                changeSupport.fireFloatChange("BorderSize", backup.getBorderSize(), style.getBorderSize());
                break;
            case "BorderColor":
                changeSupport.firePropertyChange("BorderColor", backup.getBorderColor(), style.getBorderColor());
                break;
            case "LabelType":
                changeSupport.firePropertyChange("LabelType", backup.getLabelType(), style.getLabelType());
                break;
            case "LabelColor":
                changeSupport.fireArrayChange("LabelColor", backup.getLabelColor(), style.getLabelColor());
                break;
            case "ShadowColor":
                changeSupport.firePropertyChange("ShadowColor", backup.getShadowColor(), style.getShadowColor());
                break;
            case "ShadowRadius":
                changeSupport.fireFloatChange("ShadowRadius", backup.getShadowRadius(), style.getShadowRadius());
                break;
            case "ShadowDx":
                changeSupport.fireFloatChange("ShadowDx", backup.getShadowDx(), style.getShadowDx());
                break;
            case "ShadowDy":
                changeSupport.fireFloatChange("ShadowDy", backup.getShadowDy(), style.getShadowDy());
                break;
            case "Angle":
                changeSupport.firePropertyChange("Angle", backup.getAngle(), style.getAngle());
                break;
            case "Opacity":
                changeSupport.firePropertyChange("Opacity", backup.getOpacity(), style.getOpacity());
                break;
            case "OpacityText":
                changeSupport.firePropertyChange("OpacityText", backup.getOpacityText(), style.getOpacityText());
                break;
            case "OpacityLabel":
                changeSupport.firePropertyChange("OpacityLabel", backup.getOpacityLabel(), style.getOpacityLabel());
                break;
            case "TextProperty":
                changeSupport.firePropertyChange("TextProperty", backup, style);
                break;
            case "LetterSpacing":
                changeSupport.fireFloatChange("LetterSpacing", backup.getLetterSpacing(), style.getLetterSpacing());
                break;
            case "LineMult":
                changeSupport.fireFloatChange("LineMult", backup.getLineMult(), style.getLineMult());
                break;
            case "TextColor":
                changeSupport.fireArrayChange("TextColor", backup.getTextColor(), style.getTextColor());
                break;
            case "LabelRadius":
                changeSupport.fireFloatChange("LabelRadius", backup.getLabelRadius(), style.getLabelRadius());
                break;
            case "LabelBorder":
                changeSupport.fireFloatChange("LabelBorder", backup.getLabelBorder(), style.getLabelBorder());
                break;
            case "LabelPadding":
                changeSupport.firePropertyChange("LabelPadding", backup.getLabelPadding(), style.getLabelPadding());
                break;
        }
    }

    public int getOpacity() {
        return style.getOpacity();
    }

    public void setOpacityText(int opacity) {
        // The snapshot must come before the write; in the other order backup would already hold
        // the new value and the event would report no change.
        backup.copyFrom(style);
        style.setOpacityText(opacity);

        fireChange("OpacityText");
    }

    public int getOpacityText() {
        return style.getOpacityText();
    }

    public void setOpacityLabel(int opacityLabel) {
        backup.copyFrom(style);
        style.setOpacityLabel(opacityLabel);

        fireChange("OpacityLabel");
    }

    public int getOpacityLabel() {
        return style.getOpacityLabel();
    }

    public void setOpacity(int opacity) {
        backup.copyFrom(style);
        style.setOpacity(opacity);

        fireChange("Opacity");
    }

    public float getBorderSize() {
        return style.getBorderSize();
    }

    public void setBorderSize(float borderSize) {
        backup.copyFrom(style);
        style.setBorderSize(borderSize);

        fireChange("BorderSize");
    }

    public int getBorderColor() {
        return style.getBorderColor();
    }

    public void setBorderColor(int borderColor) {
        backup.copyFrom(style);
        style.setBorderColor(borderColor);

        fireChange("BorderColor");
    }

    public int getLabelType() {
        return style.getLabelType();
    }

    public void setLabelType(int labelType) {
        backup.copyFrom(style);
        style.setLabelType(labelType);

        fireChange("LabelType");
    }

    public int[] getLabelColor() {
        return style.getLabelColor();
    }

    /**
     * The array is stored as given, so later edits to the caller's array change the style with no
     * event. backup keeps its own copy of the previous colors, made by copyFrom.
     */
    public void setLabelColor(int[] labelColor) {
        backup.copyFrom(style);
        style.setLabelColor(labelColor);

        fireChange("LabelColor");
    }

    public void setLabelRadius(float labelRadius) {
        backup.copyFrom(style);
        style.setLabelRadius(labelRadius);

        fireChange("LabelRadius");
    }

    /**
     * Because copyFrom shares labelPadding, backup holds the previous array object here, and that
     * object is what the event reports as the old value.
     */
    public void setLabelPadding(float[] labelPadding) {
        backup.copyFrom(style);
        style.setLabelPadding(labelPadding);

        fireChange("LabelPadding");
    }

    public float getShadowRadius() {
        return style.getShadowRadius();
    }

    public void setShadowRadius(float shadowRadius) {
        backup.copyFrom(style);
        style.setShadowRadius(shadowRadius);

        fireChange("ShadowRadius");
    }

    public float getShadowDx() {
        return style.getShadowDx();
    }

    public void setShadowDx(float shadowDx) {
        backup.copyFrom(style);
        style.setShadowDx(shadowDx);

        fireChange("ShadowDx");
    }

    public float getShadowDy() {
        return style.getShadowDy();
    }

    public void setShadowDy(float shadowDy) {
        backup.copyFrom(style);
        style.setShadowDy(shadowDy);

        fireChange("ShadowDy");
    }

    public int getShadowColor() {
        return style.getShadowColor();
    }

    public void setShadowColor(int shadowColor) {
        backup.copyFrom(style);
        style.setShadowColor(shadowColor);

        fireChange("ShadowColor");
    }

    public int[] getTextColor() {
        return style.getTextColor();
    }

    public void setTextColor(int[] textColor) {
        backup.copyFrom(style);
        style.setTextColor(textColor);

        fireChange("TextColor");
    }

    public void setAngle(int angle) {
        backup.copyFrom(style);
        style.setAngle(angle);

        fireChange("Angle");
    }

    public float getLetterSpacing(){
        return style.getLetterSpacing();
    }

    public void setLetterSpacing(float letterSpacing) {
        backup.copyFrom(style);
        style.setLetterSpacing(letterSpacing);

        fireChange("LetterSpacing");
    }

    public float getLineMult() {
        return style.getLineMult();
    }

    public void setLineMult(float lineMult) {
        backup.copyFrom(style);
        style.setLineMult(lineMult);

        fireChange("LineMult");
    }

    /**
     * Delegates to TextStyle.equals, so listeners and backup play no part, and neither do the
     * style fields that comparison skips.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TextStyleHolder)) return false;
        TextStyleHolder holder = (TextStyleHolder) (obj);
        return style.equals(holder.style);
    }

    /**
     * The new holder wraps an independent clone, so its setters never touch this holder's style.
     * Its backup is rebuilt from that clone, and it starts with no listeners.
     */
    public TextStyleHolder duplicate() throws CloneNotSupportedException {
        return new TextStyleHolder((TextStyle) style.clone());
    }

    /**
     * super.clone is never called here, so the result is built entirely by duplicate rather than
     * by a field copy of this holder.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return duplicate();
    }
}
