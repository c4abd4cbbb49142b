package com.jalralin.instashot.widget;

import android.graphics.Canvas;

/**
 * Something drawn over or inside a clip tile, in the tile's own coordinates.
 */
public interface ClipDecoration {

    void draw(Canvas canvas);
}
