/*
 * Holds one stroke. The constructor moves the pen to the start point, and each addPoint records
 * the point and adds a straight segment to it, so the Path is a polyline through the points in
 * order.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * One stroke of a doodle: its points and the path through them.
 */
public class DoodlePath {
    private final List<PointF> points = new ArrayList<>();
    private final Path path = new Path();

    public DoodlePath(float x, float y) {
        path.moveTo(x, y);
    }

    /**
     * The start point is not counted, so a stroke that has only its start has a count of zero.
     */
    public int getPointCount() {
        return points.size();
    }

    public void addPoint(PointF point) {
        points.add(point);
        path.lineTo(point.x, point.y);
    }

    public Path getPath() {
        return path;
    }
}
