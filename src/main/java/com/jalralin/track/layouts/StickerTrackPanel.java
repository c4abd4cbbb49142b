/*
 * Gives TrackPanel the sticker-specific seek item wrapper, drag drawable, tag and track type, and
 * decides what single and double taps do to the selected clip. A tap either only selects the panel
 * while the callback is disabled, hands a touch on the selected clip's seek item to scroll
 * handling, toggles or switches the seek anchor, or clears it on empty space. Every path of both
 * tap handlers returns true, so the event is always consumed.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;

import com.jalralin.graphicproc.graphicsitems.GraphicItemManager;
import com.jalralin.instashot.R;
import com.jalralin.instashot.videoengine.VideoClipInfo;

public class StickerTrackPanel extends TrackPanel {

    public StickerTrackPanel(Context context) {
        this(context, null);
    }

    public StickerTrackPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerTrackPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected BaseSeekItemWrapper createSeekItemWrapper(Context context) {
        return new StickerSeekItemWrapper(context);
    }

    /**
     * Drag preview uses the sticker colours and the typeface from GraphicItemManager.
     */
    @Override
    protected TrackItemDrawable createDragItemWrapper(Context context) {
        return new TrackItemDrawable(context,
                getResources().getColor(R.color.bg_track_sticker_color),
                getResources().getColor(R.color.text_track_sticker_color),
                14,
                2,
                GraphicItemManager.getInstance(context).getTypeface());
    }

    @Override
    public String getTrackTag() {
        return "StickerTrackPanel";
    }

    @Override
    public int getTrackType() {
        return 2;
    }

    @Override
    protected boolean onSeekTap(MotionEvent event) {
        // Without a callback the tap is swallowed with no effect.
        if (trackCallback == null) {
            return true;
        }

        final float touchX = event.getX();
        final float touchY = event.getY();

        // While the callback is disabled the tap only selects this panel; the anchor is rebuilt
        // from the clip's row and column on the next global layout, so it uses the holders present
        // after that pass instead of the ones found at tap time.
        if (!trackCallback.enabled) {
            touchAnchorInfo = findAnchorAt(null, touchX, touchY);
            trackStateHelper.selectPanel(this);
            if (touchAnchorInfo != null && touchAnchorInfo.anchorItem != null) {
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            // Removed first so the listener runs once, even when the code below
                            // throws.
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // Reads the touchAnchorInfo field when the layout pass runs, so it
                            // uses the value the field holds then.
                            VideoClipInfo clipInfo = touchAnchorInfo.anchorItem.getClip();
                            AnchorInfo anchorInfo = new AnchorInfo(StickerTrackPanel.this, trackCallback, clipInfo.row, clipInfo.column);
                            setSeekAnchor(anchorInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            com.crashlytics.android.Crashlytics.logException(e);
                        }
                    }
                });
            }
            return true;
        }

        // With a clip already selected, a touch on its seek item is handed to scroll handling,
        // passing whether the seek type is 0.
        if (isSeekAnchorValid()) {
            int seekTouchType = getSeekItemType(event);
            if (seekTouchType != -1 && trackCallback != null) {
                releaseAnchorListener(seekAnchorInfo, false);
                if (trackCallback != null) {
                    trackCallback.onScrollStateChanged(true, seekTouchType == 0);
                }
                return true;
            }
        }

        // Otherwise resolve the clip under the touch with no previous anchor to reuse.
        touchAnchorInfo = findAnchorAt(null, touchX, touchY);
        releaseAnchorListener(touchAnchorInfo, false);
        if (touchAnchorInfo != null && touchAnchorInfo.anchorItem != null) {
            // Selecting a clip here also hides its inner clip view by setting alpha to 0.
            if (seekAnchorInfo == null) {
                setSeekAnchor(touchAnchorInfo);
                touchAnchorInfo.endHolder.itemView.setAlpha(0.0f);
            } else if (seekAnchorInfo.anchorItem == touchAnchorInfo.anchorItem) {
                touchAnchorInfo = null;
                setSeekAnchor(null);
            } else {
                if (trackCallback != null) {
                    trackCallback.onScrollStateChanged(false, false);
                }

                setSeekAnchor(touchAnchorInfo);
                touchAnchorInfo.endHolder.itemView.setAlpha(0.0f);
            }
        } else if (!isTouchOnSeekItem(event)) {
            touchAnchorInfo = null;
            setSeekAnchor(null);
            startBackgroundFlash();
            if (trackCallback != null) {
                trackCallback.onDragEnd();
            }
        }

        ViewCompat.postInvalidateOnAnimation(StickerTrackPanel.this);
        return true;
    }

    @Override
    protected boolean onSeekDoubleTap(MotionEvent event) {
        if (trackCallback == null) {
            return true;
        }

        // While disabled a double tap only selects the panel, without the deferred anchor rebuild
        // a single tap does.
        if (!trackCallback.enabled) {
            trackStateHelper.selectPanel(this);
            return true;
        }

        final float touchX = event.getX();
        final float touchY = event.getY();

        // Unlike a single tap, the previous touch anchor is passed to findAnchorAt, every
        // setSeekAnchor call passes true, and the inner view's alpha is left as it is.
        touchAnchorInfo = findAnchorAt(touchAnchorInfo, touchX, touchY);
        releaseAnchorListener(touchAnchorInfo, false);
        if (touchAnchorInfo != null && touchAnchorInfo.anchorItem != null) {
            if (seekAnchorInfo == null) {
                setSeekAnchor(touchAnchorInfo, true);
            } else if (seekAnchorInfo.anchorItem == touchAnchorInfo.anchorItem) {
                touchAnchorInfo = null;
                setSeekAnchor(null, true);
            } else {
                setSeekAnchor(touchAnchorInfo, true);
            }
        } else if (!isTouchOnSeekItem(event)) {
            touchAnchorInfo = null;
            setSeekAnchor(null, true);
            startBackgroundFlash();
            if (trackCallback != null) {
                trackCallback.onDragEnd();
            }
        }

        ViewCompat.postInvalidateOnAnimation(StickerTrackPanel.this);
        return true;
    }

}
