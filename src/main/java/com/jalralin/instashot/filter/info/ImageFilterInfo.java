/*
 * Holds one filter entry: id, name, thumbnail path, icon name, group colour, flags, and a
 * FilterProperty created in the constructor. The filter adapter reads the property's alpha for the
 * strength label and renders a clone of the property at full alpha. backgroundColor groups
 * neighbouring entries into runs. clone is the shallow Object.clone, so copies share one
 * FilterProperty and a change to its alpha shows in both.
 */
package com.jalralin.instashot.filter.info;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import jp.co.cyberagent.android.gpuimage.property.FilterProperty;

/**
 * 图片滤镜数据类
 */
public class ImageFilterInfo implements MultiItemEntity, Cloneable {
    private int filterId;
    private String name;
    private String thumbPath;

    private String iconName;
    private FilterProperty filterProperty;

    /**
     * Neighbouring entries with equal values form one group, which decides margins and badges in
     * the filter adapter.
     */
    private int backgroundColor;
    private int itemType;
    private int level;
    private boolean newFlag;
    /**
     * The filter adapter treats any nonzero value as pro.
     */
    private int proType;

    public ImageFilterInfo() {
        filterProperty = new FilterProperty();
    }

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    /**
     * Writes to the filter property's setType(int), not to any field of this class.
     */
    public void setEffectIntensity(int intensity) {
        filterProperty.setType(intensity);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setThumbPath(String filterThumb) {
        this.thumbPath = filterThumb;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setItemType(int type) {
        this.itemType = type;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public FilterProperty getFilterProperty() {
        return filterProperty;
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
                "name='" + name + '\'' +
                ", mFilterProperty=" + filterProperty +
                '}';
    }

    public int getProType() {
        return proType;
    }

    public void setProType(int proType) {
        this.proType = proType;
    }
}
