package com.jalralin.instashot.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalralin.baseutils.utils.DimensionUtils;

/**
 * Adds vertical spacing around audio detail rows, 6dp above and 14dp below.
 */
public class AudioDetailsDecoration extends RecyclerView.ItemDecoration {

    private final int smallSpacing, largeSpacing;

    public AudioDetailsDecoration(Context context) {
        smallSpacing = DimensionUtils.dpToPx(context, 6f);
        largeSpacing = DimensionUtils.dpToPx(context, 14f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // When the adapter position is 0, the item gets both gaps on top: 6 + 14 = 20dp above, 14dp
        // below. Values are converted to pixels once in the constructor.
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.top = smallSpacing;
            outRect.bottom = largeSpacing;
        } else {
            outRect.top = smallSpacing + largeSpacing;
            outRect.bottom = largeSpacing;
        }
    }
}
