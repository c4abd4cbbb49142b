package com.jalralin.track.layouts;

import android.content.Context;

/**
 * The crash-guarded LinearLayoutManager of the track lists, with the orientation and direction
 * the rows and panels ask for (vertical and top-down by default).
 */
public class FixedLinearLayoutManager extends com.jalralin.baseutils.widget.FixedLinearLayoutManager {

    public FixedLinearLayoutManager(Context context) {
        super(context);
    }

    public FixedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context);
        setOrientation(orientation);
        setReverseLayout(reverseLayout);
    }
}
