/*
 * Sets grid cell offsets: a bottom gap on every item, plus a side gap on the left in LTR or the
 * right in RTL. The side gap is skipped for each item whose adapter position is a multiple of
 * spanCount.
 */
package com.jalralin.gallery.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalralin.baseutils.utils.DimensionUtils;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    /**
     * Four columns unless the three-argument constructor sets another count; that constructor
     * takes spacing in dp.
     */
    private int spanCount= 4;

    public SpaceItemDecoration(Context context) {
        spacing = DimensionUtils.dpToPx(context, 2.0f);
    }

    public SpaceItemDecoration(Context context, int spacing, int spanCount) {
        this.spacing = DimensionUtils.dpToPx(context, (float) spacing);
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Bottom is always spacing
        // The side gap is dropped for the first item of each row
        if (parent.getLayoutDirection() == ViewCompat.LAYOUT_DIRECTION_RTL) {
            outRect.bottom = spacing;
            outRect.right = spacing;

            // Example with spanCount 4: positions 0, 4 and 8 get no side gap. A view with no
            // adapter position reports -1, and -1 % 4 = -1, so it keeps the gap.
            if (parent.getChildAdapterPosition(view) % spanCount == 0) {
                outRect.right = 0;
            }
        } else {
            outRect.bottom = spacing;
            outRect.left = spacing;

            if (parent.getChildAdapterPosition(view) % spanCount == 0) {
                outRect.left = 0;
            }
        }
    }
}
