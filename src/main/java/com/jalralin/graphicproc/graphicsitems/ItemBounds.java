/*
 * Mutable holder for a label, optional start and end values, a rotation and a bounding rectangle;
 * equality and hashing use only the label and the bounds, so two instances that differ only in
 * rotation or values are equal and hash alike.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.graphics.RectF;

public class ItemBounds {
    private String label;
    /**
     * Boxed, so the getters return null until the matching setter is called.
     */
    private Float startValue;
    private Float endValue;
    private float rotation;
    private RectF bounds;

    public String getLabel() {
        return label;
    }

    public Float getStartValue() {
        return startValue;
    }

    public void setStartValue(float startValue) {
        this.startValue = startValue;
    }

    public Float getEndValue() {
        return endValue;
    }

    public void setEndValue(float endValue) {
        this.endValue = endValue;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public RectF getBounds() {
        return bounds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ItemBounds item = (ItemBounds) o;
        // Each side is compared null-safely, so two null labels or two null bounds count as equal.
        return (label == null ? item.getLabel() == null : label.equals(item.getLabel()))
                &&  (bounds == null ? item.getBounds() == null : bounds.equals(item.getBounds()));
    }

    @Override
    public int hashCode() {
        int result = label != null ? label.hashCode() : 0;
        return 31 * result + (bounds != null ? bounds.hashCode() : 0);
    }
}
