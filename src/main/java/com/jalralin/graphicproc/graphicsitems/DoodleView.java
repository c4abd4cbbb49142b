/*
 * On each onDraw, draws the doodle item held by the GraphicItemManager singleton, and draws
 * nothing while it holds none. The view never invalidates itself, so new points appear only after
 * it is invalidated.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the doodle item of GraphicItemManager while it is being drawn.
 */
public class DoodleView extends View {
    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DoodleItem item = GraphicItemManager.getInstance(getContext()).getDoodleItem();
        if (item != null) {
            item.draw(canvas);
        }
    }
}
