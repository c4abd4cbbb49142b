/*
 * Holds a start and an end index. It has getters only and no setters.
 */
package com.jalralin.instashot.filter.adapter;

/**
 * 数据范围
 */
public class FilterRange {
    private int rangeStart;
    private int rangeEnd;

    public int getRangeStart() {
        return rangeStart;
    }

    public int getRangeEnd() {
        return rangeEnd;
    }
}
