/*
 * Holds one effect entry: its id, group colour, flags, duration, and an EffectProperty that also
 * carries the entry's name and version. getName and setName read and write the property's extra
 * name rather than a field, and setEffectIntensity writes its version, so both the effect
 * adapter's label and its cache key come from the property. clone is the shallow Object.clone, so
 * a copy shares the same EffectProperty instance with the original.
 */
package com.jalralin.instashot.filter.info;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import jp.co.cyberagent.android.gpuimage.property.EffectProperty;

/**
 * 效果滤镜数据类
 */
public class EffectFilterInfo implements MultiItemEntity, Cloneable {
    private int filterId;
    private String label;
    private String localPath;
    private EffectProperty effectProperty;

    /**
     * The effect adapter divides this by 1000 to set the property's frame time before rendering.
     */
    private long duration;
    private int backgroundColor;
    /**
     * Reported to the multi-item adapter, which only has a layout registered for type 3.
     */
    private int itemType;
    private int level;
    private int subtype;
    private boolean newFlag;
    private int proType;

    /**
     * The property is created here and no setter replaces it, so the delegating getters and
     * setters never see null.
     */
    public EffectFilterInfo() {
        effectProperty = new EffectProperty();
    }

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    /**
     * Passed straight to the property's setVersion(int) with no range check here.
     */
    public void setEffectIntensity(int intensity) {
        effectProperty.setVersion(intensity);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public String getName() {
        return effectProperty.getExtraName();
    }

    public void setName(String name) {
        effectProperty.setExtraName(name);
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int type) {
        this.itemType = type;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public EffectProperty getEffectProperty() {
        return effectProperty;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isNewFlag() {
        return newFlag;
    }

    public void setNewFlag(boolean newFlag) {
        this.newFlag = newFlag;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        // Labelled "FilterInfo" and lists only the name and the property.
        return "FilterInfo{" +
                "name='" + effectProperty.getExtraName() + '\'' +
                ", mEffectProperty=" + effectProperty +
                '}';
    }

    public int getSubtype() {
        return subtype;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getProType() {
        return proType;
    }

    public void setProType(int proType) {
        this.proType = proType;
    }

    /**
     * True only when proType is exactly 2; any other value counts as free.
     */
    public boolean isPro() {
        return proType == 2;
    }
}
