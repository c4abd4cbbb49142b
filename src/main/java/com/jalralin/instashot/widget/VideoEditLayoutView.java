package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.jalralin.instashot.R;

/**
 * The editor's frame: app bar, the preview (player and the graphic items over it) in the middle,
 * and the bottom panel. The preview starts as a square as wide as the screen until the player size
 * is known.
 */
public class VideoEditLayoutView extends BaseEditLayoutView {

    public VideoEditLayoutView(Context context) {
        super(context);
    }

    public VideoEditLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEditLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_edit_layout_view;
    }

    @Override
    protected Rect getPreviewRect() {
        int width = getResources().getDisplayMetrics().widthPixels;
        return new Rect(0, 0, width, width);
    }

    public void setPlayerSize(int width, int height) {
        if (previewLayout != null) {
            setPreviewSize(width, height);
        }
    }

    /**
     * Redraws the graphic items after item index changed.
     */
    public void notifyItemChanged(int index) {
        if (itemView != null) {
            itemView.postInvalidate();
        }
    }

    /**
     * While a panel covers progress percent of the editor, the preview moves up by that share of
     * timelinePosition pixels, keeping the timeline in sight.
     */
    public void updateLayout(int progress, int timelinePosition) {
        if (middleLayout != null) {
            middleLayout.setTranslationY(-timelinePosition * Math.max(0, Math.min(100, progress)) / 100f);
        }
    }
}
