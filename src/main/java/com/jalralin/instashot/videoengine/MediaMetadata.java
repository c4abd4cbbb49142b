/*
 * Gson-mapped record of one media item: type, name, path, label, enabled flag, tag, priority and
 * order, each bound to a fixed JSON key, plus flags and a selection state marked with @Expose and
 * both directions off. Getters and setters read and write the fields directly, with no checks or
 * defaults beyond Java's zero values, and getUnlockType simply returns the order value.
 */
package com.jalralin.instashot.videoengine;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MediaMetadata {
    @SerializedName(value = "TI_01")
    private int type;
    @SerializedName(value = "TI_02")
    private String name;
    @Expose(serialize = false, deserialize = false)
    @SerializedName(value = "c")
    private int flags;
    @SerializedName(value = "TI_03")
    private String path;
    @SerializedName(value = "TI_04")
    private String label;
    @SerializedName(value = "TI_05")
    private boolean enabled;
    @SerializedName(value = "TI_06")
    private String tag;
    @SerializedName(value = "TI_07")
    private int priority;
    /**
     * getUnlockType returns this same value, so setting the order also changes the unlock type.
     */
    @SerializedName(value = "TI_08")
    private int order;
    @Expose(serialize = false, deserialize = false)
    @SerializedName(value = "j")
    private boolean selected;

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * 0 when the item is free; order holds the JSON "activeType".
     */
    public int getUnlockType() {
        return getOrder();
    }
}
