package com.jalralin.graphicproc.graphicsitems;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.RectF;

import com.jalralin.baseutils.geometry.Anchor;

import java.util.ArrayList;
import java.util.List;

/**
 * The outline of one cell of a grid: its path, its bounds, the frame and layout rectangles it
 * was placed in, and the anchors on its edges that resize it.
 */
public class OutlineShape {
    private final Path path;
    private final RectF frameBounds;
    private final RectF layoutBounds;
    private final List<Anchor> anchors = new ArrayList<>();

    public OutlineShape(Path path, RectF frameBounds, RectF layoutBounds) {
        this.path = path;
        this.frameBounds = frameBounds;
        this.layoutBounds = layoutBounds;
    }

    public Path getPath() {
        return path;
    }

    public RectF getBounds() {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        return bounds;
    }

    public RectF getFrameBounds() {
        return frameBounds;
    }

    public RectF getLayoutBounds() {
        return layoutBounds;
    }

    public List<Anchor> getAnchors() {
        return anchors;
    }

    public boolean contains(PointF point) {
        RectF bounds = getBounds();
        Region clip = new Region((int) Math.floor(bounds.left), (int) Math.floor(bounds.top),
                (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom));
        Region region = new Region();
        region.setPath(path, clip);
        return region.contains((int) point.x, (int) point.y);
    }
}
