/*
 * Works out smoothScrollBy distances that centre an item in a RecyclerView, using the smaller
 * screen dimension as the viewport size.
 */
package com.jalralin.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerScrollHelper {

    public static void scrollToView(RecyclerView recyclerView, View view) {
        scrollToViewWithOffset(recyclerView, view, 0);
    }

    public static void scrollToViewWithOffset(RecyclerView recyclerView, View view, int offset) {
        if (view != null) {
            // With a 1080px minimum screen size, left 700, width 200 and offset 0, it scrolls
            // 700-(540-100)=260px, so the view sits at 440-640, centred on 540. A positive offset
            // scrolls that much further.
            recyclerView.smoothScrollBy(view.getLeft() - (AppUtils.getMinScreenSize(recyclerView.getContext()) / 2 - view.getWidth() / 2 - offset), 0);
        }
    }

    public static void scrollToCenterX(RecyclerView recyclerView, int offset, int width) {
        recyclerView.smoothScrollBy(offset - (AppUtils.getMinScreenSize(recyclerView.getContext()) / 2 - width / 2), 0);
    }

    public static void scrollToCenterY(RecyclerView recyclerView, View view, int offsetDp) {
        // The centre here comes from half of offsetDp converted to pixels, not from the screen
        // size.
        recyclerView.smoothScrollBy(0, view.getTop() - (AppUtils.dpToPx(recyclerView.getContext(), (float) offsetDp) / 2 - view.getHeight() / 2));
    }
}
