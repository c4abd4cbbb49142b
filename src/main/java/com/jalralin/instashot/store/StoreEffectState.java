/*
 * Holds effect selections in two forms: free values in five int-array fields, and pro entries in a
 * SelectionState list tagged with the current pro name. setName decides which form applies. While
 * a pro name is set, every setter appends a StoreEntry instead of touching its field, so callers
 * must set the name before the values. getInstance creates one shared instance on first call, but
 * the public constructor also allows separate ones.
 */
package com.jalralin.instashot.store;

import android.text.TextUtils;

import com.jalralin.graphicproc.entity.TextStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

public class StoreEffectState {

    private static StoreEffectState instance;

    private int[] bounds;
    private int[] offsets;
    private int[] scales;
    private int[] rotations;
    private int[] colors;
    private String freeName;
    private SelectionState selection;

    public StoreEffectState() {
        selection = new SelectionState();
    }

    public static StoreEffectState getInstance() {
        if (instance == null) {
            synchronized (StoreEffectState.class) {
                if (instance == null) {
                    instance = new StoreEffectState();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing for null. The shadow and border colors are each repeated into a two-element
     * array. The text color goes to offsets, the label color reaches the scales field through
     * setRotations, and the border pair reaches the rotations field through setScales.
     */
    public void restoreFrom(TextStyle textStyle) {
        if (textStyle != null) {
            setOffsets(textStyle.getTextColor());
            setRotations(textStyle.getLabelColor());

            int[] colors = new int[] {textStyle.getShadowColor(), textStyle.getShadowColor()};
            setColors(colors);

            int[] scales = new int[] {textStyle.getBorderColor(), textStyle.getBorderColor()};
            setScales(scales);
        }
    }

    /**
     * Names ending in "pro" only replace the pro name and leave freeName as it was. Any other name
     * becomes freeName and clears the pro name. name must not be null, since endsWith is called on
     * it.
     */
    public void setName(String name) {
        if (name.endsWith("pro")) {
            selection.proName = name;
        } else {
            freeName = name;
            selection.proName = "";
        }
    }

    private void addEntry(int[] intArray) {
        if (hasProName()) {
            selection.entries.add(new StoreEntry(selection.proName, intArray));
        }
    }

    public boolean hasProName() {
        return !TextUtils.isEmpty(selection.proName);
    }

    public boolean hasEntries() {
        return selection.entries.size() > 0;
    }

    /**
     * Matches by array contents, not identity, and removes only the first matching entry; null is
     * ignored.
     */
    public void removeEntry(int[] intArray) {
        if (intArray == null) return;
        for (ListIterator<StoreEntry> iterator = selection.entries.listIterator(); iterator.hasNext(); ) {
            StoreEntry storeEntry = iterator.next();
            if (Arrays.equals(storeEntry.ids, intArray)) {
                iterator.remove();
                return;
            }
        }
    }

    public int[] getBounds() {
        return bounds;
    }

    public void setBounds(int[] intArray) {
        if (hasProName()) {
            addEntry(intArray);
        } else {
            bounds = intArray;
        }
    }

    public int[] getOffsets() {
        return offsets;
    }

    public void setOffsets(int[] intArray) {
        if (hasProName()) {
            addEntry(intArray);
        } else {
            offsets = intArray;
        }
    }

    /**
     * Reads the first value of the rotations field, which setScales fills; returns 0 when that
     * field is null or empty.
     */
    public int getScale() {
        if (rotations != null && rotations.length != 0) {
            return rotations[0];
        }
        return 0;
    }

    public void setScales(int[] intArray) {
        if (hasProName()) {
            addEntry(intArray);
        } else {
            rotations = intArray;
        }
    }

    /**
     * Returns the scales field, which setRotations fills.
     */
    public int[] getRotations() {
        return scales;
    }

    public void setRotations(int[] intArray) {
        if (hasProName()) {
            addEntry(intArray);
        } else {
            scales = intArray;
        }
    }

    public int getColor() {
        if (colors != null && colors.length != 0) {
            return colors[0];
        }
        return 0;
    }

    public void setColors(int[] intArray) {
        if (hasProName()) {
            addEntry(intArray);
        } else {
            colors = intArray;
        }
    }

    public String getFreeName() {
        return freeName;
    }

    /**
     * Resets the names and pro entries but leaves the free array fields as they were.
     */
    public void clear() {
        freeName = "";
        selection.proName = "";
        selection.entries.clear();
    }

    /**
     * Lists distinct pro names in the order their first entry was added.
     */
    public List<String> getProNames() {
        List<String> proNames = new ArrayList<>();
        for (StoreEntry storeEntry : selection.entries) {
            if (!proNames.contains(storeEntry.name)) {
                proNames.add(storeEntry.name);
            }
        }
        return proNames;
    }

    public boolean hasProNames() {
        return getProNames().size() > 0;
    }

    public class SelectionState {
        String proName;
        List<StoreEntry> entries;

        public SelectionState() {
            entries = new ArrayList<>();
        }
    }

    public class StoreEntry {
        String name;
        int[] ids;

        public StoreEntry(String name, int[] values) {
            this.name = name;
            this.ids = values;
        }
    }
}
