/*
 * Describes a shape option built from plain constructor values rather than JSON. It has a numeric
 * id, a name, an icon URL, a version, a sort order, an activation type and a color array. Its id
 * string is the name, it has no source URL, and its directory is null.
 */
package com.jalralin.instashot.store.element;

import android.content.Context;

import java.util.Arrays;

public class ShapeElement extends StoreElement {
    public String name;
    public String iconUrl;
    public int id;
    public int version;
    public int order;
    public int activeType;
    public int[] colors;

    public ShapeElement(Context context, int id, String name, String iconUrl,
                        int activeType, int version, int[] color, int order) {
        super(context);
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
        this.activeType = activeType;
        this.version = version;
        // Keeps the caller's array reference, so later changes to that array show up here.
        this.colors = color;
        this.order = order;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ShapeElement)) {
            return false;
        }

        ShapeElement e = (ShapeElement) obj;
        // Every field must match, and the colors are compared element by element with
        // Arrays.equals.
        return this.version == e.version
                && this.order == e.order
                && this.activeType == e.activeType
                && this.name.equals(e.name)
                && this.iconUrl.equals(e.iconUrl)
                && this.id == e.id
                && Arrays.equals(this.colors, e.colors);
    }

    @Override
    public String getId() {
        // Returns the name, not the numeric id field.
        return name;
    }

    @Override
    String getDefaultDirectory(Context context) {
        return null;
    }

    @Override
    public int getType() {
        return 8;
    }

    @Override
    public int getActiveType() {
        return activeType;
    }

    public boolean isSpecial() {
        // True only for activeType 1 or 2.
        return activeType == 1 || activeType == 2;
    }

    @Override
    public String getSourceUrl() {
        return null;
    }

    @Override
    public long getUnlockTime() {
        return 0;
    }
}
