/*
 * A mutable pair of float offsets. Both default to -1, but the constructor sets them.
 */
package com.jalralin.instashot.widget;

public class Point2F {
    public float offsetX = -1;
    public float offsetY = -1;

    Point2F(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
